package com.vellelor.cata.zyts.util;

/**
 * The name under which an update of the app is saved.
 */
public class ApkNameUtil {

    private ApkNameUtil() {
    }

    /** "ireader_" + version + ".apk", as SoftUpdateManager names an update the server gave no name. */
    public static String getApkFileName(String versionId) {
        return "ireader_" + versionId + ".apk";
    }
}
