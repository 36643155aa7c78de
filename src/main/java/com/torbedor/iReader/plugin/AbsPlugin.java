package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * One of the app's plug-ins, by its name (e.g. "plugin_tts", "plugin_office"), as PluginManager
 * holds it.
 */
public class AbsPlugin {

    public final String name;

    public AbsPlugin(String name) {
        this.name = name;
    }

    /**
     * Whether the plug-in is installed in version minVersion or later; strict asks for exactly
     * minVersion.
     */
    public boolean isInstall(double minVersion, boolean strict) {
        Plug_Manifest manifest = PluginManager.getInstalledPlugin().get(name);
        if (manifest == null) {
            return false;
        }
        double version = manifest.getVersion();
        return strict ? version == minVersion : version >= minVersion;
    }
}
