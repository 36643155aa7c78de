/*
 * Logs an exception's stack trace at error level under tag SA.
 */
package com.torbedor.analytics;

import android.util.Log;

/**
 * The analytics SDK's log.
 */
public class SALog {

    private static final String TAG = "SA";

    public static void printStackTrace(Exception e) {
        Log.e(TAG, "", e);
    }
}
