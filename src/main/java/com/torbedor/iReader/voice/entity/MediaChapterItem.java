package com.torbedor.iReader.voice.entity;

/**
 * One chapter of a legacy audio book's chapter list (see ChapterParser).
 */
public class MediaChapterItem {
    public int mChapterId;
    public String mChapterName;
    public boolean mIsFree;
    public long mSize;
    /** Its length in seconds. */
    public int mDuration;

    public int getDuration() {
        return mDuration;
    }
}
