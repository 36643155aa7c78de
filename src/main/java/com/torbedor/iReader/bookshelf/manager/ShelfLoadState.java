package com.torbedor.iReader.bookshelf.manager;

/**
 * Whether the shelf's books are still being loaded (not yet loaded from the database).
 */
public class ShelfLoadState {

    private static final ShelfLoadState INSTANCE = new ShelfLoadState();

    public static ShelfLoadState getInstance() {
        return INSTANCE;
    }

    public boolean isLoading() {
        return !BookshelfManager.getInstance().isLoaded();
    }
}
