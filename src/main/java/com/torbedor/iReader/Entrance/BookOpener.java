package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import java.io.Serializable;

import kotlin.Pair;

/**
 * Opens a book in the reader: by its store id (with where to start in the extras), or by a book
 * link (one that carries the book's id); any other link is opened as a page.
 */
public class BookOpener {
    /** KEY_FROM of a book opened from the cold-start recommendation. */
    public static final String COLD_REC_SOURCE = "cold_rec";
    static final String PARAM_BOOK_ID = "bookId";
    static final String PARAM_BOOK_ID_ALT = "bid";

    /** Opens book bookId; extras may give KEY_BOOK_PATH, KEY_CHAPTER_INDEX, KEY_READ_POSITION... */
    public static void openBook(int bookId, Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);
        startReader(bundle);
    }

    /** bookId as text; does nothing unless it is a number above 0. */
    public static void openBookById(String bookId, Bundle extras) {
        int id = parseId(bookId);
        if (id > 0) {
            openBook(id, extras);
        }
    }

    /** Opens the book with id bookId (text); encStr is the store's signed key, from who asked. */
    public static void openBook(String bookId, String encStr, String from) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(from)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_FROM, from);
        }
        if (!TextUtils.isEmpty(encStr)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, encStr);
        }
        openBookById(bookId, bundle);
    }

    /** Opens the book a link names, or the link as a page when it names none. */
    public static void openBook(String url, Bundle extras) {
        open(url, extras);
    }

    public static void openUrl(String url, Bundle extras) {
        open(url, extras);
    }

    public static void open(String url, Bundle extras) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int bookId = bookIdOf(url);
        if (bookId > 0) {
            openBook(bookId, extras);
        } else {
            EntranceNavigator.openUrl(url);
        }
    }

    /** As open, with one more extra (key, value) handed to the reader. */
    public static void openWithExtra(String url, Bundle extras, Pair<String, ?> extra) {
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        if (extra != null && extra.getFirst() != null) {
            Object value = extra.getSecond();
            if (value instanceof Bundle) {
                bundle.putBundle(extra.getFirst(), (Bundle) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(extra.getFirst(), (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(extra.getFirst(), (Serializable) value);
            } else if (value != null) {
                bundle.putString(extra.getFirst(), value.toString());
            }
        }
        open(url, bundle);
    }

    /** The book id in a link: its bookId (or bid) parameter, else a numeric last path segment. */
    static int bookIdOf(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                String id = uri.getQueryParameter(PARAM_BOOK_ID);
                if (TextUtils.isEmpty(id)) {
                    id = uri.getQueryParameter(PARAM_BOOK_ID_ALT);
                }
                if (TextUtils.isEmpty(id)) {
                    id = uri.getLastPathSegment();
                }
                return parseId(id);
            }
        } catch (Exception e) {
            // not a link
        }
        return 0;
    }

    private static int parseId(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens a book of the database in the reader (its file); fromRead: asked from the reader. */
    public static void openBook(com.torbedor.iReader.read.Book.BookItem book, boolean fromRead) {
        openChapter(book, fromRead, null);
    }

    /** As openBook, where it was left; from names who asked (may be null). */
    public static void openChapter(com.torbedor.iReader.read.Book.BookItem book, boolean fromRead, String from) {
        Bundle bundle = new Bundle();
        bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.mFile);
        bundle.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, book.mBookID);
        if (!TextUtils.isEmpty(from)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_FROM, from);
        }
        startReader(bundle);
    }

    /** Opens the reader on the book that bundle names (its path, chapter, position). */
    public static void startReader(Bundle bundle) {
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        intent.putExtras(bundle);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
