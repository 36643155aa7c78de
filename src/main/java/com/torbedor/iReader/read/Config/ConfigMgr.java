package com.torbedor.iReader.read.Config;

import android.content.Context;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the reader settings (ConfigRead) and the app-wide settings (ConfigGeneral). Both are
 * loaded from SharedPreferences on first use and written back on each change.
 */
public class ConfigMgr {
    static final String PREFS_READ = "config_read";
    static final String PREFS_GENERAL = "config_general";

    private static volatile ConfigMgr sInstance;

    private final ConfigRead readConfig;
    private final ConfigGeneral generalConfig;

    private ConfigMgr(Context context) {
        readConfig = new ConfigRead(context.getSharedPreferences(PREFS_READ, APP.getPreferenceMode()));
        generalConfig = new ConfigGeneral(context.getSharedPreferences(PREFS_GENERAL, APP.getPreferenceMode()));
    }

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    public ConfigRead getReadConfig() {
        return readConfig;
    }

    public ConfigGeneral getGeneralConfig() {
        return generalConfig;
    }

    /**
     * Writes both settings files into one zip at path, for the settings backup. Returns false
     * when the zip can't be written.
     */
    public boolean saveToZipFile(String path) {
        Context context = APP.getAppContext();
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File zip = new File(path);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        readConfig.commit();
        generalConfig.commit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{PREFS_READ, PREFS_GENERAL}) {
                File file = new File(prefsDir, name + ".xml");
                if (!file.exists()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            zip.delete();
            return false;
        }
    }
}
