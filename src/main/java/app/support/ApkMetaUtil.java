/*
 * Reads metadata and channel information from the APK file the app was installed from. Each public
 * lookup resolves the file path through getApkSourceDir and then hands a File to ApkReader; an
 * empty or unavailable path makes the map and channel lookups return null without calling the
 * reader. Nothing is cached in this class, so every call repeats the path lookup and the ApkReader
 * call.
 */
package app.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import apk.ApkChannelInfo;
import apk.ApkReader;

import java.io.File;
import java.util.Map;

/**
 * apk meta 读取的工具类
 */
public final class ApkMetaUtil {

    @Nullable
    public static String getApkMetaValue(@NonNull Context context, @NonNull String key) {
        String value;

        // Yields null both when the meta map cannot be read and when the key is absent from it.
        final Map<String, String> metaMap = getApkMetaMap(context);
        value = metaMap == null ? null : metaMap.get(key);

        return value;
    }

    @Nullable
    public static String getApkSourceDir(@NonNull Context context) {
        String sourceDir = null;
        // Any Throwable while reading ApplicationInfo is swallowed, so callers get null instead of
        // an exception.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return null;
            }

            sourceDir = appInfo.sourceDir;
        } catch (Throwable ignored) {}


        return sourceDir;
    }

    @Nullable
    public static String getApkChannel(@NonNull Context context) {
        return getApkChannelOrDefault(context, null);
    }

    @Nullable
    public static String getApkChannelOrDefault(@NonNull Context context, @NonNull String defaultValue) {
        // The default is used only when no channel info was read; if info exists, its getChannel
        // result is returned as is, even when that is null.
        final ApkChannelInfo apkChannelInfo = getApkChannelInfo(context);

        return apkChannelInfo == null ? defaultValue : apkChannelInfo.getChannel();
    }

    @Nullable
    public static ApkChannelInfo getApkChannelInfo(@NonNull Context context) {
        ApkChannelInfo apkChannelInfo = null;

        String apkSourceDir = getApkSourceDir(context);
        if (TextUtils.isEmpty(apkSourceDir)) {
            return null;
        }

        apkChannelInfo = ApkReader.getChannelInfo(new File(apkSourceDir));
        return apkChannelInfo;
    }

    @Nullable
    public static Map<String, String> getApkMetaMap(@NonNull Context context) {
        Map<String, String> metaMap = null;

        String apkSourceDir = getApkSourceDir(context);
        if (TextUtils.isEmpty(apkSourceDir)) {
            return null;
        }

        metaMap = ApkReader.getMetaMap(new File(apkSourceDir));
        return metaMap;
    }
}
