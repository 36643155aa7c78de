package com.torbedor.iReader.voice.entity;

import java.io.Serializable;

/**
 * One chapter (programme) of an audio book: where its audio is, how long it is, how far it was
 * played and what it costs. Chapter lists come from the server as JSON arrays of these.
 */
public class ChapterBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    /** Book type: 26 for an audio album, 27 for a listened book. */
    public int mType;
    /** Length in seconds. */
    public int mDuration;
    /** Size of the audio file in bytes, as text. */
    public String mSize;
    /** Local file of a downloaded chapter. */
    public String mFilePath;
    /** Address to stream the chapter from. */
    public String mMediaUrl;
    /** Play token that the media player needs for mMediaUrl. */
    public String mToken;
    public int mQuality;
    /** Position in the chapter list. */
    public int mPosition;
    /** Part of the chapter already played, from 0 to 1. */
    public float percent;
    /** 1 when the chapter is free. */
    public int isFree;
    /** 1 when the chapter has been bought. */
    public int isBuy;
    /** Only a preview (preAudioUrl) may be played. */
    public boolean isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    /** May be played without buying. */
    public boolean playFree;

    public String getBookId() {
        return String.valueOf(mBookId);
    }

    public int getChapterId() {
        return mChapterId;
    }

    @Override
    public String toString() {
        return "ChapterBean{bookId=" + mBookId + ", chapterId=" + mChapterId + ", name=" + mChapterName + '}';
    }
}
