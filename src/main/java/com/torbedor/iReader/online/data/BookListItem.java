package com.torbedor.iReader.online.data;

/**
 * A store book as the book-list search lists it.
 */
public class BookListItem extends ContentAdapterItem {
    public int bookId;
    public String bookName;
    public String author;
    public String picUrl;
    public String description;
    public String fileName;
    /** The book's tags; null when it has none. */
    public String[] tags;
}
