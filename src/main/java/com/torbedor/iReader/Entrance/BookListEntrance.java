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

    /** The page of all the books readers added to the list (extras as ActivityDetailReplenishMore reads them). */
    static final String REPLENISH_MORE = "com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore";
    /** The edit page of the user's own list. */
    static final String EDIT = "com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit";

    public static void startReplenishList(Activity activity, int totalCount, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent();
        intent.setClassName(activity, REPLENISH_MORE);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivity(intent);
    }

    public static void startEditBookList(Activity activity, String bookListId, String bookListName) {
        Intent intent = new Intent();
        intent.setClassName(activity, EDIT);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        activity.startActivity(intent);
    }
}
