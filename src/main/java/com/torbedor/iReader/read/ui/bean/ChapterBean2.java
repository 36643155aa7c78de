package com.torbedor.iReader.read.ui.bean;

/**
 * A book's chapter record in the common database (CommonDBAdapter, type chapter): the book id and
 * the ids of the chapters already shown to be unlocked, joined by commas.
 */
public class ChapterBean2 {

    public String bookId;
    /** The stored txt1 column. */
    public String chapterIndex;
    /** The unlocked chapter ids, comma-separated. */
    public String chapIds;

    @Override
    public String toString() {
        return "ChapterBean2{bookId='" + bookId + "', chapIds='" + chapIds + "'}";
    }
}
