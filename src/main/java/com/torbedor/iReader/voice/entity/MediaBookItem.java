package com.torbedor.iReader.voice.entity;

/**
 * An audio book as the versions before 7.1 stored it (the legacy book file), read once to move it.
 */
public class MediaBookItem {
    public int mBookId;
    public String mBookName;
    public int mChapterCount;
    public String mAuthor;
    public String mPicUrl;
    public String mPlayer;
    public int count;
    public long storageSpace;
}
