/*
 * Search route declared by id only: match always returns 0 and getPluginInfo always returns null,
 * so createPluginHolder never builds a holder for it.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;

public class SearchPluginHandler extends PluginRouteHandler {

    public static final String PLUGIN_ID = "pluginweb_search";

    @Override
    public int match(String url, Uri data) {
        return 0;
    }

    @Override
    public String[] getPluginInfo(String url, Uri data, int matchType) {
        return null;
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }
}
