/*
 * Fetches the user's thirty-day task information from the server and hands it to a callback as a
 * ThirtyTaskData. fetch builds a signed request URL, and the HTTP listener parses the reply. For
 * an invitation-based task it stores the deadline in SPHelperTemp and may clear the welfare-tab
 * tip. Results go through notifyResult, which posts the callback to the application instead of
 * calling it inline. The requesting flag lets only one request per instance be in flight.
 */
package com.torbedor.iReader.read.task;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.EventStatistics;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取三十日任务信息
 */
public class UserThirtyTaskFetcher {

    public static final String TAG = "UserThirtyTask_Fetcher";
    private static final String SP_KEY_IMPROVEACTIVEUSR_TASK_DEADLINE_TIME = "sp_key_improveactiveusr_task_deadline_time";
    /**
     * Stays true until the listener gets event 5 or 0. fetch calls made before then return without
     * ever calling their callback.
     */
    private boolean requesting;

    private void notifyResult(final boolean isSuccess, final ThirtyTaskData data, final ThirtyTaskCallback callback) {
        // With a null callback nothing is posted. Otherwise the result arrives later, through the
        // application's post, not during the listener call.
        if (callback != null) {
            IreaderApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(isSuccess, data);
                    }
                }
            });
        }
    }

    public void fetch(String datasource, final ThirtyTaskCallback callback) {
        if (requesting) {
            return;
        }
        requesting = true;
        Map<String, String> signedParams = new HashMap<>();
        signedParams.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(signedParams);
        // The signed map goes into the query string; "usr" is passed to buildParams, and the
        // source and common parameters are appended after it.
        String params = UrlParamUtil.buildParams(signedParams, "usr");
        String url = URL.URL_THIRTY_GIFT_INFO;
        url += params;
        url += "&source=" + datasource;
        url = PluginRely.appendURLParam(url);
        final String finalURL = url;
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... params) {
                switch (event) {
                    case 5:// 请求结束
                        // Cleared before parsing, so every outcome below allows the next fetch.
                        requesting = false;
                        // A null obj becomes the text "null", which fails to parse and so leads to
                        // the failure path.
                        String resultDataString = String.valueOf(obj);
                        try {
                            JSONObject jo = new JSONObject(resultDataString);
                            // A missing code reads as -1 and is treated as failure.
                            int code = jo.optInt("code", -1);
                            String msg = jo.optString("msg");
                            if (code == 0) {
                                JSONObject body = jo.optJSONObject("body");
                                if (body != null) {
                                    ThirtyTaskData data = new ThirtyTaskData();
                                    data.amount = (float) body.optDouble("amount");
                                    data.monthAmount = (float) body.optDouble("monthAmount");
                                    data.url = body.optString("url");
                                    data.status = body.optInt("status");
                                    data.chapterEndShowLimit = body.optInt("chapterEndShowLimit");
                                    data.days = body.optInt("days");
                                    data.showType = body.optInt("showType");
                                    data.withdrawType = body.optInt("withdrawType");
                                    data.chapterEndDayReadTime = body.optInt("chapterEndDayReadTime");
                                    data.taskType = body.optInt("signType");
                                    data.formatAmount = body.optString("formatAmount");

                                    // 判断是否是拉活用户(signType=1)
                                    boolean isFromInvitation = data.taskType == 1;

                                    // Deadline handling applies only to signType 1 tasks for which
                                    // isNotSpecialTask returns false.
                                    if (isFromInvitation && !data.isNotSpecialTask()) {
                                        // 保存拉活任务的有效期时间戳
                                        long deadlineTimestamp = body.optLong("deadline_time");
                                        long currentTs = PluginRely.getServerTimeOrPhoneTime();
                                        LOG.D(TAG, "服务端返回拉活任务有效期时间戳:" + deadlineTimestamp + ": " + DATE.getDateYMDHMS(deadlineTimestamp)
                                                + "\n 当前时间是：" + DATE.getDateYMDHMS(currentTs));
                                        // 检查是否还在有效期内
                                        boolean isValid = deadlineTimestamp > currentTs;
                                        if (isValid) {
                                            SPHelperTemp.getInstance().setLong(SP_KEY_IMPROVEACTIVEUSR_TASK_DEADLINE_TIME, deadlineTimestamp);
                                            // A days value of 0 or 1 is treated as the first day
                                            // of the task.
                                            if (data.days <= 1) {
                                                // 拉活用户且任务首日，清空本地福利tab提示缓存
                                                LOG.D(TAG, "拉活任务首日，清空本地的福利tab提示");
                                                MainTabConfig.clearWelfareTabTip();
                                            }
                                        }
                                    }

                                    notifyResult(true, data, callback);

                                    // This break leaves the switch, so the failure notice below
                                    // runs only when code is non-zero, body is missing, or parsing
                                    // throws JSONException.
                                    break;
                                }
                            }
                        } catch (JSONException ignored) {

                        }
                        notifyResult(false, null, callback);

                        break;

                    case 0: // 错误返回
                        requesting = false;
                        notifyResult(false, null, callback);

                        // Logs the failure together with the full request URL and the raw error
                        // object, after the callback has been posted.
                        EventStatistics.onEvent(
                                "EVENT_ON_ERROR",
                                "task_new_usr_thirtydays",
                                finalURL,
                                null,
                                String.valueOf(obj));
                        break;

                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * 三十日任务的请求回调
     */
    public interface ThirtyTaskCallback {
        /**
         * data is null whenever success is false.
         */
        void onResult(boolean success, ThirtyTaskData data);
    }
}
