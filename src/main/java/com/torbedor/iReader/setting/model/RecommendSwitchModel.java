/*
 * Reads and updates the user's recommendation switch on the server. fetchRecommend asks for the
 * current state and, on the UI thread, reports true only when the server says "open";
 * syncRecommendState uses that result to bring the local setting in line through ConfigChanger.
 * updateRecommend sends the requested state, shows a toast with the outcome, and sends a local
 * broadcast when the server returns a body. A static shouldFetch flag limits fetching: it is
 * cleared when a request goes out and set again only on failure paths.
 */
package com.torbedor.iReader.setting.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSwitchModel
{

    /**
     * Shared by all instances. Once a fetch returns code 0 with a body, the flag stays false, and
     * later fetchRecommend calls return at once.
     */
    private static boolean shouldFetch = true;

    /**
     * A fresh instance is enough here, because the only state the class keeps is static.
     */
    public static void syncRecommendState() {
        new RecommendSwitchModel().fetchRecommend(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean enable) {
                // enable is unboxed for the comparison. ConfigChanger is called only when the
                // server state differs from the local one, e.g. server "open" with a local value
                // of false.
                if (enable != PluginRely.getEnableRecommend()) {
                    new ConfigChanger().enableRecommend(enable);
                }
                return null;
            }
        });
    }

    /**
     * Returns false only when no network is detected, and then sends no request. true means the
     * request was sent, not that it succeeded.
     */
    public boolean updateRecommend(final boolean status)
    {
        if (NetworkUtil.isNetworkUnavailable())
        {
            APP.showToast("网络异常，请稍后重试～");
            return false;
        }

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public void onHttpEvent(int msgType, Object t, Object... extData)
            {
                // 0: request failed, 5: response received
                switch (msgType)
                {
                    case 0:
                    {
                        APP.showToast("网络异常，请稍后重试～");
                        break;
                    }

                    case 5:
                    {
                        try
                        {
                            JSONObject json = new JSONObject(String.valueOf(t));
                            // getInt throws when code is missing or not numeric, which lands in
                            // the catch and shows the generic failure toast.
                            int code = json.getInt("code");
                            if(code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body == null) {
                                    // Without a body, the toast reflects the requested status and
                                    // no broadcast is sent.
                                    String runtext = status ? "已开启" : "已关闭";
                                    APP.showToast(runtext);
                                    return;
                                }
                                String recommendStatus = body.optString("status");
                                // Here the toast follows the status the server reports, which may
                                // differ from the requested one; anything other than "open" reads
                                // as closed.
                                String tipText = "open".equals(recommendStatus) ? "已开启" : "已关闭";
                                APP.showToast(tipText);
                                Intent intent = new Intent();
                                intent.setAction("action_user_recommend_switch_change");
                                // Receivers registered for this action learn that the switch
                                // changed; the intent goes only through LocalBroadcastManager,
                                // inside this process.
                                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                            } else {
                                String message = json.optString("msg");
                                // The server's msg is preferred; an empty one falls back to the
                                // generic failure text.
                                APP.showToast(TextUtils.isEmpty(message) ? "设置失败，请稍后重试～" : message);
                            }
                        }
                        catch (JSONException e)
                        {
                            APP.showToast("设置失败，请稍后重试～");
                        }

                        break;
                    }
                }
            }
        };

        String userName = PluginRely.getUserName();

        Map<String, String> data = new HashMap<String, String>();
        data.put("usr", userName);
        data.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(data);
        // act and status are added after addSignParam, so that call sees only usr and p2.
        data.put("act", "update");
        data.put("status", status ? "open" : "closed");
        if (PluginRely.isDebuggable())
        {
            LOG.E("sign_check", "updateRecommend - usr:" + userName);
        }

        // The sorted parameter string follows a literal "?" appended to the endpoint.
        String url = PluginRely.appendURLParam(URL.URL_MINE_RECOMMEND + "?" + Util.getSortedParamStr(data), false, false);
        PluginRely.getUrlString2(false, url, httpListener, null, false);
        return true;
    }

    public void fetchRecommend(final Function1<Boolean, Void> callback)
    {
        // Returns without a request or a callback while shouldFetch is false.
        if (!shouldFetch) return;

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public void onHttpEvent(int msgType, Object t, Object... extData)
            {
                // 0: request failed, 5: response received
                switch (msgType)
                {
                    case 0:
                    {
                        shouldFetch = true;
                        break;
                    }

                    case 5:
                    {
                        try
                        {
                            JSONObject json = new JSONObject(String.valueOf(t));

                            int code = json.getInt("code");
                            if(code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body == null) {
                                    // Every failure path resets shouldFetch so that a later call
                                    // can try again; only a reply with code 0 and a body leaves it
                                    // false.
                                    shouldFetch = true;
                                    return;
                                }
                                final String status = body.optString("status");

                                // The callback runs on the UI thread. With a null callback, a
                                // fetch changes nothing but shouldFetch.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.invoke("open".equals(status));
                                    }
                                });
                            } else {
                                shouldFetch = true;
                            }
                        }
                        catch (JSONException e)
                        {
                            if (PluginRely.isDebuggable())
                            {
                                LOG.E("", "读取个性化设置失败", e);
                            }
                            shouldFetch = true;
                        }

                        break;
                    }
                }
            }
        };

        String userName = PluginRely.getUserName();

        Map<String, String> data = new HashMap<String, String>();
        data.put("usr", userName);
        data.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(data);
        data.put("act", "get");
        if (PluginRely.isDebuggable())
        {
            LOG.E("sign_check", "fetchRecommend - usr:" + userName);
        }

        String url = PluginRely.appendURLParam(URL.URL_MINE_RECOMMEND + "?" + Util.getSortedParamStr(data), false, false);
        PluginRely.getUrlString2(false, url, httpListener, null, false);

        // The flag is cleared after the request is handed off, and the listener sets it back to
        // true on failure.
        shouldFetch = false;
    }
}
