/*
 * Sends the three red-packet task calls: report a click, claim the reward, and query the reward
 * status. Each public method first checks the network type and fails at once on -1. Otherwise it
 * builds a raw parameter map with usr, id, position and a sign, and sends it through
 * PluginRely.getUrlString. Its listener turns event 5 responses into callbacks. Status queries
 * share two static fields: isRequesting blocks overlapping queries, and rewardInfo keeps the last
 * num and time received. getInstance creates the single instance lazily.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝红包任务
 */

public class VideoRewardManager {
    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static VideoRewardManager instance;
    /**
     * Static, so it is shared by every caller of queryRewardStatus. It is set before the network
     * check and cleared on the no-network return and on events 0 and 5. Any other event leaves it
     * set and blocks later queries.
     */
    private static boolean isRequesting;

    /**
     * Public and static. It is created once on the first successful status response and then
     * updated in place, so any code holding this reference sees later num and time values.
     */
    public static AlipayRedPacketStatus rewardInfo;
    private static final String LOG_TAG = "AlipayPacketReportFetch";

    public interface VideoStatusListener {
        void onStatus(AlipayRedPacketStatus rewardInfo);

        void onError(int code, String msg);
    }

    /**
     * Check-then-create without locking; the instance itself holds no state.
     */
    public static VideoRewardManager getInstance() {
        if (instance == null) {
            instance = new VideoRewardManager();
        }
        return instance;
    }

    public interface RewardCallback {
        void onLoadSuccess();

        void onError(int code, String msg);
    }

