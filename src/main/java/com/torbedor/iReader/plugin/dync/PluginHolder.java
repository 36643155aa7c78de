package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

/**
 * A plug-in page that a web address leads to: the plug-in, the lowest version of it that has the
 * page, the page's name, extra data for the page (JSON text, may be empty), and its arguments.
 */
public class PluginHolder {
    public String mPluginId;
    public double mPluginVersion;
    public String mPageName;
    public String mExtra;
    public Bundle bundle;

    /**
     * The page's address, "plugin://ID/PAGE".
     */
    public String getPagePath() {
        return DynPluginLauncher.getPluginPath(mPluginId) + "/" + mPageName;
    }
}
