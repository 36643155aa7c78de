/*
 * Main-module route to a web fragment: getPluginInfo and prepareBundle act only on type 1, giving
 * the WebFragment page and a bundle with a fixed url and isShowTitle false, while match as written
 * returns 0 for every URL.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;
import android.os.Bundle;

/**
 * 首页web页面PluginRoute插件化配置
 */
public class MainWebPluginHandler extends PluginRouteHandler {

    @Override
    public int match(String url, Uri data) {
        String path = data.getPath();
        // Drops the first character of the path, its leading slash, e.g. /a.B becomes a.B, so it
        // can be compared with a class name.
        if (path.length() > 0) {
            path = path.substring(1, path.length());
        }
        // the path is checked but no page is matched at present
        if (path.equals("com.torbedor.iReader.ui.fragment.DiscoverFragment")) {
        }
        return 0;
    }

    @Override
    public String[] getPluginInfo(String url, Uri data, int matchType) {
        switch (matchType) {
            case 1:
                return new String[] {
                        "main", getPluginVersion(),
                        "com.torbedor.iReader.ui.fragment.WebFragment", ""
                };
            default:
                return null;
        }
    }

    @Override
    public String getPluginId() {
        return "main";
    }

    @Override
    public Bundle prepareBundle(String url, Uri data, Bundle bundle, int matchType) {
        // Reuses the caller's bundle or creates one; any type but 1 returns null instead.
        bundle = bundle != null ? bundle : new Bundle();
        switch (matchType) {
            case 1: {
                bundle.putString("url", "http://www.baidu.com");
                bundle.putBoolean("isShowTitle", false);
                break;
            }
            default: {
                return null;
            }
        }
        return bundle;
    }
}
