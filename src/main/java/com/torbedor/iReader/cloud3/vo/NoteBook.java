package com.torbedor.iReader.cloud3.vo;

/**
 * A book with notes in the cloud, as the notes list shows it; lists are sorted newest first by
 * its last update time (ms, AlreBexHelper.noteUpdateTimeComparator).
 */
public class NoteBook {
    public long mLastUpdateTime;
}
