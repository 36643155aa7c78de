/*
 * Callback for a download task's state changes, given as int codes for waiting, downloading,
 * paused or failed.
 */
package com.torbedor.iReader.fileDownload;

public interface DownloadStateListener {

    static final int STATE_WAITING = 1;
    static final int STATE_DOWNLOADING = 4;
    static final int STATE_PAUSED = 3;
    static final int STATE_FAILED = 5;

    void onStateChanged(FileDownloadInfor fileInfor, int stateFlag);

}
