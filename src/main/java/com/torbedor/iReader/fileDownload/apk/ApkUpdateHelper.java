package com.torbedor.iReader.fileDownload.apk;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * The app-update package downloaded in an earlier run: once the app runs the version it carried,
 * it is no longer pending, and downloaded packages are deleted.
 */
public class ApkUpdateHelper {

    /** The version name of the update package waiting to be installed. */
    public static final String KEY_PENDING_VERSION = "apk_update_pending_version";

    public static void checkInstall() {
        String pending = SPHelper.getInstance().getString(KEY_PENDING_VERSION, "");
        if (pending.length() > 0 && pending.equals(currentVersion())) {
            SPHelper.getInstance().setString(KEY_PENDING_VERSION, "");
        }
    }

    /** Deletes the downloaded packages unless one is still waiting to be installed. */
    public static void cleanUp() {
        if (SPHelper.getInstance().getString(KEY_PENDING_VERSION, "").length() > 0) {
            return;
        }
        File dir = new File(PATH.getCacheDir());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".apk")) {
                f.delete();
            }
        }
    }

    private static String currentVersion() {
        try {
            return APP.getAppContext().getPackageManager()
                    .getPackageInfo(APP.getAppContext().getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }
}
