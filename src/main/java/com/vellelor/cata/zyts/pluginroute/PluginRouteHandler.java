/*
 * Base for URL-to-plugin routes: a subclass's match picks a type, and createPluginHolder combines
 * getPluginInfo's array for that type with prepareBundle's bundle into a PluginHolder. Routes
 * count as preloadable unless a subclass overrides isPreloadable.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginHolder;
import com.torbedor.iReader.plugin.dync.PluginVersionUtil;

public abstract class PluginRouteHandler {
    public String getPluginVersion() {
        // A version code below 700 gives "0", otherwise "2147483647", which createPluginHolder
        // parses as a double.
        return String
                .valueOf(PluginVersionUtil.getVersionCode() < 700 ? 0 : Integer.MAX_VALUE);
    }

    public abstract int match(String url, Uri data);

    public abstract String getPluginId();

    public abstract String[] getPluginInfo(String url, Uri data, int matchType);

    public PluginHolder createPluginHolder(String url, Uri data, Bundle bundle, int matchType) {
        String[] pluginInfo = getPluginInfo(url, data, matchType);
        // Entries are read by position: id, version, page name, extra; null or any other length
        // gives no holder.
        if (pluginInfo == null || pluginInfo.length != 4) {
            return null;
        }
        PluginHolder pluginHolder = new PluginHolder();
        pluginHolder.mPluginId = pluginInfo[0];
        pluginHolder.mPluginVersion = Double.parseDouble(pluginInfo[1]);
        pluginHolder.mPageName = pluginInfo[2];
        pluginHolder.mExtra = pluginInfo[3];
        pluginHolder.bundle = prepareBundle(url, data, bundle, matchType);
        return pluginHolder;
    }

    public boolean isPreloadable() {
        return true;
    }

    /** Override this method for extra operation of bundle */
    public Bundle prepareBundle(String url, Uri data, Bundle bundle, int matchType) {
        return bundle;
    }
}
