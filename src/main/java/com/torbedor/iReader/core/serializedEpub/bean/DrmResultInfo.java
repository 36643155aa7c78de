package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Why the server gave no reading token (DRM) for a chapter: the answer's code (the message type
 * the DRM dialog reports) and text, the book and chapter, and the reader's VIP status (1 and 3 let
 * the dialog offer VIP instead of reading on).
 */
public class DrmResultInfo {
    public final int msgType;
    public final String msg;
    public final int bookId;
    public final int chapterId;
    public final int mStatus;

    public DrmResultInfo(int msgType, String msg, int bookId, int chapterId, int status) {
        this.msgType = msgType;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.mStatus = status;
    }
}
