package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The order answer for a chapter that is not free: what to do ("download" when it may be fetched,
 * else it must be bought), how it is charged, what its pay page shows, its lock, where its preview
 * is, and the preview text once loaded.
 */
public class ReadOrder {
    public String action;
    public ChargingInfo chargingInfo;
    public FeePreInfo mFeePreInfo;
    public LockInfo lockInfo;
    public DownloadInfo downloadInfo;
    /** The loaded preview text (or the presenter's load-error marker); not part of the answer. */
    public String mPreReadValue;

    /** Which chapter of which book the order is for, its preview's address and the chapters one fee buys. */
    public static class DownloadInfo {
        public int bookId;
        public int chapterId;
        public String chapterPreReadUrl;
        public int feeUnit;
    }
}
