package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The book information fetched for online books (detail JSON), one entry per book id; deleted
 * with the book.
 */
public class BookInfoDB {

    public static final String FILE_NAME = "book_info";
    private static final BookInfoDB INSTANCE = new BookInfoDB();

    public static BookInfoDB getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String bookId, String info) {
        prefs().edit().putString(bookId, info).apply();
    }

    public String get(String bookId) {
        return prefs().getString(bookId, null);
    }

    public void delete(String bookId) {
        prefs().edit().remove(bookId).apply();
    }
}
