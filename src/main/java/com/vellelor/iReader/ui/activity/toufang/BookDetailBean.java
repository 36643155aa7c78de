package com.vellelor.iReader.ui.activity.toufang;

/**
 * A book offered to a user who came from an ad (delivery): its details, prices and first chapter.
 */
public class BookDetailBean {
    public String bookId;
    public String bookName;
    public String bookDesc;
    public String bookPic;
    public String author;
    public String popularity;
    public String star;
    public String price;
    public String discount;
    public String discountPrice;
    /** "Y" when the book is finished. */
    public String completeState;
    public String firstChapterTitle;
    public String firstUrl;
    public String firstChapterContent;
}
