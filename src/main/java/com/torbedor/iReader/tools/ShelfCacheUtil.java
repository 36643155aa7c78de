package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

/**
 * The shelf's local caches on disk (covers drawn for the shelf and the like), under the shelf
 * cache folder; clear() deletes them, and the shelf draws them again.
 */
public class ShelfCacheUtil {

    public static String getShelfCacheDir() {
        return PATH.getCacheDir() + "shelf/";
    }

    public static void clear() {
        FILE.deleteDirectory(new java.io.File(getShelfCacheDir()));
    }
}