    /**
     * 上报红包点击
     *
     * @param id
     * @param position
     * @param callback
     */
    public void reportReward(final String id, final String position, final RewardCallback callback) {
        // A type of -1 is treated as no network. The error is delivered synchronously on the
        // caller's thread, and no request is built.
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onError(-1, "网络不可用，上报失败");
            }
            return;
        }
        //请求参数
        Map map = new HashMap();
        String username = Account.getInstance().getUserName();
        map.put("usr", username);
        // Here the sign is added before id and position. The other two methods add it after them.
        PluginRely.addSignParam(map);//"sign"
        map.put("id", id); //活动ID
        map.put("position", position); //位置
        //上报服务
        String pointURL = PluginRely.appendURLParamAndBoxId(URL.URL_REWARD_VIDEO_REPORT + Util.getSortedParamStr(map));
        PluginRely.IPluginHttpListener pointHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int nEventId, Object msg, Object... pamamsObjects) {
                switch (nEventId) {
                    case 0: //网络请求异常
                        if (callback != null) {
                            // A null message becomes an empty string, so onError never receives a
                            // null message from this path.
                            callback.onError(-1, msg != null ? String.valueOf(msg) : "");
                        }
                        break;
                    case 5://成功结果返回,包括成功和失败字段 注意和其他活动的区别
                        String result = String.valueOf(msg);
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "上报返回：" + result);
                        }
                        // An empty result sends no callback at all.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt defaults to 0, so a response with no code field counts as
                                // success here. ReadTaskRequest instead defaults to -1.
                                int code = jsonObject.optInt("code");
                                if (code == 0) {//code=0成功
                                    if (callback != null) {
                                        callback.onLoadSuccess();
                                    }
                                } else {
                                    //错误信息
                                    String errorMsg = jsonObject.optString("msg");
                                    if (callback != null) {
                                        callback.onError(code, errorMsg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(true, false, pointURL, pointHttpListener, null);
    }


    /**
     * 领取红包
     * id	红包ID，必传
     * position	位置，必传
     * itemId 多个，默认为0，必传
     * smboxid 盒子id，参考 {@link com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager}
     *
     * @param id
     * @param position
     * @param callback
     */
    public void withdrawReward(String id, String position, final RewardCallback callback) {
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onError(-1, "网络不可用，上报失败");
            }
            return;
        }
        //请求参数
        Map map = new HashMap();
        String username = Account.getInstance().getUserName();
        map.put("usr", username);
        map.put("id", id); //活动ID
        map.put("position", position); //位置
        // itemId is always sent as "0".
        map.put("itemId", "0");
        PluginRely.addSignParam(map);//"sign"
        String boxId = ShumeiBoxIdManager.getBoxIdLimited();
        // smboxid is added only when a box id is available. Without one, the request is sent with
        // the other fields only.
        if (!TextUtils.isEmpty(boxId)) {
            map.put("smboxid", boxId);
        }
        //领取服务
        String withdrawURL = PluginRely.appendURLParam(URL.VIDEO_WITHDRAWAL + Util.getSortedParamStr(map));
        PluginRely.IPluginHttpListener withdrawHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int nEventId, Object msg, Object... pamamsObjects) {
                switch (nEventId) {
                    case 0: //网络请求异常
                        if (callback != null) {
                            callback.onError(-1, msg != null ? String.valueOf(msg) : "");
                        }
                        break;
                    case 5://成功结果返回,包括成功和失败字段 注意和其他活动的区别
                        String result = String.valueOf(msg);
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "领取返回：" + result);
                        }
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 0) {//code=0成功
                                    if (callback != null) {
                                        callback.onLoadSuccess();
                                    }
                                } else {
                                    //错误信息
                                    String errorMsg = jsonObject.optString("msg");
                                    if (callback != null) {
                                        callback.onError(code, errorMsg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, withdrawURL, withdrawHttpListener, null);
    }


    /**
     * 查询红包状态
     * id	红包ID，必传
     * position	位置，必传
     *
     * @param id
     * @param position
     * @param callback
     */

    public void queryRewardStatus(final String id, final String position, final VideoStatusListener callback) {
        // A call made while a query is in flight returns silently. That caller gets no callback at
        // all.
        if (isRequesting) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "正在请求，不再重复请求");
            }
            return;
        }
        isRequesting = true;
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onError(-1, "网络不可用，查询状态失败");
            }
            isRequesting = false;
            return;
        }
        //请求参数
        Map map = new HashMap();
        String username = Account.getInstance().getUserName();
        map.put("usr", username);
        map.put("id", id); //活动ID
        map.put("position", position); //位置
        PluginRely.addSignParam(map);//"sign"
        //查询服务
        String statusURL = PluginRely.appendURLParam(URL.VIDEO_STATUS + Util.getSortedParamStr(map));
        PluginRely.IPluginHttpListener pointHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int nEventId, Object msg, Object... pamamsObjects) {
                switch (nEventId) {
                    case 0: //网络请求异常
                        // The flag is cleared before the callback runs, so the callback can start
                        // another query.
                        isRequesting = false;
                        if (callback != null) {
                            callback.onError(-1, msg != null ? String.valueOf(msg) : "");
                        }
                        break;
                    case 5://成功结果返回,包括成功和失败字段 注意和其他活动的区别
                        isRequesting = false;
                        String result = String.valueOf(msg);
                        if (PluginRely.isDebuggable()) {
                            LOG.I(LOG_TAG, "查询状态返回：" + result);
                        }
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 0) {//code=0成功
                                    //正常返回，处理数据
                                    String body = jsonObject.optString("body");//body	服务端响应数据
                                    if (rewardInfo == null) {
                                        rewardInfo = new AlipayRedPacketStatus();
                                    }
                                    // If body is empty or not an object, this throws. The
                                    // exception is caught below after isRequesting has already
                                    // been reset, and no callback is made.
                                    JSONObject contentJson = new JSONObject(body);
                                    //今日次数
                                    int num = contentJson.optInt("num");
                                    rewardInfo.setNum(num);
                                    long time = contentJson.optLong("time");
                                    rewardInfo.setTime(time);
                                    if (callback != null && rewardInfo != null) {
                                        callback.onStatus(rewardInfo);
                                    }
                                } else {
                                    //错误信息
                                    String errorMsg = jsonObject.optString("msg");
                                    if (callback != null) {
                                        // The error always reports -1, not the server's code. The
                                        // other two methods pass the server's code through.
                                        callback.onError(-1, errorMsg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, statusURL, pointHttpListener, null);
    }


}
