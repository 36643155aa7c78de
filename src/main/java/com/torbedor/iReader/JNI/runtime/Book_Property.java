package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.parser.BookInfo;

/**
 * What a book file says about itself: title, author, store id and type, the magazine it belongs
 * to, how it is laid out (0 as the reader chooses, 1 across, 2 down) and, for a store EPUB, whether
 * it is a whole book or a trial part and whether it carries a DRM token.
 */
public class Book_Property {
    /** A fine (typeset) book that did not come from the EBK format. */
    public boolean isFineBookNotFromEbk;

    private String bookName;
    private String bookAuthor;
    private int bookId;
    private int bookType;
    private int magazineId;
    private String magazineName;
    private int zyBookType;
    private int layoutType;
    private boolean zyEpub;
    private boolean zyEpubTrail;
    private boolean hasToken;

    public Book_Property(BookInfo info) {
        bookName = info.mBookName;
        bookAuthor = info.mBookAuthor;
        bookId = info.mBookID;
        bookType = info.mBookType;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookType() {
        return bookType;
    }

    public int getBookMagazineId() {
        return magazineId;
    }

    public String getBookMagazineName() {
        return magazineName;
    }

    public int getZYBookType() {
        return zyBookType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public boolean isZYEpub() {
        return zyEpub;
    }

    public boolean isZYEpubTrail() {
        return zyEpubTrail;
    }

    public boolean bookHasToken() {
        return hasToken;
    }
}
