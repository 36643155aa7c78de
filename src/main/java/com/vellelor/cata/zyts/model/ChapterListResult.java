package com.vellelor.cata.zyts.model;

import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a book's chapter list: the chapters asked for, and how many the book has in all.
 */
public class ChapterListResult {
    public int bookId;
    public String bookName;
    public String author;
    public int total;
    public List<ChapterBean> chapters = new ArrayList<>();
}
