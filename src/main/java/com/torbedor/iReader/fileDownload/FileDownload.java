package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;

/**
 * The download of a market file (FileDownloadInfor). Its state is kept by FileDownloadManager's
 * database; the screen in front hears of it through message 99999 (the file's FileDownloadInfor,
 * for ActivityPluginBase.refreshItem) and of a failed transfer through 910036.
 */
public class FileDownload extends Download {

    private static final long serialVersionUID = 1L;

    public FileDownloadInfor mFileProperty;

    public FileDownload(FileDownloadInfor fileProperty) {
        mFileProperty = fileProperty;
        if (fileProperty.mDownload_INFO == null) {
            fileProperty.mDownload_INFO = new DOWNLOAD_INFO(
                    FileDownloadConfig.getDownloadFullPath(fileProperty.mFileName),
                    fileProperty.mDownloadURL, 0, fileProperty.isRange, true);
        }
        init(fileProperty.mDownload_INFO);
    }

    @Override
    public void init(DOWNLOAD_INFO downloadInfo) {
        super.init(downloadInfo);
        mFileProperty.mDownload_INFO = downloadInfo;
    }

    @Override
    public void save() {
        FileDownloadManager.getInstance().saveTask(mDownloadInfo.filePathName);
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        FileDownloadManager.getInstance().onTaskChanged(this);
        APP.sendMessage(99999, mFileProperty);
        if (isAppUpdate()) {
            SoftUpdateManager.onDownloadProgress(mFileProperty);
        }
    }

    /**
     * An update of the app (an APK of type 6 marked ireader) goes on to its install: a diff is
     * first patched onto the installed APK. SoftUpdateManager checks the signature and holds back
     * a non-forced update downloaded in the background.
     */
    @Override
    protected void onFinish() {
        super.onFinish();
        FileDownloadManager.getInstance().onTaskChanged(this);
        APP.sendMessage(99999, mFileProperty);
        if (isAppUpdate()) {
            if ("true".equals(mFileProperty.mFileInforExt.getExtra("isDiffUpdate"))) {
                SoftUpdateManager.applyPatch(APP.getAppContext());
            } else {
                SoftUpdateManager.installDownloadedApk(APP.getAppContext());
            }
        }
    }

    private boolean isAppUpdate() {
        return mFileProperty.mType == 6 && mFileProperty.mFileInforExt != null && mFileProperty.mFileInforExt.isIreader();
    }

    @Override
    protected void onError() {
        super.onError();
        FileDownloadManager.getInstance().onTaskChanged(this);
        APP.sendMessage(99999, mFileProperty);
        APP.sendEmptyMessage(910036);
    }
}
