package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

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

    /** A download of the book at filePathName is known (in any state). */
    public boolean hasTask(String filePathName) {
        return getDownload(filePathName) != null;
    }

    /** Goes on with the known download of the book at filePathName. */
    public void resumeTask(String filePathName) {
        startDownload(filePathName);
    }

    /**
     * Adds the download of book bookId from url to filePathName (type: the kind of download, kept
     * in its info) with the params it passes on (bookId among them): started at once when
     * bManual, else queued behind the running one.
     */
    public void addTask(int bookId, String filePathName, int type, String url, boolean bManual, HashMap<String, Object> params) {
        Download download = new Download();
        download.init(url, filePathName, type, bManual);
        HashMap<String, Object> map = params == null ? new HashMap<String, Object>() : params;
        map.put("bookId", bookId);
        download.setParamsMap(map);
        addDownload(download);
        if (bManual) {
            download.start();
        } else {
            download.waiting();
            startNextDownload();
        }
    }

    /** Whether the book at filePathName is being downloaded or waits in the queue. */
    public boolean isDownloading(String filePathName) {
        return isRunning(filePathName) || isWaiting(filePathName);
    }
}
