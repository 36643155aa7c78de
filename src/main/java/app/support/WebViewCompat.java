/*
 * Runs a one-time WebView data cleanup: on API levels N up to but not including P it clears the
 * WebViewChromiumPrefs preferences and deletes the app_webview/GPUCache directory under the app's
 * data dir. A boolean flag in SPHelper records that the cleanup ran so later calls return early;
 * deleteRecursively and logInfo carry out and log the deletion.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

/**
 * WebView 64 兼容适配层
 */
public final class WebViewCompat {

    public static final String PREFS_WEBVIEW_CHROMIUM = "WebViewChromiumPrefs";
    public static final String DIR_APP_WEBVIEW = "app_webview";
    public static final String DIR_GPU_CACHE = "GPUCache";

    public static final String KEY_ABI64_COMPAT_DONE = "Abi64WebViewCompat";

    /**
     * 适配方案：
     * 1. 清除 WebViewChromiumPrefs
     * 2. 删除 app_webview/GPUCache
     *
     * @note 首次执行时记录，之后不再执行
     */
    public static void applyAbi64Compat() {
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion < Build.VERSION_CODES.N || apiVersion >= Build.VERSION_CODES.P) {
            return;
        }

        final boolean hasExecuted = SPHelper.getInstance().getBoolean(KEY_ABI64_COMPAT_DONE, false);
        if (hasExecuted) {
            return;
        }

        try {
            // The flag is saved before the work, so a failure partway is only logged and the
            // cleanup does not run again. getDataDir needs API 24, which the version check above
            // guarantees.
            SPHelper.getInstance().setBoolean(KEY_ABI64_COMPAT_DONE, true);
            final Context context = IreaderApplication.getInstance();
            context.getSharedPreferences(PREFS_WEBVIEW_CHROMIUM, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();

            String path = context.getDataDir()
                + File.separator
                + DIR_APP_WEBVIEW
                + File.separator
                + DIR_GPU_CACHE;

            deleteRecursively(new File(path));
        } catch (Exception e) {
            logInfo(e.getMessage());
        }
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param fileOrDirectory 要删除的文件或目录
     */
    public static void deleteRecursively(@NonNull File fileOrDirectory) {
        // Children are removed first because File.delete fails on a non-empty directory; listFiles
        // can return null on an I/O error, and then only the final delete is tried. Every attempt
        // is logged with its result, failed or not.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }

        boolean result = fileOrDirectory.delete();
        logInfo("delete isSuccessDelete: " + result + " fileName: " + fileOrDirectory);
    }

    public static void logInfo(@NonNull String msg) {
        LOG.I("Abi64WebViewCompat", msg);
    }
}
