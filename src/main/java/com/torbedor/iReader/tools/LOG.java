package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.util.Log;

/**
 * The app's log front: every call goes to android.util.Log. Upper-case methods take a tag, the
 * lower-case ones log under {@link #sDefaultTagStr}. The APM_* methods log performance/monitoring
 * lines under the APM tag given by the caller (one of the DJ_APM_* scene tags).
 */
public class LOG {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static String sDefaultTagStr = "iReader";

    public static final String APM_SCREEN_TAG = "APM_SCREEN";
    public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";
    public static final String DJ_APM_READ_DURATION = "DJ_APM_READ_DURATION";
    public static final String DJ_APM_INIT_SDK = "DJ_APM_INIT_SDK";
    public static final String DJ_APM_OPEN_BOOK = "DJ_APM_OPEN_BOOK";
    public static final String DJ_APM_TTS_DOWNLOAD = "DJ_APM_TTS_DOWNLOAD";
    public static final String DJ_APM_SPECIAL = "DJ_APM_SPECIAL";

    private static final String TIME_TAG = "TimeTrace";
    private static final String REALTIME_TAG = "Realtime";

    /** Time of the previous {@link #time(String)} call, for the elapsed part of its line. */
    private static long sLastTime;

    /** Whether error monitoring is on: once on, {@link #E} lines also carry the caller's stack. */
    private static boolean sErrMonitor;

    private static String s(Object msg) {
        return String.valueOf(msg);
    }

    public static void V(String tag, String msg) {
        Log.v(tag, s(msg));
    }

    public static void D(String tag, String msg) {
        Log.d(tag, s(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, s(msg));
    }

    public static void W(String tag, String msg) {
        Log.w(tag, s(msg));
    }

    public static void E(String tag, String msg) {
        if (sErrMonitor) {
            Log.e(tag, s(msg), new Throwable());
        } else {
            Log.e(tag, s(msg));
        }
    }

    public static void E(String tag, String msg, Throwable tr) {
        Log.e(tag, s(msg), tr);
    }

    public static void v(String msg) {
        Log.v(sDefaultTagStr, s(msg));
    }

    public static void d(String msg) {
        Log.d(sDefaultTagStr, s(msg));
    }

    public static void e(String msg) {
        Log.e(sDefaultTagStr, s(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(sDefaultTagStr, s(msg), tr);
    }

    public static void e(Throwable tr) {
        Log.e(sDefaultTagStr, tr == null ? "null" : s(tr.getMessage()), tr);
    }

    public static void APM_D(String apmTag, String msg) {
        Log.d(apmTag, s(msg));
    }

    public static void APM_I(String apmTag, String msg) {
        Log.i(apmTag, s(msg));
    }

    public static void APM_W(String apmTag, String msg) {
        Log.w(apmTag, s(msg));
    }

    public static void APM_E(String apmTag, String msg) {
        Log.e(apmTag, s(msg));
    }

    /** Logs a mark with the time since the previous mark. */
    public static void time(String mark) {
        long now = SystemClock.elapsedRealtime();
        long last = sLastTime;
        sLastTime = now;
        Log.d(TIME_TAG, mark + " at " + now + (last == 0 ? "" : " (+" + (now - last) + "ms)"));
    }

    /** Logs a line of the realtime event upload, with the upload channel's config. */
    public static void dRealtime(Object config, String msg) {
        Log.d(REALTIME_TAG, s(msg));
    }

    public static void enableErrMonitor() {
        sErrMonitor = true;
    }
}
