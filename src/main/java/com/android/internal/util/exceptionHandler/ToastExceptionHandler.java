package com.android.internal.util.exceptionHandler;

import android.os.Looper;
import android.view.WindowManager;

import com.torbedor.iReader.tools.LOG;

/**
 * A toast shown for a screen that is already gone throws BadTokenException from the toast's own
 * handler on a worker thread (Android 7.1). Such a throw is logged and ends only its thread;
 * every other uncaught exception goes on to the handler that was there before.
 */
public class ToastExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ToastExceptionHandler";
    private static boolean installed;

    private final Thread.UncaughtExceptionHandler previous;

    private ToastExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        Thread.setDefaultUncaughtExceptionHandler(
                new ToastExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (Looper.getMainLooper() == null || t != Looper.getMainLooper().getThread()) {
            if (e instanceof WindowManager.BadTokenException && isFromToast(e)) {
                LOG.E(TAG, "toast on a closed window: " + e.getMessage());
                return;
            }
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }

    private static boolean isFromToast(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            if (element.getClassName().startsWith("android.widget.Toast")) {
                return true;
            }
        }
        return false;
    }
}
