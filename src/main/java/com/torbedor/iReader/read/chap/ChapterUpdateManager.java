package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/**
 * Decides when the shelf's serial books are checked for new chapters: at most once per interval,
 * unless a check is forced (a pull-to-refresh forces one). A due check asks the shelf screen to
 * reload its books (message MSG_REFRESH_SHELF), which reads their latest chapter state.
 */
public class ChapterUpdateManager {

    public static final String KEY_LAST_CHECK = "chapter_update_last_check";
    public static final long CHECK_INTERVAL = 4 * 60 * 60 * 1000L;

    private static final ChapterUpdateManager INSTANCE = new ChapterUpdateManager();
    private boolean forceUpdate;
    /** The shelf screen's "refresh the shelf" message. */
    public static final int MSG_REFRESH_SHELF = 207;

    public static ChapterUpdateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public synchronized void checkUpdate() {
        long now = System.currentTimeMillis();
        long last = SPHelper.getInstance().getLong(KEY_LAST_CHECK, 0);
        if (!forceUpdate && now - last < CHECK_INTERVAL) {
            return;
        }
        forceUpdate = false;
        SPHelper.getInstance().setLong(KEY_LAST_CHECK, now);
        APP.sendMessage(MSG_REFRESH_SHELF, null);
    }
}
