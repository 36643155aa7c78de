package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.DeviceInfor;

import java.io.File;

/**
 * Facts about this app and other installed apps, and handing over to them.
 */
public class AppInfoUtil {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /** The label of this app. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The key of this app build: its package name and the MD5 of its signing certificate
     * (the package name alone when the signature cannot be read).
     */
    public static String getAppKey(Context context) {
        String pkg = context.getPackageName();
        String signature = Util.getPackageSignatureByPackageName(context, pkg);
        return signature == null ? pkg : pkg + ":" + signature;
    }

    /** The id this device is known by (IMEI, Android id, or a stored random id). */
    public static String getDeviceIdentifier(Context context) {
        return DeviceInfor.getDeviceId();
    }

    /** Whether the package is installed with version code minVersion or later. */
    @SuppressWarnings("deprecation")
    public static boolean isInstalled(Context context, String packageName, int minVersion) {
        PackageInfo info = Util.getPackageInfoByPackageName(context, packageName);
        if (info == null) {
            return false;
        }
        long version = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        return version >= minVersion;
    }

    /**
     * Opens url in the listening app packageName; when that app does not take the url, starts the
     * app itself.
     */
    public static void startListening(Activity activity, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Hands the APK file at apkPath to the system installer (through this app's FileProvider,
     * authority "&lt;package&gt;.fileprovider", from Android 7 on).
     */
    public static void install(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME);
        context.startActivity(intent);
    }
}
