package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Remembers which shelf books have been opened once (the first open of a book added by a
 * promotion counts as its "record").
 */
public class ShelfRecordManager {

    private static final String KEY_PREFIX = "shelf_opened_";
    private static final ShelfRecordManager INSTANCE = new ShelfRecordManager();

    public static ShelfRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records that bookId was opened. Returns true when this is its first open, false when it was
     * opened before (or has no id).
     */
    public boolean recordOpen(String bookId) {
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId)) {
            return false;
        }
        String key = KEY_PREFIX + bookId;
        if (SPHelper.getInstance().getBoolean(key, false)) {
            return false;
        }
        SPHelper.getInstance().setBoolean(key, true);
        return true;
    }
}
