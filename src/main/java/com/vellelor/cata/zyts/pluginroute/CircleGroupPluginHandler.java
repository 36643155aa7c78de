/*
 * Sends group-show URLs to the CircleDetailFragment plugin page when the plugin version code is
 * 650 or higher, and marks the route as not preloadable.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.PluginVersionUtil;

public class CircleGroupPluginHandler extends PluginRouteHandler {

    public static final String PLUGIN_ID = "pluginwebdiff_djgroup";

    @Override
    public int match(String url, Uri data) {
        // Type 1 needs version 650+ and either group-show action; any of id=assn_, Id=assn_ or
        // from=dtopic forces 0.
        return PluginVersionUtil.getVersionCode() >= 650
                && (url.contains("ca=Group.Show") || url.contains("ca=Sns_Group.Show"))
                && !(url.contains("id=assn_") || url.contains("Id=assn_") || url.contains("from=dtopic"))
                ? 1 : 0;
    }

    @Override
    public String[] getPluginInfo(String url, Uri data, int matchType) {
        return new String[] {
                PLUGIN_ID, getPluginVersion(), "CircleDetailFragment", ""
        };
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

}
