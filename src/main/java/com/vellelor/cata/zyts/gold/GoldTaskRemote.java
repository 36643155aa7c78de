/*
 * Sends gold-task HTTP requests through PluginRely: fetching the task config, uploading a finished
 * task with its coin amount, reading a task's last draw time and querying task status. Each method
 * signs a parameter map for the current user, turns it into a query with UrlParamUtil and appends
 * the shared URL and box-id parameters. Except for queryTaskStatus, which hands the caller's
 * listener straight through, each maps the listener's event 0 to a network failure and event 5 to
 * a result. fetchConfig and fetchDrawTime each keep a busy flag, so a second call while one is
 * running returns without a request or a callback.
 */
package com.vellelor.cata.zyts.gold;

import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币任务远程访问
 */
public class GoldTaskRemote {
    /**
     * Delivers the raw response text. Within this class, only ERROR_NETWORK is ever passed to
     * onFail.
     */
    interface RequestCallback {
        int ERROR_GENERAL = -1;
        int ERROR_NETWORK = -2;
        int ERROR_INVALID = -3;

        void onFail(int errorCode, String desc);

        void onSuccess(String data);
    }

    /**
     * Each flag is set when its request starts and cleared only when the listener reports event 0
     * or event 5.
     */
    private boolean configFetching;
    private boolean drawTimeFetching;

    public GoldTaskRemote() {
    }

    public interface DrawTimeCallback {
        int ERROR_GENERAL = -1;
        int ERROR_NETWORK = -2;
        int ERROR_INVALID = -3;

        void onFail(int errorCode, String desc);

        void onDrawTime(long ms);
    }

    public static final int TYPE_IDLE = 0;
    /**
     * Sent as the type parameter by queryTaskStatus.
     */
    public static final int TYPE_ACTIVE = 1;

    /**
     * subType goes into the query string. The task's group id, as incrId, and the coin amount go
     * into a JSON object posted as the form field data.
     */
    public void uploadTask(GoldTasknd task, int coin, int subType, final RequestCallback callback) {
        String userName = Account.getInstance().getUserName();
        Map<String, String> params = new HashMap<>();
        params.put("usr", userName);
        PluginRely.addSignParam(params);
        params.put("type", String.valueOf(task.getType()));
        params.put("subType", String.valueOf(subType));
        try {
            JSONObject json = new JSONObject();
            json.put("incrId", task.getGroupId());
            json.put("coin", coin);
            // The box id joins the query only when it is non-empty, and it is added after
            // addSignParam has run.
            String boxId = ShumeiBoxIdManager.getBoxIdLimited();
            if (!TextUtils.isEmpty(boxId)) {
                params.put("smboxid" , boxId);
            }
            String urlParam = UrlParamUtil.buildQuery(params, "usr");
            String url = URL.URL_GOLD_PUSH + urlParam;
            url = PluginRely.appendURLParamAndBoxId(url);
            LOG.I("Gold2", "uploadurl=" + URL.appendURLParam(url) + "&data=" + json.toString());
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int events, Object data, Object... params) {
                    // 0 为请求失败，5 为请求成功
                    if (events == 0) {
                        if (callback != null)
                            callback.onFail(RequestCallback.ERROR_NETWORK, "网络错误");
                    } else if (events == 5) {
                        // The response text reaches onSuccess only when a callback exists. Events
                        // other than 0 and 5 produce no callback at all.
                        if (callback != null) {
                            callback.onSuccess((String) data);
                            LOG.I("Gold2", "upload result:" + data);

                            return;
                        }

                    }

                }
            }, null, "data=" + json.toString());
        } catch (Exception e) {
            // A failure while building the JSON or the request is only logged, and the callback
            // never hears of it.
            LOG.e(e);
        }
    }

    /**
     * A null task, or a draw-time fetch already running, returns with no callback. Unlike
     * uploadTask and fetchConfig, this request is signed with server time.
     */
    public void fetchDrawTime(GoldTasknd task, final DrawTimeCallback callback) {
        if (drawTimeFetching || null == task) {
            return;
        }
        drawTimeFetching = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        BaseAccountHandler.addSignatureWithServerTime(params);
        String fullUrl = URL.URL_GOLD_STATUS + UrlParamUtil.buildQuery(params, "usr");

        // type and taskId, the task's group id, are appended as raw text after the signed query
        // rather than placed in the signed map.
        String url = PluginRely.appendURLParamAndBoxId(fullUrl) + "&type=" + task.getType() + "&taskId=" + task.getGroupId();
        LOG.I("time_stamp_Gold2", "getDrawTime：fetchurl = " + url);
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int events, Object data, Object... params) {
                if (events == 0) {
                    LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: error");
                    drawTimeFetching = false;
                    if (callback != null) {
                        callback.onFail(DrawTimeCallback.ERROR_NETWORK, "网络错误");
                    }
                } else if (events == 5) {
                    LOG.I("time_stamp_Gold2", "getDrawTime：onHttpEvent: " + data.toString());
                    drawTimeFetching = false;
                    String result = (String) data;
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("code") == 0) {
                            JSONObject body = json.optJSONObject("body");
                            // onDrawTime fires only for a code-0 reply whose body holds drawTime.
                            // Any other reply, including one that fails to parse, ends with no
                            // callback.
                            if (body != null && body.has("drawTime")) {
                                if (callback != null) {
                                    long ms = body.optLong("drawTime");
                                    callback.onDrawTime(ms);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, null);

    }

    /**
     * Ignored while a config request is running. Network errors reach the callback as
     * ERROR_NETWORK.
     */
    public void fetchConfig(String type, Bundle bundle, final RequestCallback callback) {
        if (configFetching) {
            return;
        }
        configFetching = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String fullUrl = URL.URL_GOLD_CONFIG + UrlParamUtil.buildQuery(params, "usr");
        String url = PluginRely.appendURLParamAndBoxId(fullUrl);

        // The type string is appended outside the map given to addSignParam.
        url += "&type=" + type;
        LOG.I("Gold2", "fetchurl=" + PluginRely.appendURLParamAndBoxId(url));
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int events, Object data, Object... params) {
                if (events == 0) {
                    configFetching = false;
                    if (callback != null) {
                        callback.onFail(RequestCallback.ERROR_NETWORK, "网络错误");
                    }
                } else if (events == 5) {
                    if (callback != null) {
                        callback.onSuccess((String) data);
                    }
                    // The flag is cleared only after onSuccess returns, so a fetchConfig call made
                    // from inside onSuccess is ignored.
                    configFetching = false;
                }
            }
        }, null);
    }

    /**
     * Has no busy flag and does no parsing: the caller's listener receives the raw HTTP events.
     * The type is fixed to TYPE_ACTIVE, and taskId comes from the task's getInCrId.
     */
    public void queryTaskStatus(ReadGoldTask task, PluginRely.IPluginHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        BaseAccountHandler.addSignatureWithServerTime(params);
        String appendString = URL.URL_GOLD_STATUS + UrlParamUtil.buildQuery(params, "usr");
        appendString = PluginRely.appendURLParamAndBoxId(appendString);
        appendString += "&type=" + TYPE_ACTIVE + "&taskId=" + task.getInCrId();
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(appendString), listener, null);
    }
}
