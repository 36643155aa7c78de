package com.torbedor.iReader.bookshelf.manager;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Claims a request to open a book that is already being opened: a second request for the same
 * book within OPENING_MS of the first is dropped, so a double tap opens the book once.
 */
public class BookOpenInterceptor {
    static final long OPENING_MS = 800;

    private static String sLastBookId;
    private static long sLastTime;

    /**
     * @param bookId the book asked for
     * @param record whether this request counts as an open (a later request within OPENING_MS is
     *               then claimed)
     * @return true when the request is claimed and the caller must not open the book
     */
    public static synchronized boolean shouldIntercept(String bookId, boolean record) {
        long now = SystemClock.elapsedRealtime();
        boolean opening = !TextUtils.isEmpty(bookId) && bookId.equals(sLastBookId) && now - sLastTime < OPENING_MS;
        if (record && !opening) {
            sLastBookId = bookId;
            sLastTime = now;
        }
        return opening;
    }
}
