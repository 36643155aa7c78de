/*
 * Routes book-detail and user-space URLs to one plugin: match sorts a URL into type 1 (book
 * detail), 2 (user space) or 0, and getPluginInfo turns that type into the four-entry id, version,
 * page, extra array the base class expects. The user-space route also needs plugin version code
 * 630 or higher.
 */
package com.vellelor.cata.zyts.pluginroute;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.dync.PluginVersionUtil;

import org.json.JSONObject;

public class BookDetailPluginHandler extends PluginRouteHandler {

    public static final String PLUGIN_ID = "pluginwebdiff_bookdetail";

    /**
     * True only when the URL names the user-space action, the un parameter is non-empty and the
     * version code is at least 630.
     */
    private boolean isUserSpaceUrl(String url, Uri data) {
        String userName = data.getQueryParameter("un");
        return url.contains("ca=User_Space.Index") && !TextUtils.isEmpty(userName)
                && PluginVersionUtil.getVersionCode() >= 630;
    }

    private boolean isBookDetailUrl(String url, Uri data) {
        return url.contains("book.php") && url.contains("key=17B");
    }

    @Override
    public int match(String url, Uri data) {
        // Book detail is tested first, so a URL that fits both checks gets type 1.
        if (isBookDetailUrl(url, data)) {
            return 1;
        }
        if (isUserSpaceUrl(url, data)) {
            return 2;
        }
        return 0;
    }

    @Override
    public String[] getPluginInfo(String url, Uri data, int type) {
        switch (type) {
            case 1:
                // 书籍详情页
                String key = data.getQueryParameter("key");
                // Takes the text after the first 17B in key, e.g. key 17B4521 gives 4521; an empty
                // or NULL (any case) id yields null, so no holder is built.
                String contentId = key.substring(key.indexOf("17B") + 3);
                if (TextUtils.isEmpty(contentId) || "NULL".equalsIgnoreCase(contentId)) {
                    return null;
                }
                return new String[] {
                        "pluginwebdiff_bookdetail", getPluginVersion(), "BookDetailFragment", ""
                };

            case 2:
                // 用户个人空间页
                JSONObject json = new JSONObject();
                try {
                    String userName = data.getQueryParameter("un");
                    json.put("userName", userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new String[] {
                        "pluginwebdiff_bookdetail",
                        getPluginVersion(), "PersonalFragment",
                        json.toString()
                };

            default:
                return null;
        }
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }
}
