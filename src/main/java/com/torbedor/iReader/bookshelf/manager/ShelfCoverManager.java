package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.APP;

/**
 * Keeps the shelf's covers fresh while the shelf screen is up: while registered, refresh() asks
 * the shelf screen to reload its items and covers (message MSG_REFRESH_SHELF, which the shelf
 * answers by refreshing).
 */
public class ShelfCoverManager {

    /** The shelf screen's "refresh the shelf" message. */
    public static final int MSG_REFRESH_SHELF = 207;

    private static final ShelfCoverManager INSTANCE = new ShelfCoverManager();
    private boolean registered;

    public static ShelfCoverManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register() {
        registered = true;
    }

    public synchronized void unregister() {
        registered = false;
    }

    public synchronized void refresh() {
        if (registered) {
            APP.sendMessage(MSG_REFRESH_SHELF, null);
        }
    }
}
