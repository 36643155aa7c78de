/*
 * Sends two requests for the floating task: queryFloatTaskStatus fetches a TaskGroup by type, and
 * pushGoldReward posts that group's finished reward ids to claim a reward. A failure event or a
 * response event each ends in one listener call, which the four notify helpers wrap in a Runnable
 * for PluginRely.runOnUiThread. The fetcher keeps no state between calls. The group returned by
 * the first call supplies the type, incrId and finished ids that the second one sends.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 浮窗任务请求
 */
public class FloatTaskFetcher {

    public interface FloatTaskListener {
        void onSuccess(@NonNull FloatTaskConfig.TaskGroup group);

        void onFail();
    }

    public interface GoldResultListener {
        void onSuccess(int goldCoins, int prestigeNum, int noAdTime, String cash, boolean isCash);

        void onFail(int errCode, String errMsg);
    }

    /**
     * The null check runs inside the Runnable when it executes, so callers may pass a null
     * listener without guarding it.
     */
    private void notifyFloatFail(FloatTaskListener listener) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    private void notifyFloatSuccess(FloatTaskListener listener, @NonNull FloatTaskConfig.TaskGroup group) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(group);
                }
            }
        });
    }

    private void notifyGoldSuccess(GoldResultListener listener, int goldCoins, int prestigeNum, int noAdTime, String cash, boolean isCash) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(goldCoins, prestigeNum, noAdTime, cash, isCash);
                }
            }
        });
    }

    private void notifyGoldFail(GoldResultListener listener, int errCode, String errMsg) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Only code 0 with a body that fastjson maps to a non-null TaskGroup reports onSuccess; a
     * failure event, a non-zero or missing code, a null result or any parse exception reports
     * onFail.
     */
    public void queryFloatTaskStatus(int type, FloatTaskListener listener) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object data) {
                // Event codes other than 0 and 5 fall through, so they produce no callback.
                switch (msgId) {
                    case 0: // 请求失败
                        notifyFloatFail(listener);
                        break;
                    case 5: // 收到响应
                        try {
                            String response = String.valueOf(data);
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing code defaults to -1, so a response without one is treated
                            // as a failure.
                            int code = jsonObj.optInt("code", -1);
                            if (code == 0) {
                                // optString turns an object body back into JSON text for fastjson
                                // to map onto TaskGroup; a null result is reported as failure
                                // below.
                                FloatTaskConfig.TaskGroup group = JSON.parseObject(jsonObj.optString("body"), FloatTaskConfig.TaskGroup.class);
                                if (group != null) {
                                    notifyFloatSuccess(listener, group);
                                } else {
                                    notifyFloatFail(listener);
                                }
                            } else {
                                notifyFloatFail(listener);
                            }
                        } catch (Exception e) {
                            notifyFloatFail(listener);
                        }
                        break;
                }
            }
        });
        // Parameters are gathered in a map so that buildUrlParams can build the query string,
        // which is appended after the base URL.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramsMap);
        paramsMap.put("type", String.valueOf(type));

        StringBuffer stringBuilder = new StringBuffer(URL.URL_QUERY_FLOAT_TASK_STATUS);
        String sortedUrlParams = UrlParamUtil.buildUrlParams(paramsMap, "usr");
        stringBuilder.append(sortedUrlParams);
        String reqUrl = PluginRely.appendURLParam(stringBuilder.toString());
        // The request starts only after the listener is set, so no event can arrive before a
        // listener is attached.
        httpChannel.getUrlString(reqUrl);
    }

    /**
     * group must be non-null, since its type is read first; the listener may be null.
     */
    public void pushGoldReward(FloatTaskConfig.TaskGroup group, final GoldResultListener listener) {
        Map<String, String> tNewMap = new HashMap<>();
        tNewMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(tNewMap);
        tNewMap.put("type", String.valueOf(group.type));

        // The box id is sent only when getBoxIdLimited returns a non-empty value.
        String boxId = ShumeiBoxIdManager.getBoxIdLimited();
        if (!TextUtils.isEmpty(boxId)) {
            tNewMap.put("smboxid", boxId);
        }

        StringBuffer buffer = new StringBuffer(URL.URL_GOLD_PUSH);
        String sortedUrlParams = UrlParamUtil.buildUrlParams(tNewMap, "usr");
        buffer.append(sortedUrlParams);
        String reqUrl = PluginRely.appendURLParamAndBoxId(buffer.toString());
        try {
            // The POST body is form-style text: data= followed by a JSON object holding incrId and
            // configIds, the comma-joined ids from getFinishedIds, for example
            // {"incrId":12,"configIds":"3,7"}.
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("incrId", group.incrId);
            jsonParam.put("configIds", group.getFinishedIds());
            PluginRely.postUrlString(false, PluginRely.appendURLParam(reqUrl), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int what, Object obj, Object... args) {
                    switch (what) {
                        case 0: // 请求失败
                            // A transport failure reports errCode -1 with a fixed message instead
                            // of a server code.
                            notifyGoldFail(listener, -1, "网络异常，稍后重试");
                            break;
                        case 5: // 收到响应
                            try {
                                JSONObject jsonObj = new JSONObject(String.valueOf(obj));
                                // A missing code defaults to -1 and takes the error branch, which
                                // passes the server's msg, or an empty string when msg is absent.
                                int code = jsonObj.optInt("code", -1);
                                if (code == 0) {
                                    JSONObject body = jsonObj.optJSONObject("body");
                                    // If body is missing, optJSONObject returns null and this call
                                    // throws; the catch below then reports errCode -1.
                                    boolean isCash = body.optInt("isCash") == 1;
                                    // A code-0 response must still carry coin or cash, and with
                                    // neither it fails with code 0; fields read next default to 0
                                    // or an empty string when absent, so a cash-only reward yields
                                    // 0 coins.
                                    if (!body.has("coin") && !body.has("cash")) {
                                        notifyGoldFail(listener, code, "服务异常，稍后重试");
                                    } else {
                                        notifyGoldSuccess(listener, body.optInt("coin"), body.optInt("prestigeNum"), body.optInt("noAdTime"), body.optString("cash"), isCash);
                                    }
                                } else {
                                    // Non-zero codes pass the server's code and msg to the
                                    // listener unchanged.
                                    notifyGoldFail(listener, code, jsonObj.optString("msg"));
                                }
                            } catch (Exception e) {
                                notifyGoldFail(listener, -1, "服务异常，稍后重试");
                            }
                            break;
                    }
                }
            }, null, "data=" + jsonParam.toString());
        } catch (Exception e) {
        }
    }

}
