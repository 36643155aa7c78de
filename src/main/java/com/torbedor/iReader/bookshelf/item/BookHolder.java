package com.torbedor.iReader.bookshelf.item;

/**
 * A book row of the shelf database as the shelf helpers hold it.
 */
public class BookHolder {
    public int mBookId;
    public String mBookName;
    public String mBookPath;
    public int mBookType;
    /** Set when the book has a chapter newer than the one last read. */
    public boolean mNewChapter;

    public String getBookPath() {
        return mBookPath;
    }

    /** A book without a store id was added from local storage. */
    public boolean isLocalBook() {
        return mBookId == 0;
    }
}
