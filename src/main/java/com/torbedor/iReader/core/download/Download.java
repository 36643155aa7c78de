package com.torbedor.iReader.core.download;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.DataOnFile;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * One file download over HTTP. The bytes go to filePathName + ".tmp" first and the file takes its
 * own name once all of it has arrived, so a file under filePathName is always whole. With isRange
 * a stopped download goes on from the bytes already written (a Range request).
 * <p>
 * Status codes in mDownloadInfo.downloadStatus: 0 not started or cancelled, 1 running, 2 paused,
 * 3 waiting, 4 finished, -1 error. Subclasses hear of the transfer through onFileTotalSize, onRecv,
 * onFinish and onError (called on the network thread) and keep their records in save().
 */
public class Download implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The suffix of the file that a download writes until it is complete. */
    public static final String TMP_SUFFIX = ".tmp";

    public DOWNLOAD_INFO mDownloadInfo;

    protected HashMap<String, Object> mParamsMap;

    private transient HttpChannel mChannel;

    public Download() {
        mDownloadInfo = new DOWNLOAD_INFO();
    }

    /** Takes over an info read back from a store. */
    public void init(DOWNLOAD_INFO downloadInfo) {
        mDownloadInfo = downloadInfo;
    }

    /**
     * @param url     the address of the file
     * @param path    where the file goes
     * @param type    the kind of download, kept in the info
     * @param bManual whether the caller starts it at once rather than queueing it
     */
    public void init(String url, String path, int type, boolean bManual) {
        init(url, path, type, bManual, true);
    }

    /**
     * As above; bInterrupt says whether a stopped download can go on where it stopped.
     */
    public void init(String url, String path, int type, boolean bManual, boolean bInterrupt) {
        DOWNLOAD_INFO info = new DOWNLOAD_INFO(path, url, 0, bInterrupt, bManual);
        info.type = type;
        info.fileCurrSize = (int) FILE.getSize(getTmpPath(path));
        mDownloadInfo = info;
    }

    public void setParamsMap(HashMap<String, Object> hashMap) {
        mParamsMap = hashMap;
    }

    public Object getParamByKey(String sKey) {
        return mParamsMap == null ? null : mParamsMap.get(sKey);
    }

    public void setURL(String path) {
        mDownloadInfo.mDownloadURL = path;
    }

    public void setDownloadStatus(int nStatus) {
        mDownloadInfo.downloadStatus = nStatus;
    }

    static String getTmpPath(String path) {
        return path + TMP_SUFFIX;
    }

    /**
     * Starts (or goes on with) the transfer. A download that is already running is started anew.
     */
    public void start() {
        stopTransfer();
        final DOWNLOAD_INFO info = mDownloadInfo;
        final String tmp = getTmpPath(info.filePathName);
        if (!info.isRange) {
            FILE.delete(tmp);
        }
        final long have = FILE.getSize(tmp);
        info.fileCurrSize = (int) have;
        info.downloadStatus = 1;
        final HttpChannel channel = new HttpChannel();
        if (have > 0) {
            channel.addHeader("Range", "bytes=" + have + "-");
        }
        channel.setOnHttpEventListener(new HttpTaskListener() {
            private boolean totalKnown;

            @Override
            public void onHttpEvent(HttpEvent e, int eventType, Object data) {
                if (channel != mChannel) {
                    return;
                }
                switch (eventType) {
                    case 8:
                        // The file may hold earlier bytes (a 206 answer appends) or only this
                        // answer's (200): its length tells how much is there either way.
                        DataOnFile progress = (DataOnFile) data;
                        long written = new File(tmp).length();
                        info.fileCurrSize = (int) written;
                        if (!totalKnown) {
                            totalKnown = true;
                            info.fileTotalSize = (int) (written - progress.offset + progress.total);
                            onFileTotalSize();
                        }
                        onRecv();
                        break;
                    case 7:
                        mChannel = null;
                        if (!FILE.rename(tmp, info.filePathName)) {
                            info.downloadStatus = -1;
                            onError();
                            return;
                        }
                        info.fileCurrSize = (int) FILE.getSize(info.filePathName);
                        info.fileTotalSize = info.fileCurrSize;
                        info.downloadStatus = 4;
                        onFinish();
                        break;
                    case 0:
                        mChannel = null;
                        info.downloadStatus = -1;
                        onError();
                        break;
                    default:
                        break;
                }
            }
        });
        mChannel = channel;
        channel.download(info.mDownloadURL, tmp);
    }

    /** Stops the transfer; the bytes written so far stay for a later start. */
    public void pause() {
        stopTransfer();
        mDownloadInfo.downloadStatus = 2;
        save();
    }

    /** Puts the download in the queue (stopping a running transfer). */
    public void waiting() {
        stopTransfer();
        mDownloadInfo.downloadStatus = 3;
    }

    /** Throws away what was written and starts from the first byte. */
    public void reStart() {
        stopTransfer();
        FILE.delete(getTmpPath(mDownloadInfo.filePathName));
        FILE.delete(mDownloadInfo.filePathName);
        mDownloadInfo.fileCurrSize = 0;
        mDownloadInfo.fileTotalSize = 0;
        start();
    }

    /** Drops the download: the transfer stops and the unfinished file is deleted. */
    public void cancel() {
        stopTransfer();
        FILE.delete(getTmpPath(mDownloadInfo.filePathName));
        mDownloadInfo.fileCurrSize = 0;
        mDownloadInfo.downloadStatus = 0;
    }

    /** Closes a download that is done with: the transfer stops and it counts as finished (4). */
    public void finish() {
        stopTransfer();
        mDownloadInfo.downloadStatus = 4;
    }

    /** Stops the transfer only; the bytes written so far are kept. */
    public void cancelDownload() {
        stopTransfer();
        mDownloadInfo.downloadStatus = 0;
    }

    /**
     * Keeps the download's state. The base keeps it in memory only; subclasses write it to their
     * store.
     */
    public void save() {
    }

    private void stopTransfer() {
        HttpChannel c = mChannel;
        mChannel = null;
        if (c != null) {
            c.cancel();
        }
    }

    /** The length of the file became known (mDownloadInfo.fileTotalSize). */
    protected void onFileTotalSize() {
    }

    /** More bytes arrived (mDownloadInfo.fileCurrSize). */
    protected void onRecv() {
    }

    /** The file is complete under filePathName. */
    protected void onFinish() {
        save();
    }

    /** The transfer failed; status is -1. */
    protected void onError() {
        save();
    }
}
