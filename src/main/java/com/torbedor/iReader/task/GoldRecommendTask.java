/*
 * Holds one recommended-book reward task and claims its reward from the server. claimReward shows
 * a cancellable progress dialog, builds a signed request from the task, the book and the user, and
 * sends it. The listener hides the dialog and shows a toast on failure. On response code 0 it
 * marks the task claimed and calls the callback on the UI thread.
 */
package com.torbedor.iReader.task;

import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldRecommendTask {
    public int taskId;
    public String taskKey;
    public String bookId;
    public String bookName;
    public int position;
    public boolean claimed;
    public String source;
    public int rewardType;
    public int status;
    /**
     * Kept so that cancelling the progress dialog can cancel the request in flight. Each claim
     * replaces it.
     */
    private PluginRely.HttpChannelContainer httpContainer;

    public void claimReward(final ClaimCallback callback) {
        // Returns at once after a successful claim. A failed claim leaves claimed false, so the
        // call can be repeated.
        if (claimed) {
            return;
        }
        PluginRely.showProgressDialog("领取中...", new PluginRely.IPluginOnDialogEventListener() {
            @Override
            public void onCancel(Object obj) {
                if (httpContainer != null) {
                    httpContainer.cancel();
                }
            }
        });
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("taskId", String.valueOf(taskId));
        paramsMap.put("bookId", bookId);
        paramsMap.put("usr", Account.getInstance().getUserName());
        // type is put in after addHashSignature runs, so it is not in the map at signing time.
        BaseAccountHandler.addHashSignature(paramsMap);
        paramsMap.put("type", String.valueOf(rewardType));
        String url = PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlParamUtil.buildParamStr(paramsMap, "usr"));
        url = PluginRely.appendURLParam(url);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    // Event 0 is handled as a network failure and event 5 as the response body.
                    // Other events are ignored and leave the dialog showing.
                    case 0:
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast("领取失败，网络错误");
                        break;
                    case 5:
                        PluginRely.hideProgressDialog();
                        String json = String.valueOf(msg);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing code reads as -1 and, like any non-zero code, shows the
                            // server's msg text.
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                PluginRely.showToast(jsonObject.optString("msg"));
                            } else {
                                claimed = true;
                                notifyCallbackOnUiThread(callback);
                            }
                        } catch (JSONException e) {
                            PluginRely.showToast("领取失败，网络错误");
                        }
                        break;
                }
            }
        };
        httpContainer = PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Runs the callback through PluginRely.runOnUiThread, passing this task; a null callback is
     * skipped.
     */
    private void notifyCallbackOnUiThread(final ClaimCallback callback) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onClaimed(GoldRecommendTask.this);
                }
            }
        });
    }

    public interface ClaimCallback {
        void onClaimed(GoldRecommendTask recommendTask);
    }
}
