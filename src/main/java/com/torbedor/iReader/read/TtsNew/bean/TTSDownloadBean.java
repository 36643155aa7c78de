package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A report on the download of the listening plug-in (TtsDownloadHelper to
 * TTSilentSDownloadManager.onDownloadStatus): status -1 failed, 1 downloading (progress in
 * percent), 5 installing, 6 installed, 7 to be downloaded again.
 */
public class TTSDownloadBean {

    public static final int STATUS_FAILED = -1;
    public static final int STATUS_INSTALLING = 5;
    public static final int STATUS_INSTALLED = 6;

    public int status;
    public int progress;

    public TTSDownloadBean(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
