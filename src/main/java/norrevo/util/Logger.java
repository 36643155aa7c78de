/*
 * Writes debug, info and error entries to Android's log under one tag, each only while
 * NetConstants.ENABLE_LOG is on.
 */
package norrevo.util;

import android.util.Log;

import app.push.NetConstants;

/**
 * The socket push client's log (tag "norrevo"); silent when NetConstants.ENABLE_LOG is off.
 */
public class Logger {
    public static final String TAG = "norrevo";

    public static void debug(String msg) {
        if (NetConstants.ENABLE_LOG) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (NetConstants.ENABLE_LOG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * The tag argument is logged as the entry's message text, while the entry itself is always
     * tagged TAG.
     */
    public static void error(String tag, Throwable t) {
        if (NetConstants.ENABLE_LOG) {
            Log.e(TAG, tag, t);
        }
    }

    public static void error(Throwable t) {
        error(TAG, t);
    }
}
