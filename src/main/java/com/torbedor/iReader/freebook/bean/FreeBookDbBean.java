package com.torbedor.iReader.freebook.bean;

/**
 * The stored free state of one book as the reader last saw it: each flag is 1 for yes, and time is
 * when it was saved (ms).
 */
public class FreeBookDbBean {
    public int bookId;
    public int isFreeBook;
    public int isAsset;
    public int isTimeFree;
    public long time;

    public boolean isFreeBook() {
        return isFreeBook == 1;
    }

    public boolean isAsset() {
        return isAsset == 1;
    }

    public boolean isTimeFree() {
        return isTimeFree == 1;
    }
}
