/*
 * Tells the server that the user joined a summer task, identified by activity id, task id and task
 * type. reportTask returns early when any argument is empty or the network is unavailable;
 * otherwise it builds a signed request and sends it. A response with code 0 clears the saved task
 * info through ShelfDataManager.saveTaskInfo, and any other outcome leaves that info unchanged.
 * Log lines are written only when the build is debuggable.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerTaskReporter {
    public final String TAG = "SummerTask_Report";


    public void reportTask(String actId, String id, String taskType) {
        if (TextUtils.isEmpty(actId) || TextUtils.isEmpty(id) || TextUtils.isEmpty(taskType)) {
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "触发上报加入暑期任务---没有未上传的任务id");
            }
            return;
        }
        if (NetworkUtil.isNetworkUnavailable()) {
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "触发上报加入暑期任务---网络不可用");
            }
            return;
        }

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    // Failure is only logged, and the saved task info stays unchanged.
                    case 0:
                        if (PluginRely.isDebuggable()) {
                            LOG.E(TAG, "上报加入暑期任务结果--失败");
                        }
                        break;
                    case 5:
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(msg));
                            if (PluginRely.isDebuggable()) {
                                LOG.E(TAG, "上报加入暑期任务结果：" + jsonObject.toString());
                            }
                            // getInt throws when code is absent or not a number, and that
                            // JSONException is swallowed, so the saved info is kept.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ShelfDataManager.saveTaskInfo("");
                            }
                        } catch (JSONException e) {

                        }
                        break;
                }
            }
        };

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        paramsMap.put("act_id", actId);
        paramsMap.put("id", id);
        paramsMap.put("task_type", taskType);
        String url = PluginRely.appendURLParam(URL.URL_RECEIVE_SUMMER_TASK);
        // Signing is called on the map before the map is encoded and appended, with the base URL
        // already extended by appendURLParam.
        BaseAccountHandler.signUrlParams(url, paramsMap);
        // The parameters are joined with "&", which expects the URL to already carry a query
        // string.
        url = url + "&" + Util.getUrledParamStr(paramsMap, "usr");
        if (PluginRely.isDebuggable()) {
            LOG.E(TAG, "触发上报加入暑期任务: " + url);
        }
        PluginRely.getUrlString(false, url, httpListener, null);
    }

}
