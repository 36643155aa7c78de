package com.torbedor.iReader.JNI.parser;

/**
 * What the engine read about an open book: its type code (as ReadBook numbers them), title,
 * author, store id (0 for a local book) and how many chapters it has.
 */
public class BookInfo {
    public int mBookType;
    public String mBookName;
    public String mBookAuthor;
    public int mBookID;
    public int mChapterCount;
}
