package com.torbedor.iReader.task.read;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.ReadDuration;

/**
 * The read task's progress while a book is listened to, from the shelf or in the listening player
 * (its ReadTaskProgressManager): it holds the duration that counts toward the task and whether it
 * is counting; while it counts, it hands today's and this book's time (ms) to
 * ReadTaskManager.onReadProgress every 10 s.
 */
public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier INSTANCE = new ReadTaskProgressNotifier();
    private static final long HAND_ON_MILLIS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReadDuration readDuration;
    private boolean running;

    private final Runnable handOn = new Runnable() {
        @Override
        public void run() {
            ReadDuration d = getReadTaskReadDuration();
            notifyProgress(d, Integer.parseInt(d.bookId));
            handler.postDelayed(this, HAND_ON_MILLIS);
        }
    };

    /** The reading tasks get today's time and book bookId's (ms) as duration counts them. */
    public static void notifyProgress(ReadDuration duration, int bookId) {
        ReadTaskManager.getInstance().onReadProgress(duration.getTodayReadDuration(), bookId,
                ReadTaskManager.getInstance().getBookReadTotalTime(bookId, duration.getElapsedDuration()));
    }

    public static ReadTaskProgressNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void setReadTaskReadDuration(ReadDuration duration) {
        readDuration = duration;
    }

    public synchronized ReadDuration getReadTaskReadDuration() {
        return readDuration;
    }

    public synchronized void startReadTask() {
        running = readDuration != null;
        handler.removeCallbacks(handOn);
        if (running) {
            handler.postDelayed(handOn, HAND_ON_MILLIS);
        }
    }

    public synchronized void pauseReadTask() {
        running = false;
        handler.removeCallbacks(handOn);
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
