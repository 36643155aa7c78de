/*
 * Appends timestamped error, warning and info lines to one log file on external storage, and does
 * nothing until setEnabled(true) is called. Each log call replaces an empty message with "Null",
 * opens the file lazily on first use and appends at the end under the class lock. logError also
 * echoes the message to logcat.
 */
package com.vellelor.cata.zyts.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 支持将日志输出到本地文件中。
 */
public class FileLogger {
    static RandomAccessFile logFile;
    private static boolean fileOpened;
    private static boolean enabled;

    public static synchronized void logError(String TAG, String msg) {
        if(!enabled){
            return;
        }
        msg = TextUtils.isEmpty(msg) ? "Null" : msg;
        openLogFile();

        Log.e(TAG, msg);
        try {
            if (logFile != null) {
                // Seeking to the current length makes this an append, so a line such as "MMdd
                // HH:mm:ss/err:TAG<tab>msg" follows the earlier ones.
                logFile.seek(logFile.length());
                logFile.write((currentTimestamp() + "/err:" + TAG + "\t" + msg + "\n").getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        FileLogger.enabled = enabled;
    }

    public static synchronized void logWarn(String TAG, String msg) {
        if(!enabled){
            return;
        }
        msg = TextUtils.isEmpty(msg) ? "Null" : msg;
        openLogFile();

        try {
            if (logFile != null) {
                logFile.seek(logFile.length());
                logFile.write((currentTimestamp() + "/warn:" + TAG + "\t" + msg + "\n").getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void openLogFile() {
        if (fileOpened) {
            return;
        }
        // The flag is set before opening, so the open is tried at most once per process. If it
        // fails, logFile stays null and later writes are skipped.
        fileOpened = true;
        File logFileDir = new File("/mnt/sdcard/vlog.txt");
        if (logFileDir.exists()) {
            // Deleting the existing file makes each process start a new log instead of appending
            // to the previous run's.
            logFileDir.delete();
        }
        try {
            // Mode rws pushes content and metadata through to the device on every write.
            logFile = new RandomAccessFile(logFileDir.getAbsolutePath(), "rws");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String currentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMdd HH:mm:ss");
        String dateString = dateFormat.format(new Date(System
                .currentTimeMillis()));
        return dateString;
    }

    public static synchronized void logInfo(String TAG, String msg) {
        if(!enabled){
            return;
        }

        msg = TextUtils.isEmpty(msg) ? "Null" : msg;
        openLogFile();

        try {
            if (logFile != null) {
                logFile.seek(logFile.length());
                logFile.write((currentTimestamp() + "/info:" + TAG + "\t" + msg + "\n").getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
