package com.torbedor.iReader.batch.model;

/**
 * A downloaded album or audio book, as its info file (_bk.a) holds it in JSON.
 */
public class VoiceAlbumInfo {
    public int mVoiceAlbumId;
    public String mAlbumName;
    public String mTotalPrograms;
    public String mAuthor;
    public String mPicUrl;
    public String mPlayer;
    public String mCoverPic;
    /** The number of chapters downloaded. */
    public int count;
    /** The bytes the downloaded chapters take. */
    public long storageSpace;
    /** The download type as a number in text: "26" audio book, "27" album. */
    public String mAlbumType;
    /** When the album's downloads last changed (ms). */
    public long timeStamp;
}
