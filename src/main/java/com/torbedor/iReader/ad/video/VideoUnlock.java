/*
 * Sends the chapter-unlock and reward-click requests over HttpChannel and logs them. Both build a
 * parameter map with the account user name and sign parameters, then append it sorted to a fixed
 * URL. PluginRely adds its own parameters before the URL is requested with getUrlString. unlock
 * delivers its outcome through UnlockCallback to a RewardCallback, while reportReward only shows a
 * toast.
 */
package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUnlock {
    /**
     * When the network type is -1 it returns before any request, so the callback is never invoked
     * in that case. rewardType is fixed at 1, and num is sent as rewardNum.
     */
    public static void unlock(String bookId, int num, final String chapterId, RewardCallback callback) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            return;
        }
        Map<String, String> extraParamMap = new HashMap<>();
        String userName = Account.getInstance().getUserName();
        extraParamMap.put("usr", userName);
        PluginRely.addSignParam(extraParamMap);
        extraParamMap.put("rewardType", String.valueOf(1));
        extraParamMap.put("id", bookId);
        extraParamMap.put("rewardNum", String.valueOf(num));
        extraParamMap.put("rewardPosition",chapterId);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new UnlockCallback(callback, num));

        // The full map, including the sign entries, is passed to getSortedParamStr to form the
        // URL's parameter part.
        String url = URL.URL_VIDEO_UNLOCK + Util.getSortedParamStr(extraParamMap);
        url = PluginRely.appendURLParam(url);
        log("解锁章节url:" + url);
        channel.getUrlString(url);
    }

    /**
     * Instance method, unlike unlock; it also skips silently when the network type is -1. Only
     * event type 5 is handled: code 0 shows a success toast, any other code shows the server msg,
     * and parse errors are only logged.
     */
    public void reportReward(int rewardType, String id, String rewardPosition){
        if (PluginRely.getNetTypeImmediately() == -1) {
            return;
        }
        Map<String, String> extraParamMap = new HashMap<>();
        String userName = Account.getInstance().getUserName();
        extraParamMap.put("usr", userName);
        PluginRely.addSignParam(extraParamMap);
        extraParamMap.put("rewardType", "" + rewardType);
        extraParamMap.put("rewardNum", id);
        extraParamMap.put("rewardPosition",rewardPosition);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object object) {
                switch (eventType) {
                    // 请求完成，返回数据
                    case 5: {
                        String jsonStr = (String) object;
                        LOG.I("GZGZ_VIDEO", "激励视频点击奖励上报返回数据:" + (StringUtil.isEmpty(jsonStr) ? "null" : jsonStr));
                        if (!StringUtil.isEmpty(jsonStr)) {
                            try {
                                JSONObject dataJson = new JSONObject(jsonStr);
                                int code = dataJson.optInt("code");
                                String msg = dataJson.optString("msg");
                                if (code == 0) {
                                    PluginRely.zyShowToast("奖励成功,多解锁" + id +"章");
                                } else {
                                    PluginRely.zyShowToast(msg);
                                }
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                        }
                        break;
                    }
                }
            }
        });
        String url = URL.URL_VIDEO_CLICK + Util.getSortedParamStr(extraParamMap);
        url = PluginRely.appendURLParam(url);
        LOG.I("GZGZ_VIDEO", "激励视频点击奖励上报url=" + url);
        channel.getUrlString(url);
    }

    /**
     * Receives the unlock outcome on the UI thread. onSuccess gets the requested count; onFail
     * gets the server code and msg, or -1 and an empty message when no usable body arrived.
     */
    public interface RewardCallback {

        void onSuccess(int num);

        void onFail(int code, String msg);
    }

    /**
     * Package-private entry so UnlockCallback writes to the same unlock_more log tag as unlock.
     */
    static void logUnlock(String msg) {
        log(msg);
    }

    private static void log(String msg) {
        LOG.I("unlock_more", msg);
    }
}
