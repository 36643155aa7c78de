package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * The reader's rebuildable caches: the chapter-end recommendation and vote files, fetched again
 * when a chapter end is shown. clearCache (from the settings' cache cleaning) deletes them.
 */
public class ReadCacheManager {
    private static final ReadCacheManager INSTANCE = new ReadCacheManager();

    private ReadCacheManager() {
    }

    public static ReadCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        FILE.deleteFilesInDirectory(PATH.getChapRecBookDir());
        FILE.deleteFilesInDirectory(PATH.getChapVoteDir());
    }
}
