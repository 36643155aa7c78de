package com.torbedor.iReader.bookshelf.manager;

/**
 * The shelf's data as the start-up sees it: the welcome screen reads the shelf ahead of the
 * shelf screen, so that opens with its books at hand.
 */
public class ShelfManager {
    private static final ShelfManager INSTANCE = new ShelfManager();

    public static ShelfManager getInstance() {
        return INSTANCE;
    }

    /** Reads the shelf from the database, if it has not been read yet. */
    public void preload() {
        BookshelfManager.getInstance().ensureLoaded();
    }

    /**
     * After an upgrade that changed the reading themes the shelf read so far is out of date, so
     * the next load reads it again.
     */
    public void migrateTheme() {
        BookshelfManager.getInstance().markDirty();
    }

    /** Loads the shelf; force reads it again even when it is loaded. */
    public void load(boolean force) {
        if (force) {
            BookshelfManager.getInstance().markDirty();
        }
        BookshelfManager.getInstance().ensureLoaded();
    }
}
