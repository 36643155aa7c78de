package com.vellelor.cata.zyts.preload;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.vellelor.cata.zyts.loader.ShelfLoader;

import android.database.Cursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the shelf's rows once in the background as the shelf screen is created, so the first
 * draw finds the database open and warm; loader (may be null) waits for it and is resumed after.
 */
public class ShelfPreload {

    public static void start(final ShelfLoader loader) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DBAdapter.getInstance().execRawQuery(BookSHUtil.SQL_SHELF_ITEMS_ORDERED);
                    if (cursor != null) {
                        cursor.getCount();
                    }
                } catch (Exception e) {
                    // the shelf reads its rows again when it draws
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (loader != null) {
                    loader.resume();
                }
            }
        });
        executor.shutdown();
    }
}
