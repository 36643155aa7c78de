package com.vellelor.cata.zyts.read;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Stops a book from being opened twice at once: a second open of the same book within
 * OPEN_INTERVAL ms of the first, or an open with no live screen, is blocked.
 */
public class ReadGuard {

    public static final long OPEN_INTERVAL = 1000L;

    private static String lastKey;
    private static long lastTime;

    public static synchronized boolean shouldBlock(Activity activity, int bookId, String filePath, int type,
                                                   int cartoonType) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        String key = bookId + "|" + filePath + "|" + type + "|" + cartoonType;
        long now = SystemClock.elapsedRealtime();
        if (key.equals(lastKey) && now - lastTime < OPEN_INTERVAL) {
            return true;
        }
        lastKey = key;
        lastTime = now;
        return false;
    }
}
