package com.torbedor.iReader.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * Where the app keeps its files, and whether that storage is there. The root is the app's
 * external files folder when external storage is mounted, else its internal files folder. Paths
 * end with "/".
 */
public class StorageUtil {

    /** Free space below which the storage counts as full: 50 MB. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    private static String withSlash(File f) {
        String p = f.getAbsolutePath();
        return p.endsWith("/") ? p : p + "/";
    }

    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The storage the app writes to: external when mounted, else internal. */
    public static String getStoragePath() {
        Context context = APP.getAppContext();
        File dir = isMounted() ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return withSlash(dir);
    }

    /** The app's root folder of data. */
    public static String getRootPath() {
        return getStoragePath();
    }

    /** The app's root folder on external storage (internal when none is mounted). */
    public static String getExternalRoot() {
        return getStoragePath();
    }

    public static String getVoiceDir() {
        String dir = getRootPath() + "voice/";
        FILE.createDir(dir);
        return dir;
    }

    public static boolean isSdCardAvailable() {
        return isMounted();
    }

    /** Whether external storage is mounted; with needWritable, also that it can be written to. */
    public static boolean isSDCardAvailable(boolean needWritable) {
        if (!isMounted()) {
            return false;
        }
        if (!needWritable) {
            return true;
        }
        File dir = APP.getAppContext().getExternalFilesDir(null);
        return dir != null && dir.canWrite();
    }

    public static boolean hasSdcard() {
        return isMounted();
    }

    public static boolean isSdcardReady() {
        return isMounted();
    }

    /** Whether the storage the app writes to is there and writable. */
    public static boolean isStorageAvailable() {
        File dir = new File(getStoragePath());
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean hasEnoughFreeSpace() {
        try {
            StatFs stat = new StatFs(getStoragePath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            return new File(getStoragePath()).getUsableSpace() >= MIN_FREE_BYTES;
        }
    }

    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected();
    }
}
