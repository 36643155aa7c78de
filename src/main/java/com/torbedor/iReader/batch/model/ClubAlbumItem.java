package com.torbedor.iReader.batch.model;

/**
 * An album of the audio club as the versions before 7.1 stored it (the legacy album file), read
 * once to move it to {@link VoiceAlbumInfo}.
 */
public class ClubAlbumItem {
    public int mAlbumId;
    public String mAlbumName;
    /** The number of programmes in the album. */
    public int mAudioMaxCount;
    public String mPicUrl;
    public String mPlayer;
    public String mCoverPic;
    /** The number of programmes downloaded. */
    public int count;
    /** The bytes the downloaded programmes take. */
    public long storageSpace;
}
