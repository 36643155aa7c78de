package com.torbedor.iReader.app.identity;

import android.app.Application;

/**
 * Start-up settings of the identity part (OAID, account registration): the application, whether
 * this is a debug build and the main process, and the callback through which the part reports
 * errors and asks the app about consent and network.
 */
public class IdentityInitHelper {

    private static Application sApplication;
    private static boolean sDebug;
    private static boolean sMainProcess;
    private static IdentityCallback sCallback;

    public interface IdentityCallback {
        void captureException(Throwable throwable);

        void captureMessage(String message);

        boolean isAgreePrivacy();

        boolean isAllowNetConnect();

        boolean isNetValid();

        boolean forbidLoadOaidSo();
    }

    public static void init(Application application, boolean debug, boolean mainProcess, IdentityCallback callback) {
        sApplication = application;
        sDebug = debug;
        sMainProcess = mainProcess;
        sCallback = callback;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    public static IdentityCallback getIdentityCallback() {
        return sCallback;
    }
}
