package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * The cached pages of cartoon books, one folder per book id under the cartoon cache folder.
 */
public class CartoonCacheManager {

    private static final CartoonCacheManager INSTANCE = new CartoonCacheManager();

    public static CartoonCacheManager getInstance() {
        return INSTANCE;
    }

    public String getCacheDir(String bookId) {
        return PATH.getCacheDir() + "cartoon/" + bookId;
    }

    /** Deletes the cached pages of book bookId. */
    public void clearCache(String bookId) {
        if (bookId == null) {
            return;
        }
        FILE.deleteDirectory(new java.io.File(getCacheDir(bookId)));
    }
}
