package com.torbedor.iReader.plugin;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * Where a plug-in's files are and what the server last said of it. Plug-ins are named like
 * "plugin_tts"; each has its own folder under the plug-in install folder of PluginManager.
 */
public class PluginUtil {

    /** The folder of plug-in name, ending in a separator. */
    public static String getPlugDir(String name) {
        return new File(new File(APP.getAppContext().getFilesDir(), PluginManager.ASSET_DIR), name).getAbsolutePath() + File.separator;
    }

    /**
     * The newest version of plug-in name that the server offered, 0 when it offered none. It is
     * kept under "<short name>_plug_server_version", e.g. "tts_plug_server_version" for plugin_tts.
     */
    public static double getPluginNewestVersion(String name) {
        String shortName = name.startsWith("plugin_") ? name.substring("plugin_".length()) : name;
        return SPHelperTemp.getInstance().getFloat(shortName + "_plug_server_version", 0f);
    }

    /** Records that the user's book lists already hold a book offered from page from. */
    public static void setBooklistAdded(String from) {
        SPHelperTemp.getInstance().setBoolean("booklist_added_" + from, true);
    }
}
