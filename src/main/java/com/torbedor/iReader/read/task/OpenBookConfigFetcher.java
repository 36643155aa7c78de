/*
 * Fetches the open-book config for one book and one or more type codes, and passes the JSON body
 * to a ConfigCallback. The requesting flag lets one request run per instance at a time: it is set
 * before sending and cleared when a failure or response event arrives, and calls made meanwhile
 * return with no callback. Results from the HTTP listener are wrapped in Runnables for
 * PluginRely.runOnUiThread. The empty-types failure is the exception: it is reported directly on
 * the calling thread.
 */
package com.torbedor.iReader.read.task;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 开书配置请求
 */
public class OpenBookConfigFetcher {
    public static final String TAG = "ReadTaskFetcher";

    /**
     * Set only after the empty-types check passes, so a rejected call never leaves it true.
     */
    private boolean requesting;

    public void fetchOpenBookConfig(final ConfigCallback callback, String bookSource, int bookId, int... types) {
        // A busy instance drops the call silently, and the callback is not invoked for it.
        if (requesting) return;
        // Null or empty varargs fail at once, before requesting is set, so the next call is not
        // blocked.
        if (types == null || types.length <= 0) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        requesting = true;
        // Joins the types with commas and no trailing separator, for example types 1, 3, 7 give
        // "1,3,7".
        StringBuilder typeBuilder = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            typeBuilder.append(types[i]);
            if (i < types.length - 1) {
                typeBuilder.append(",");
            }
        }

        Map<String, String> tNewMap = new HashMap<>();
        tNewMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(tNewMap);
        tNewMap.put("bookSource", bookSource);
        tNewMap.put("bookId", String.valueOf(bookId));
        // Today's read depth from MineRely is sent as readDeepTime with each request.
        tNewMap.put("readDeepTime", String.valueOf(MineRely.getTodayReadDepth()));

        StringBuffer stringBuffer = new StringBuffer(URL.URL_OPEN_BOOK_CONFIG);
        String sortedUrlParams = UrlParamUtil.buildUrlParams(tNewMap, "usr");
        stringBuffer.append(sortedUrlParams);
        String url = PluginRely.appendURLParamAndBoxId(stringBuffer.toString());
        // The type list is added outside the map passed to buildUrlParams, so it follows the
        // sorted parameters rather than being placed among them.
        url = PluginRely.appendURLParamAndBoxId(url + "&type=" + typeBuilder.toString());

        PluginRely.getUrlString(true, false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... args) {
                switch (event) {
                    case 0: // 请求失败
                        // Cleared before the callback is posted, so a callback that fetches again
                        // is not rejected as busy.
                        requesting = false;
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }
                        });
                        break;
                    case 5: // 收到响应
                        requesting = false;
                        String response = String.valueOf(obj);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int code = jsonObj.optInt("code", -1);
                            jsonObj.optString("msg");
                            // Only code 0 with an object body succeeds; a non-zero or missing
                            // code, a missing body or a JSONException falls through to the shared
                            // onFail below.
                            if (code == 0) {
                                final JSONObject body = jsonObj.optJSONObject("body");
                                if (body != null) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onSuccess(body);
                                            }
                                        }
                                    });
                                    // Returning here skips the shared onFail that follows the try
                                    // block.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                        }
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }
                        });
                        break;
                }
            }
        }, null);
    }

}
