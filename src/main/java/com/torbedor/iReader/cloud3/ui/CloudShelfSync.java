/*
 * Requests page 1 of the signed-in user's cloud shelf through PluginRely and, when the reply
 * parses with code 0 and a body object, stores that body as a string in SPHelper under
 * KEY_CLOUD_SHELF. Guests, other events and failed replies leave any stored copy as it was.
 */
package com.torbedor.iReader.cloud3.ui;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * At launch, fetches a signed-in user's cloud shelf (first page) and keeps its body for the cloud
 * shelf screen. Guests have no cloud shelf.
 */
public class CloudShelfSync {

    public static final String URL_SHELF_LIST = URL.URL_BASE_PHP + "/zycloud/shelf/list";
    public static final String KEY_CLOUD_SHELF = "cloud_shelf_list";
    public static final int PAGE_SIZE = 100;

    public static void start(boolean isGuest) {
        if (isGuest) {
            return;
        }
        // Only page 1 is requested, with pageSize set to PAGE_SIZE (100).
        String url = URL_SHELF_LIST + "?usr=" + Account.getInstance().getUserName()
                + "&currentPage=1&pageSize=" + PAGE_SIZE;
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // Only event 5 with a String payload is parsed; any other event returns at once.
                if (event != 5 || !(data instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    // optInt falls back to -1, so a reply without a code counts as a failure.
                    if (json.optInt("code", -1) == 0 && json.optJSONObject("body") != null) {
                        SPHelper.getInstance().setString(KEY_CLOUD_SHELF, json.optJSONObject("body").toString());
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged, so the previously stored shelf body stays.
                    LOG.e("CloudShelfSync", e);
                }
            }
        }, null);
    }
}
