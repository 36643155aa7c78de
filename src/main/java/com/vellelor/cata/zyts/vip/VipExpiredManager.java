/*
 * Lazily created singleton that asks a server for a VIP-expiry title and caches it for getTitle.
 * The requesting flag blocks a second fetch while one is pending, and only HTTP events 0 and 5
 * clear it. The title starts empty and changes only after a response carrying code 0 and a body
 * object.
 */
package com.vellelor.cata.zyts.vip;

import android.text.TextUtils;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VipExpiredManager {
    private static final String TAG = "VipExpiredManager";
    /**
     * True from the start of a fetch until event 0 or 5 arrives; while it is true,
     * fetchExpiredTitle returns at once.
     */
    private boolean requesting;
    private String title = "";

    /**
     * The nested Holder is initialized on first access, so the instance is created once under the
     * JVM's class-initialization locking.
     */
    public static VipExpiredManager getInstance() {
        return Holder.INSTANCE;
    }

    public void fetchExpiredTitle() {
        if (this.requesting) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "VipExpiredManager:正在请求，所以直接返回");
                return;
            }
            return;
        }
        this.requesting = true;
        // The query carries the user name, the signing parameters added by PluginRely, and a fixed
        // source_detail.
        HashMap hashMap = new HashMap();
        hashMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(hashMap);
        hashMap.put("source_detail", "vipend_ad");
        String url = PluginRely
                .appendURLParam(URL.URL_VIP_EXPIRED_TITLE + UrlParamUtil.buildQuery(hashMap, "usr"));
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "VipExpiredManager:fetchurl=" + PluginRely.appendURLParam(url));
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int i, Object obj, Object... objArr) {
                JSONObject body;
                if (i != 0) {
                    if (i == 5) {
                        VipExpiredManager.this.requesting = false;
                        if (PluginRely.isDebuggable()) {
                            LOG.D(VipExpiredManager.TAG, "VipExpiredManager:请求结果=" + obj);
                        }
                        String result = String.valueOf(obj);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // For example, {"code":0,"body":{"title":"X"}} sets title to "X",
                                // and a body without title sets it to "". A non-zero code, a
                                // missing body or unparsable JSON leaves the previous title in
                                // place.
                                if (json.optInt("code") == 0 && (body = json.optJSONObject("body")) != null) {
                                    VipExpiredManager.this.title = body.optString("title");
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                } else {
                    VipExpiredManager.this.requesting = false;
                    if (PluginRely.isDebuggable()) {
                        LOG.D(VipExpiredManager.TAG, "VipExpiredManager:请求失败");
                    }
                }
            }
        }, null);
    }

    /**
     * Returns the last fetched title, or an empty string until a fetch succeeds.
     */
    public String getTitle() {
        return this.title;
    }

    private VipExpiredManager() {
        this.title = "";
    }

    private static class Holder {
        private static final VipExpiredManager INSTANCE = new VipExpiredManager();

        private Holder() {
        }
    }
}
