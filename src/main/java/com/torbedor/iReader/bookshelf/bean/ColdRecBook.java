package com.torbedor.iReader.bookshelf.bean;

import java.util.List;

/**
 * The cold-start recommendation answer: {code, body: {books: [{id, bookName}]}}; the first book is
 * the one opened.
 */
public class ColdRecBook {

    public int code;
    public String msg;
    public Body body;

    public static class Body {
        public List<Book> books;
    }

    public static class Book {
        public int id;
        public String bookName;
    }
}
