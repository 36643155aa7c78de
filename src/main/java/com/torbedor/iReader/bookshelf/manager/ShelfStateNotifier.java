package com.torbedor.iReader.bookshelf.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

/**
 * Tells the shelf screens, by a local broadcast (ACTION_SHELF_RELOADED), that BookshelfManager
 * has reloaded the shelf from storage.
 */
public class ShelfStateNotifier {
    public static final String ACTION_SHELF_RELOADED = "com.torbedor.iReader.bookshelf.SHELF_RELOADED";

    private static final ShelfStateNotifier INSTANCE = new ShelfStateNotifier();

    private ShelfStateNotifier() {
    }

    public static ShelfStateNotifier getInstance() {
        return INSTANCE;
    }

    public void onShelfReloaded() {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(new Intent(ACTION_SHELF_RELOADED));
    }
}
