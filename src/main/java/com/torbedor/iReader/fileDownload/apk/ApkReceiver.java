/*
 * Listens for system package add and remove broadcasts and keeps ApkInstallRegistry in step with
 * them. registerReceiver hooks a single static instance and also the DownloadReceiver singleton,
 * and unregisterReceiver undoes both. On an add, onReceive reports the package through ExtraInfo,
 * sends an app broadcast naming it and marks it installed; on a removal it only unmarks it.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.fileDownload.ExtraInfo;
import com.torbedor.iReader.tools.LOG;

public class ApkReceiver extends BroadcastReceiver {
    private static IntentFilter intentFilter;
    private static ApkReceiver receiver = new ApkReceiver();

    public static void registerReceiver(Context context) {
        try {
            intentFilter = new IntentFilter();
            // Package broadcasts carry a package: data URI, so the filter must name that scheme or
            // they are not matched.
            intentFilter.addDataScheme("package");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            context.registerReceiver(receiver, intentFilter);
            DownloadReceiver.getInstance().registerReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterReceiver(Context context) {
        // Each unregister has its own try, so a failure on the first still lets the second run.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DownloadReceiver.getInstance().unregisterReceiver(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // Drops the eight-character package: prefix, leaving the bare package name.
                String packageName = intent.getDataString().substring(8);
                ExtraInfo.reportInstalledPackage(packageName);
                LOG.I("LOG", "ApkReceiver packageName:" + packageName);
                Intent installBroadcast = new Intent();
                installBroadcast.setAction("com.torbedor.iReader.download.Install");
                installBroadcast.putExtra("packageName", packageName);
                context.sendBroadcast(installBroadcast);
                ApkInstallRegistry.markInstalled(packageName);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                String packageName = intent.getDataString().substring(8);
                ApkInstallRegistry.markUninstalled(packageName);
            }
        } catch (Exception e) {
            // Any exception, such as one from a missing data string, is printed and the broadcast
            // is dropped.
            e.printStackTrace();
        }
    }
}
