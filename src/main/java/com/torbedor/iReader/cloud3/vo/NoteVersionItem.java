package com.torbedor.iReader.cloud3.vo;

/**
 * One note of a book as the sync compares it with the cloud (BookNotesCache): its row id, when it
 * was made or last changed (ms: the version the cloud compares) and its kind (1 bookmark or
 * highlight, 3 idea).
 */
public class NoteVersionItem {
    public long id;
    public long markTime;
    public int type;
}
