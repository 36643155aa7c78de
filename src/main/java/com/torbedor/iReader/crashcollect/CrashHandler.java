package com.torbedor.iReader.crashcollect;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

import io.sentry.Sentry;

/**
 * Catches uncaught exceptions of the process (logs them, then hands them to the previous handler)
 * and reports non-fatal "custom crashes" to the crash platform (Sentry; a no-op while Sentry is
 * not initialised). Threads passed to {@link #wrapIgnoreThread(Thread)} crash without taking the
 * app down: their exception is only logged and reported.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static volatile CrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Installs this handler as the process's default handler. isSubProcess marks a service process
     * (its crashes are tagged so).
     */
    public void init(Context context, boolean isSubProcess) {
        mContext = context == null ? null : context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        LOG.I(TAG, "installed" + (isSubProcess ? " (sub process)" : ""));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LOG.E(TAG, "uncaught in " + t.getName(), e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /** The thread's uncaught exceptions are logged and reported instead of killing the process. */
    public void wrapIgnoreThread(Thread thread) {
        if (thread == null) {
            return;
        }
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                throwCustomCrash("IGNORED_THREAD_CRASH", e);
            }
        });
    }

    /** Reports a caught exception as a non-fatal crash under the tag. */
    public static void throwCustomCrash(String tag, Throwable e) {
        LOG.E(TAG, tag, e);
        try {
            Sentry.captureException(e, scope -> scope.setTag("custom_crash", tag));
        } catch (Throwable ignore) {
            // reporting must never fail the caller
        }
    }

    public static void throwCustomCrash(Throwable e) {
        throwCustomCrash("CUSTOM_CRASH", e);
    }
}
