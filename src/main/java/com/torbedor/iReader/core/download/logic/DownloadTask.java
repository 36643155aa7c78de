/*
 * Downloads one media file for a book chapter and reports progress to a DownloadTaskListener. The
 * constructor gets a ChapterLoader for the type and book, takes the token and media file paths
 * from it, and initialises the download. start(callback) then copies mMediaUrl into the download
 * info and starts. setStatus keeps the integer status in mDownloadInfo and the DownloadStatus
 * value mStatus in step. The overridden callbacks run the base handling first and then notify the
 * listener, if one was given.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

public class DownloadTask extends Download implements Serializable
{

    /**
     * Byte count at the last progress notification; onRecv measures growth from it.
     */
    private int mFileCurrentSize = 0;
    public boolean isBatchTask = true;
    public String mTokenFilePath;// token文件路径
    public String mMediaUrl; // 多媒体文档下载链接
    public String mMediaToken; // 多媒体文档token
    public String mMediaFilePath; // 多媒体文件本地存储地址
    public String mChapterName;
    public int mChapterId;
    public String mBookName;
    public int mBookId;
    public int type;
    public long mFileSize;
    public int mProgress;
    public DownloadStatus mStatus;
    private DownloadTaskListener mCallback;
    private ChapterLoader mProcessor;

    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int type)
    {
        super();
        this.mBookId = bookId;
        this.mBookName = bookName;
        this.mChapterId = chapterId;
        this.mChapterName = chapterName;
        this.type = type;
        mProcessor = DownloadProcessorFactory.create(type, bookId);
        mTokenFilePath = mProcessor.getPaths().getTokenPath(bookId + "", chapterId);
        mMediaFilePath = mProcessor.getPaths().getAudioFilePath(bookId + "", chapterId);
        init("", mMediaFilePath, 0, true, true);
    }

    public ChapterLoader getProcessor()
    {
        return mProcessor;
    }

    public int getStatus()
    {
        if (this.mDownloadInfo != null)
        {
            return this.mDownloadInfo.downloadStatus;
        } else
        {
            // -1 here is the same code that setStatus maps to ERROR.
            return -1;
        }
    }

    // ==============REGION: 外部接口======================================
    public void setStatus(int status)
    {
        if (this.mDownloadInfo != null)
        {
            // The integer code is stored even when no case below matches it; mStatus then keeps
            // its previous value.
            this.mDownloadInfo.downloadStatus = status;
        }
        switch (status)
        {
            case -2:
                mStatus = DownloadStatus.DEFAULT;
                break;
                
            case 2: // 暂停
                mStatus = DownloadStatus.STOP;
                break;
            case 1: // 运行
                mStatus = DownloadStatus.RUN;
                break;
            case 3: // 等待 
                mStatus = DownloadStatus.WAIT;
                break;
            case 4: // 完成 
                mStatus = DownloadStatus.FINISH;
                break;
            case -1: // 错误 
                mStatus = DownloadStatus.ERROR;
                break;
            case 8://预扣费中
            	mStatus = DownloadStatus.LOADING_FEE;
                break;
            default:
                break;
        }
    }

    /**
     * 开始下载
     * @param callback
     */
    public void start(DownloadTaskListener callback)
    {
        this.mCallback = callback;
        // mMediaUrl must already be set. It is copied into mDownloadURL just before the base
        // start.
        this.mDownloadInfo.mDownloadURL = mMediaUrl;
        super.start();
    }

    // =================REGION: Download回调==========================
    @Override
    protected void onError()
    {
        super.onError();
        // Without a callback the base handling still runs; only the notification is skipped.
        if (mCallback == null)
        {
            return;
        }
        mCallback.onTaskError(mBookId, mChapterId, type, new Exception("文件下载异常"));
    }

    @Override
    protected void onFileTotalSize()
    {
        super.onFileTotalSize();
        if (mCallback == null)
        {
            return;
        }
        mCallback.onTaskUpdated(this);
    }

    @Override
    protected void onFinish()
    {
        super.onFinish();
        if (mCallback == null)
        {
            return;
        }
        mCallback.onTaskCompleted(this);
    }

    @Override
    protected void onRecv()
    {
        super.onRecv();
        if (mCallback == null)
        {
            return;
        }
        if (mDownloadInfo == null)
            return;
        // Updates are sent only after more than 100 KiB has arrived. With the last report at 0,
        // 102400 bytes sends nothing, while 102401 sends one and becomes the new baseline.
        if (mDownloadInfo.fileCurrSize - mFileCurrentSize > 100 * 1024)
        {
            mFileCurrentSize = mDownloadInfo.fileCurrSize;
            mCallback.onTaskUpdated(this);
        }
    }
}
