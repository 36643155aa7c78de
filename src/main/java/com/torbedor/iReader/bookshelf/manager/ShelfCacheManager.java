package com.torbedor.iReader.bookshelf.manager;

import android.os.Environment;
import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * The shelf's search for book files on the device: it walks the storage in the background, puts
 * every book file the shelf does not hold yet on the shelf, and then tells the shelf screen
 * (message MSG_SEARCH_DONE, arg1: books added). The SD card only or the whole external storage
 * (searchOnSdcard): both walks start at the external storage's root.
 * cancel() stops the walk where it is.
 */
public class ShelfCacheManager {

    /** The shelf screen's "shelf changed, reload it" message. */
    public static final int MSG_SEARCH_DONE = 10010;
    private static final int MAX_DEPTH = 6;

    private final Handler handler;
    private volatile boolean cancelled;

    public ShelfCacheManager(Handler handler, boolean searchOnSdcard) {
        this.handler = handler;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int added = scan(Environment.getExternalStorageDirectory(), 0);
                if (cancelled) {
                    return;
                }
                APP.hideProgressDialog();
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SEARCH_DONE, added, 0));
                }
            }
        }, "shelf-book-search").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private int scan(File dir, int depth) {
        if (dir == null || cancelled || depth > MAX_DEPTH) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int added = 0;
        for (File file : files) {
            if (cancelled) {
                break;
            }
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    added += scan(file, depth + 1);
                }
            } else if (addIfBook(file)) {
                added++;
            }
        }
        return added;
    }

    private boolean addIfBook(File file) {
        int type = FileItem.getBookType(FILE.getExt(file.getName()));
        if (type == 0) {
            return false;
        }
        String path = file.getAbsolutePath();
        if (DBAdapter.getInstance().queryBook(path) != null) {
            return false;
        }
        BookItem book = new BookItem(path);
        book.mType = type;
        return DBAdapter.getInstance().insertBook(book) > 0;
    }
}
