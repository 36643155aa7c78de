/*
 * Keeps one process-wide pair of settings objects, built lazily over two SharedPreferences files,
 * and copies those files to and from a zip for backup. getInstance builds the pair once under
 * double-checked locking. saveToZipFile flushes both stores and then copies their XML files byte
 * for byte from the app's shared_prefs folder. restoreFromZipFile parses the XML entries back into
 * maps, rewrites each store through an editor and clears the instance. A later getInstance then
 * rebuilds both objects from the restored files.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.internal.util.XmlUtils;
import com.torbedor.iReader.app.APP;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Holds the reader settings (ConfigRead) and the app-wide settings (ConfigGeneral). Both are
 * loaded from SharedPreferences on first use and written back on each change.
 */
public class ConfigMgr {
    /**
     * These names are both the preference file names and, with .xml added, the zip entry names;
     * save and restore match on them, so renaming one stops older backups from restoring.
     */
    static final String PREFS_READ = "config_read";
    static final String PREFS_GENERAL = "config_general";

    /**
     * volatile so that a thread reading it outside the lock sees a fully built ConfigMgr, which
     * double-checked locking needs.
     */
    private static volatile ConfigMgr sInstance;

    private final ConfigRead readConfig;
    private final ConfigGeneral generalConfig;

    private ConfigMgr(Context context) {
        readConfig = new ConfigRead(context.getSharedPreferences(PREFS_READ, APP.getPreferenceMode()));
        generalConfig = new ConfigGeneral(context.getSharedPreferences(PREFS_GENERAL, APP.getPreferenceMode()));
    }

    public static ConfigMgr getInstance() {
        // The outer check avoids the lock once the instance exists; the inner one stops two
        // threads that both saw null from building two instances.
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
        // The path is built by hand from the data folder, where the framework keeps each store as
        // NAME.xml.
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File zip = new File(path);
        // The mkdirs result is not checked; if the folder still can't be made, FileOutputStream
        // throws and the method returns false.
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        // Runs before the copy, because the copy reads the XML files on disk, not the in-memory
        // values.
        readConfig.commit();
        generalConfig.commit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{PREFS_READ, PREFS_GENERAL}) {
                File file = new File(prefsDir, name + ".xml");
                // A store that has never been written has no file and is skipped, so the zip may
                // hold one entry or none and the method still returns true.
                if (!file.exists()) {
                    continue;
                }
                // The entry is named after the file, e.g. config_read.xml, which is the name
                // restoreFromZipFile looks for.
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
            // On failure, the partly written zip is deleted so that no half backup is left.
            zip.delete();
            return false;
        }
    }

    /**
     * The restore counterpart of saveToZipFile: reads the settings files out of the zip at path
     * into the settings stores (each store found in the zip is replaced whole) and drops the
     * loaded settings, so the next getInstance() holds the restored values. Returns false when
     * the zip can't be read or holds neither settings file.
     */
    @SuppressWarnings("unchecked")
    public boolean restoreFromZipFile(String path) {
        Map<String, Map<String, ?>> found = new HashMap<>();
        // Entries with any other name are passed over untouched.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                for (String name : new String[]{PREFS_READ, PREFS_GENERAL}) {
                    if (!entry.getName().equals(name + ".xml")) {
                        continue;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    // On a ZipInputStream, read returns only the current entry's bytes and gives
                    // -1 at that entry's end.
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    // If the same name appears twice in the zip, the later entry's map replaces
                    // the earlier one.
                    found.put(name, XmlUtils.readMapXml(new ByteArrayInputStream(bytes.toByteArray())));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            return false;
        }
        // A zip without either file changes nothing and reports false.
        if (found.isEmpty()) {
            return false;
        }
        Context context = APP.getAppContext();
        for (Map.Entry<String, Map<String, ?>> store : found.entrySet()) {
            SharedPreferences.Editor editor =
                context.getSharedPreferences(store.getKey(), APP.getPreferenceMode()).edit().clear();
            for (Map.Entry<String, ?> e : store.getValue().entrySet()) {
                Object v = e.getValue();
                // A value of any type other than these six is skipped.
                if (v instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(e.getKey(), (Float) v);
                } else if (v instanceof String) {
                    editor.putString(e.getKey(), (String) v);
                } else if (v instanceof Set) {
                    editor.putStringSet(e.getKey(), (Set<String>) v);
                }
            }
            // commit writes synchronously, so the file is on disk before the instance is cleared.
            editor.commit();
        }
        // Cleared under the same lock getInstance builds under; code already holding the old
        // ConfigRead or ConfigGeneral keeps its old field values.
        synchronized (ConfigMgr.class) {
            sInstance = null;
        }
        return true;
    }
}
