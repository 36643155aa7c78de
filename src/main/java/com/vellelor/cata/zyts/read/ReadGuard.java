package com.vellelor.cata.zyts.read;

import android.app.Activity;

import reading.ReadingState;

/**
 * Stops a book from being opened twice at once: while an open is under way (ReadingState busy),
 * or with no live screen, a further open is blocked; an open let through marks the state busy.
 */
public class ReadGuard {

    public static synchronized boolean shouldBlock(Activity activity, int bookId, String filePath, int type,
                                                   int cartoonType) {
        if (activity == null || activity.isFinishing() || ReadingState.isBusy()) {
            return true;
        }
        ReadingState.onOpenStarted();
        return false;
    }
}
