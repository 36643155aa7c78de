package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * Reads the books that launch links name.
 */
public class ShelfDataManager {

    /**
     * Opens book bookId from a launch link: it joins the shelf first when the link asks
     * (addShelf); the reader gets extras, the book's media type and the link's button-info page
     * (url, where the store tells what the reader's buttons offer for the book).
     */
    public static void readBook(int bookId, String bookName, int mediaType, String url, boolean addShelf, Bundle extras) {
        if (addShelf) {
            PluginRely.addToBookShelf(bookId);
        }
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putInt(Activity_BookBrowser_TXT.KEY_OPEN_TYPE, mediaType);
        bundle.putString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, url);
        BookOpener.openBook(bookId, bundle);
    }
}
