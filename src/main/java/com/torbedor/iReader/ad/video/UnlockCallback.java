/*
 * Turns the HTTP result of a chapter-unlock request into one RewardCallback outcome on the UI
 * thread. VideoUnlock.unlock creates one instance per request, carrying the requested count. A
 * response whose JSON code is 0 leads to onSuccess with that count via UnlockSuccessTask, and
 * every other handled outcome leads to onFail.
 */
package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONObject;

class UnlockCallback implements HttpTaskListener {

    /**
     * May be null; each dispatch below checks it before calling.
     */
    final VideoUnlock.RewardCallback rewardCallback;
    /**
     * Echoed back to onSuccess unchanged; the server response does not supply it.
     */
    final int rewardNum;

    UnlockCallback(VideoUnlock.RewardCallback callback, int num) {
        rewardCallback = callback;
        rewardNum = num;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int eventType, Object object) {
        // Only event types 5 and 0 are handled; any other type returns without invoking the
        // callback.
        switch (eventType) {
            // 请求完成，返回数据
            case 5:
                String jsonStr = (String) object;
                VideoUnlock.logUnlock("解锁章节返回数据:" + (StringUtil.isEmpty(jsonStr) ? "null" : jsonStr));
                if (!StringUtil.isEmpty(jsonStr)) {
                    try {
                        JSONObject dataJson = new JSONObject(jsonStr);
                        // optInt yields 0 when the key is missing or not numeric, so a JSON object
                        // without code is treated as success.
                        int code = dataJson.optInt("code");
                        String msg = dataJson.optString("msg");
                        if (code == 0) {
                            PluginRely.runOnUiThread(new UnlockSuccessTask(this));
                        } else {
                            // code and msg are captured from the parsed body, so onFail reports
                            // the server's own values.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rewardCallback != null) {
                                        rewardCallback.onFail(code, msg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Malformed JSON ends up as onFail(-1, ""), the same as an empty body or a
                        // failed request.
                        LOG.e(e);
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rewardCallback != null) {
                                    rewardCallback.onFail(-1, "");
                                }
                            }
                        });
                    }
                } else {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rewardCallback != null) {
                                rewardCallback.onFail(-1, "");
                            }
                        }
                    });
                }
                break;

            // 请求失败
            case 0:
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardCallback != null) {
                            rewardCallback.onFail(-1, "");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
