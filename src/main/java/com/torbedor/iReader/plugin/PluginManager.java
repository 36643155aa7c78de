package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's plug-ins (web page bundles, ad and search modules): their archives ship in the APK's
 * assets under "plugins/NAME.zip" and are installed by copying them into the app's files folder.
 * No archive ships with this build, so nothing is installed, and each call says so in the log.
 * Plug-in code can't be loaded here, so no plug-in is ever loaded, but for the PDF plug-in, whose
 * stand-in (its reading screen, stubs/) is built into the app: it stands installed and loaded.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";
    static final String ASSET_DIR = "plugins";
    static final String ARCHIVE_SUFFIX = ".zip";

    private static final HashMap<String, Plug_Manifest> INSTALLED = new HashMap<>();
    private static final HashMap<String, Plug_Manifest> LOADED = new HashMap<>();

    static {
        Plug_Manifest pdf = new Plug_Manifest("pluginwebdiff_pdf", "0");
        INSTALLED.put(pdf.name, pdf);
        LOADED.put(pdf.name, pdf);
    }

    private static File installDir() {
        return new File(APP.getAppContext().getFilesDir(), ASSET_DIR);
    }

    /**
     * Installs, on a thread of its own, every plug-in archive that ships in the assets.
     */
    public static void installAssetPluginOnThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                installAssetPlugins();
            }
        }, "plugin-install").start();
    }

    static void installAssetPlugins() {
        String[] names;
        try {
            names = APP.getAppContext().getAssets().list(ASSET_DIR);
        } catch (Exception e) {
            names = null;
        }
        if (names == null || names.length == 0) {
            LOG.I(TAG, "no plug-in archive in assets/" + ASSET_DIR + ": nothing installed");
            return;
        }
        LOG.I(TAG, "plug-in archives in assets: " + Arrays.toString(names));
        for (String name : names) {
            if (name.endsWith(ARCHIVE_SUFFIX)) {
                installAssetPlugin(name.substring(0, name.length() - ARCHIVE_SUFFIX.length()));
            }
        }
    }

    /**
     * Installs plug-in name from its archive in the assets, if the archive is there.
     */
    public static synchronized boolean installAssetPlugin(String name) {
        if (INSTALLED.containsKey(name)) {
            return true;
        }
        String asset = ASSET_DIR + "/" + name + ARCHIVE_SUFFIX;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = APP.getAppContext().getAssets().open(asset);
        } catch (Exception e) {
            LOG.I(TAG, "plug-in " + name + ": no archive " + asset + " in assets, not installed");
            return false;
        }
        try {
            File dir = installDir();
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, name + ARCHIVE_SUFFIX));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            INSTALLED.put(name, new Plug_Manifest(name, "0"));
            LOG.I(TAG, "plug-in " + name + " installed");
            return true;
        } catch (Exception e) {
            LOG.E(TAG, "plug-in " + name + " not installed", e);
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Installs the ad module's plug-in; from names the launch that asks for it.
     */
    public static void installAdPlugin(String from) {
        LOG.I(TAG, "installAdPlugin " + from);
        installAssetPlugin("pluginwebdiff_ad");
    }

    public static synchronized boolean isInstall(String name) {
        return INSTALLED.containsKey(name);
    }

    public static synchronized boolean isLoaded(String name) {
        return LOADED.containsKey(name);
    }

    /**
     * Loads the code of plug-in name; not possible here, so it stays unloaded (a built-in one is loaded).
     */
    public static boolean loadDiffPlugin(String name) {
        if (isLoaded(name)) {
            return true;
        }
        LOG.I(TAG, "plug-in " + name + ": " + (isInstall(name) ? "plug-in code can't be loaded here" : "not installed") + ", not loaded");
        return false;
    }

    public static boolean loadLastVersionDiffPlugin(String name) {
        return loadDiffPlugin(name);
    }

    public static void preLoadDexFile(String name) {
        loadDiffPlugin(name);
    }

    /**
     * The installed plug-ins by name.
     */
    public static synchronized Map<String, Plug_Manifest> getInstalledPlugin() {
        return new HashMap<>(INSTALLED);
    }

    /**
     * The loaded plug-ins by name.
     */
    public static synchronized HashMap<String, Plug_Manifest> getLoadedDiffPlugin() {
        return new HashMap<>(LOADED);
    }

    /**
     * The installed plug-ins as {name: version}.
     */
    public static synchronized JSONObject getDefaultPluginJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Plug_Manifest> entry : INSTALLED.entrySet()) {
                json.put(entry.getKey(), entry.getValue().version);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return json;
    }

    /**
     * The app crashed: the loaded plug-ins are dropped so the next start loads them afresh.
     */
    public static synchronized void onCrash(Context context) {
        LOADED.clear();
    }
}
