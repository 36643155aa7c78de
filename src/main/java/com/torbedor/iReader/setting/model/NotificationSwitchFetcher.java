/*
 * Reads and writes the current user's per-type push notification switches over HTTP and reports
 * results through two small callback interfaces. fetchSwitches sends a GET with the user name and
 * sign parameters, then turns the JSON "switch" array in the response body into
 * NotificationStatusBean items for ListCallback. saveSwitches serializes a bean list with fastjson
 * and posts it as the "setting" form field, reporting only success or failure through
 * SimpleCallback. Both methods return as soon as the request is issued; the callbacks run later
 * from the HTTP listener, and either callback may be null.
 */
package com.torbedor.iReader.setting.model;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSwitchFetcher {
    public static final String TAG = "NotificationFetcher";


    /**
     * The methods below never reference these type strings; fetched beans carry whatever type
     * string the server sends.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_CHARACTER = "character";
    public static final String TYPE_REVIEW = "review";
    public static final String TYPE_READ = "read";
    public static final String TYPE_INTERACT = "interact";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_SIGN = "sign";

    /**
     * onFail covers several cases alike: network failure, a non-zero code, a missing body and
     * unparsable JSON.
     */
    public interface ListCallback {

        void onSuccess(List<NotificationStatusBean> statusList);

        void onFail();
    }

    public interface SimpleCallback {

        void onSuccess();

        void onFail();
    }

    /**
     * The result arrives asynchronously; with a null callback the request is still sent but its
     * outcome is dropped.
     */
    public void fetchSwitches(final ListCallback callback) {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object t, Object... extData) {
                // 0: request failed, 5: response received
                switch (msgType) {
                    case 0: {
                        if (callback != null)
                            callback.onFail();
                        break;
                    }
                    case 5: {
                        String result = String.valueOf(t);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt yields 0 when "code" is absent or not numeric, so a response
                            // without a code counts as success here.
                            if (jsonObject.optInt("code") == 0) {
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body == null) {
                                    if (callback != null)
                                        callback.onFail();
                                    return;
                                }
                                JSONArray switches = body.optJSONArray("switch");
                                List<NotificationStatusBean> list = new ArrayList<>();
                                // A missing or empty "switch" array still reaches onSuccess, with
                                // an empty list. Example: [{"type":"read","status":1}, 5] yields
                                // one bean, because the number 5 is not a JSONObject and is
                                // skipped.
                                if (switches != null && switches.length() > 0) {
                                    for (int i = 0; i < switches.length(); i++) {
                                        Object object = switches.get(i);
                                        if (object instanceof JSONObject) {
                                            JSONObject stateObj = (JSONObject) object;
                                            // Missing keys become an empty type and a status of 0
                                            // through the opt accessors.
                                            NotificationStatusBean stateBean = new NotificationStatusBean(stateObj.optString("type"), stateObj.optInt("status"));
                                            list.add(stateBean);
                                        }
                                    }
                                }
                                if (PluginRely.isDebuggable())
                                    LOG.I(TAG, "获取状态返回：" + list.toString());
                                if (callback != null)
                                    callback.onSuccess(list);
                            } else {
                                if (callback != null)
                                    callback.onFail();
                            }
                        } catch (Exception e) {
                            // Any exception in this try ends in onFail, including one thrown from
                            // the callback's own onSuccess, in which case both callbacks run.
                            e.printStackTrace();
                            if (callback != null)
                                callback.onFail();
                        }
                        break;
                    }
                }
            }
        };


        Map<String, String> map = new HashMap<>();
        String userName = PluginRely.getUserName();
        map.put("usr", userName);
        PluginRely.addSignParam(map);
        // The query string is built from usr plus whatever addSignParam put into the map, and the
        // result is then passed through appendURLParam.
        String url = PluginRely.appendURLParam(URL.URL_GET_PUSH_SWITCH + UrlParamUtil.buildParamStr(map, "usr"));
        PluginRely.getUrlString(false, url, httpListener, null);
    }

    /**
     * Unlike fetchSwitches, success here depends only on the response code; the response body is
     * never read.
     */
    public void saveSwitches(List<NotificationStatusBean> list, final SimpleCallback callback) {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object t, Object... extData) {
                // 0: request failed, 5: response received
                switch (msgType) {
                    case 0: {
                        if (callback != null)
                            callback.onFail();
                        break;
                    }
                    case 5: {
                        String result = String.valueOf(t);
                        if (PluginRely.isDebuggable())
                            LOG.I(TAG, "请求返回：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                if (callback != null)
                                    callback.onSuccess();
                            } else {
                                if (callback != null)
                                    callback.onFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onFail();
                        }
                        break;
                    }
                }
            }
        };


        Map<String, String> map = new HashMap<>();
        String userName = PluginRely.getUserName();
        map.put("usr", userName);
        PluginRely.addSignParam(map);
        String url = PluginRely.appendURLParam(URL.URL_SET_PUSH_SWITCH + UrlParamUtil.buildParamStr(map, "usr"));
        // fastjson turns the bean list into a JSON array string. It is posted as the value of the
        // setting form field, e.g. setting=[{...}], with no URL-encoding applied here.
        String postList = JSON.toJSON(list).toString();
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "list = " + list.toString());
            LOG.I(TAG, "postData = " + postList);
        }
        String postData = "setting=" + postList;
        try {
            // A RuntimeException thrown while sending is printed and not rethrown.
            PluginRely.postUrlString(false, url, httpListener, null, postData);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
