/*
 * Keeps a process-wide record of package names seen as installed, stored with the value 6, the
 * same code the status view labels as installed. Every method locks on the class, so calls from
 * different threads do not overlap.
 */
package com.torbedor.iReader.fileDownload.apk;

import com.torbedor.iReader.tools.StringUtil;

import java.util.LinkedHashMap;

public class ApkInstallRegistry {
    private static final LinkedHashMap<String, Integer> installedPackages = new LinkedHashMap<String, Integer>();
    private static final boolean ENABLED = true;

    public static final synchronized void markInstalled(String packageName) {
        // Null or empty names are ignored.
        if (!ENABLED || StringUtil.isEmpty(packageName)) {
            return;
        }
        installedPackages.put(packageName, 6);
    }

    public static final synchronized boolean isInstalled(String packageName) {
        if (!ENABLED) {
            return false;
        }
        if (StringUtil.isEmpty(packageName)) {
            return false;
        }
        // markInstalled only ever stores 6, so any recorded name reads as installed.
        if (installedPackages.containsKey(packageName)) {
            return installedPackages.get(packageName).intValue() == 6;
        }
        return false;
    }

    public static final synchronized void markUninstalled(String packageName) {
        if (!ENABLED) {
            return;
        }
        if (StringUtil.isEmpty(packageName)) {
            return;
        }
        if (installedPackages.containsKey(packageName)) {
            installedPackages.remove(packageName);
        }
    }

}
