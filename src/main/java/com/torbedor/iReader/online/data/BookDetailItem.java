package com.torbedor.iReader.online.data;

/**
 * A store book with its publication details, as the book-list search lists it.
 */
public class BookDetailItem extends ContentAdapterItem {
    public int bookId;
    public String bookName;
    public String author;
    public String picUrl;
    public String description;
    public String isbn;
    public String publisher;
    public String score;
}
