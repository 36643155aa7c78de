package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * What a {@link Download} knows of its file: where it goes, where it comes from, how much of it
 * has arrived and the state of the transfer. downloadStatus: 0 not started (or cancelled),
 * 1 running, 2 paused, 3 waiting, 4 finished, -1 error, 8 fee pre-charge. It travels in bundles
 * (under "downloadInfo"), so it is Serializable.
 */
public class DOWNLOAD_INFO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The file the download writes (the key the managers keep it under). */
    public String filePathName;
    /** The address it is fetched from. */
    public String mDownloadURL;
    /** The length of the whole file in bytes, 0 while unknown. */
    public int fileTotalSize;
    /** The bytes written so far. */
    public int fileCurrSize;
    public int downloadStatus;
    /** The kind of download the caller gave to init. */
    public int type;
    /** Whether a stopped transfer goes on from where it stopped (an HTTP Range request). */
    public boolean isRange;
    /** Whether the caller starts it at once instead of queueing it. */
    public boolean bManual;

    public DOWNLOAD_INFO() {
    }

    public DOWNLOAD_INFO(String filePathName, String downloadURL, int fileTotalSize, boolean isRange, boolean bManual) {
        this.filePathName = filePathName;
        this.mDownloadURL = downloadURL;
        this.fileTotalSize = fileTotalSize;
        this.isRange = isRange;
        this.bManual = bManual;
    }
}
