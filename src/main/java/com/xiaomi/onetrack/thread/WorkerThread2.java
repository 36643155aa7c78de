/*
 * Queues tasks on one background HandlerThread, created lazily by double-checked locking on the
 * first post; the static handler is the only shared state.
 */
package com.xiaomi.onetrack.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Lazily creates a single background HandlerThread and posts runnables to it.
 */
public class WorkerThread2 {

    private static final String prefix = mimo_1011.string.decode.StringDecoder.decode(new byte[]{}, "");

    private static String threadName = mimo_1011.string.decode.StringDecoder.decode(new byte[]{}, "");

    /**
     * Stays null until ensureHandler first runs.
     */
    private static Handler handler;

    public static void ensureHandler() {
        if (handler == null) {
            synchronized (WorkerThread2.class) {
                // Checked again under the class lock so that callers racing past the outer check
                // start only one thread.
                if (handler == null) {
                    String callerInfo = mimo_1011.string.decode.StringDecoder.decode(new byte[]{},
                            "") + Thread.currentThread().getId();
                    HandlerThread handlerThread = new HandlerThread(threadName);
                    handlerThread.start();
                    // getLooper blocks until the started thread's looper exists.
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        String callerInfo = mimo_1011.string.decode.StringDecoder.decode(new byte[]{}, "") + Thread.currentThread().getId();
        ensureHandler();
        // The runnable runs on the background thread, in posting order.
        handler.post(runnable);
    }
}
