package com.torbedor.iReader.batch.model;

/**
 * One programme of a legacy club album (the legacy programme list), read once to move it.
 */
public class ClubAudioItem {
    public int mAudioId;
    public String mAudioName;
    /** Its length in seconds. */
    public int mDuration;
    public boolean mIsFree;
    /** Its file's size in bytes. */
    public long mSize;
}
