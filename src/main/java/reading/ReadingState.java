package reading;

import android.os.SystemClock;

/**
 * Whether a book is being opened: from the moment an open starts, further open requests are
 * ignored for a short while, so one tap or one message opens the reader once.
 */
public class ReadingState {

    /** How long an open keeps the reading state busy, in ms. */
    public static final long OPEN_BUSY_MS = 1000;

    private static volatile long sOpenStartedAt = -1;

    public static void onOpenStarted() {
        sOpenStartedAt = SystemClock.elapsedRealtime();
    }

    public static boolean isBusy() {
        return sOpenStartedAt >= 0 && SystemClock.elapsedRealtime() - sOpenStartedAt < OPEN_BUSY_MS;
    }
}
