/*
 * Bookshelf-card route: match always returns 0, while getPluginInfo returns the DigestFragment
 * page with an empty extra for any type.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;

public class BookshelfCardPluginHandler extends PluginRouteHandler {

    public static final String PLUGIN_ID = "pluginwebdiff_bookshelfcard";

    @Override
    public int match(String url, Uri data) {
        return 0;
    }

    @Override
    public String[] getPluginInfo(String url, Uri data, int matchType) {
        return new String[] {
                PLUGIN_ID, getPluginVersion(), "DigestFragment", ""
        };
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }
}
