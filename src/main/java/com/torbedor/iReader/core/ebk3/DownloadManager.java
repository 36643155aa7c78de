package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.LOG;

/**
 * The book (ebk3) downloads: the one shared download queue, keyed by file path (see
 * com.torbedor.iReader.core.download.DownloadManager).
 */
public class DownloadManager extends com.torbedor.iReader.core.download.DownloadManager {

    private static final String TAG = "Ebk3DownloadManager";
    /** DOWNLOAD_INFO.downloadStatus of a task held until its fee is paid. */
    private static final int STATUS_FEE = 8;

    private static volatile DownloadManager sInstance;

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                    sInstance.ensureDownloadMap();
                }
            }
        }
        return sInstance;
    }

    /**
     * The fee feeId has been paid (the pay page answered so): the downloads held at the fee
     * pre-charge go back to waiting, and the queue starts the next one.
     */
    public void addFeeDownload(int feeId) {
        for (Download download : findDownloads(STATUS_FEE)) {
            LOG.I(TAG, "fee " + feeId + " paid, download goes on: " + download.mDownloadInfo.filePathName);
            download.waiting();
        }
        startNextDownload();
    }

    /** Whether the book at filePathName is being downloaded or waits in the queue. */
    public boolean isDownloading(String filePathName) {
        return isRunning(filePathName) || isWaiting(filePathName);
    }
}
