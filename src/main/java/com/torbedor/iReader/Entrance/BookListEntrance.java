package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the book-list pages.
 */
public class BookListEntrance {
    /** The panel that shows a book list's detail page (extra "bookListId"). */
    static final String DETAIL_HOST = "com.torbedor.iReader.ui.activity.ActivityNotFullScreen";

    /** Opens the detail page of book list bookListId. */
    public static void open(Activity activity, String bookListId) {
        Intent intent = new Intent();
        intent.setClassName(activity, DETAIL_HOST);
        intent.putExtra("bookListId", bookListId);
        activity.startActivity(intent);
    }
}
