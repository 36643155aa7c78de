package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.vellelor.cata.zyts.util.UrlParamUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the coins the user has now (the gold task config carries them) and reports
 * how many were earned since the book was opened with goldNum coins, for a reading of time
 * seconds.
 */
public class GoldFetcher {
    private final GoldFetchCallback callback;

    public interface GoldFetchCallback {
        /** success: the coins were read and some were earned; amount: the coins earned. */
        void onResult(boolean success, int amount, int time);
    }

    public GoldFetcher(GoldFetchCallback callback) {
        this.callback = callback;
    }

    public void fetchGold(final int time, final int goldNum) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_CONFIG + UrlParamUtil.buildUrlParam(params, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int type, Object resp, Object... obj) {
                if (type == 0) {
                    report(false, 0, time);
                } else if (type == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(resp));
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) != 0 || body == null || !body.has("coin")) {
                            report(false, 0, time);
                            return;
                        }
                        int amount = body.optInt("coin") - goldNum;
                        report(amount > 0, amount, time);
                    } catch (Exception e) {
                        report(false, 0, time);
                    }
                }
            }
        }, null);
    }

    private void report(boolean success, int amount, int time) {
        if (callback != null) {
            callback.onResult(success, amount, time);
        }
    }
}
