/*
 * Sends a signed request that reports an identifier type with the account user name, and retries
 * failures on a timer. upload() gates each call through shouldSkipUpload, builds the URL and hands
 * it to one lazily created HttpChannel, whose listener routes results into handleResponse or
 * scheduleRetry. The uploading flag, retryCount, currentType and the single Timer are shared by
 * all calls on an instance, so one request runs at a time. Successful oaid and imei reports are
 * remembered in SPHelperTemp so they are not sent again.
 */
package com.vellelor.cata.zyts.bookshelf;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设备ID上报器：上报 oaid/imei/usr 等设备标识
 */
public class DeviceIdUploader {

    /**
     * True from just before a request until a response, failure or early exit clears it; while
     * set, shouldSkipUpload rejects calls.
     */
    private boolean uploading;
    private final static String TAG = "归因新";
    /**
     * Only scheduleRetry changes it, always upward. With RETRY_LIMIT 1: the first call runs at 0,
     * a failure makes it 1 and the retry still runs, a second failure makes it 2 and that attempt
     * is skipped, so at most two requests go out per instance.
     */
    private int retryCount = 0;
    private static final int RETRY_DELAY_MS = 15 * 1000;
    /**
     * Once this Timer is cancelled, on success or at the limit, any later schedule throws
     * IllegalStateException, which scheduleRetry catches and logs.
     */
    private Timer timer = new Timer();
    private static final int RETRY_LIMIT = 1;

    public static final String IMEI_TYPE = "imei";
    public static final String OAID_TYPE = "oaid";
    public static final String TIME_TYPE = "time";
    public static final String USR_TYPE = "usr";
    public static final String HOT_TYPE = "hot";
    private HttpChannel httpChannel;
    /**
     * Set on every upload() because the listener is created once and reads this field, so a
     * response is handled under the type of the latest call.
     */
    private String currentType;

    /**
     * 检查 obj 是否明确的服务器崩了或者被服务器封禁
     * 如果是，则不应该继续跟服务器进行交互
     */
    private boolean isServerBlocked(Object obj) {
        if (obj != null && obj instanceof String) {
            String errorMessage = (String) obj;
            // Only these two exact messages count as blocked; any other failure text goes on to a
            // retry.
            if (TextUtils.equals(errorMessage, "status error:" + 500) || TextUtils.equals(errorMessage, "status error:" + 404)) {
                LOG.I(TAG, "服务器崩了/禁止访问，不再发起请求");
                return true;
            }
        }
        return false;
    }

    /**
     * 调度重试：递增重试计数，延迟后再次上报
     */
    private void scheduleRetry(String type) {
        // Clears uploading first so the delayed upload() is not rejected as already in progress.
        retryCount++;
        uploading = false;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancels only this one-shot task; the shared Timer stays usable for later
                // retries.
                cancel();
                upload(type);
            }
        };
        try {
            timer.schedule(timerTask, RETRY_DELAY_MS);
        } catch (IllegalStateException e) {
            LOG.e(e);
        }
    }

    /**
     * 处理 HTTP 响应结果
     *
     * @param obj  服务器响应字符串或 null
     * @param type 上报类型
     */
    private void handleResponse(Object obj, String type) {
        // A null response clears the flag but schedules no retry.
        if (obj == null) {
            uploading = false;
            LOG.I(TAG, "服务端不正常");
            return;
        }

        String result = (String) obj;
        LOG.I(TAG, "result:" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt reads a missing code as 0, the same as success.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    uploading = false;
                    if (body != null) {
                        // status 1 is success, -100 ends quietly with no retry, and any other
                        // value, including a missing status read as 0, retries; a null body does
                        // nothing more.
                        int status = body.optInt("status", 0);
                        if (status == 1) {
                            LOG.I(TAG, "上报成功");
                            // Also discards any retry still pending on the Timer.
                            timer.cancel();
                            //成功之后记录已经上报成功
                            if (OAID_TYPE.equals(type)) {
                                SPHelperTemp.getInstance().setBoolean("ToufOaidUpload", true);
                            } else if (IMEI_TYPE.equals(type)) {
                                SPHelperTemp.getInstance().setBoolean("ToufImeiUpload", true);
                            }
                        } else if (status != -100) {
                            LOG.I(TAG, "上报失败");
                            scheduleRetry(type);
                        }
                    }
                } else {
                    // A non-zero code is not retried.
                    uploading = false;
                }
            } catch (Exception e) {
                uploading = false;
                LOG.I(TAG, "catch (Exception e)");
                LOG.e(e);
            }
        } else {
            uploading = false;
            return;
        }
    }

    /**
     * 判断当前是否应该跳过本次上报
     */
    private boolean shouldSkipUpload(String type) {
        LOG.I(TAG, ">>>>>>尝试发起请求,类型为:" + type + ",当前为第" + retryCount + "次");

        // The first matching check skips the call; only the retry-limit branch has a side effect,
        // cancelling the Timer.
        if (NetworkUtil.isNetworkUnavailable()) {
            LOG.I(TAG, "网络异常，不上报，type=" + type);
            return true;
        }
        if (uploading) {
            LOG.I(TAG, "正在上报中，不再上报，type=" + type);
            return true;
        }
        if (retryCount > RETRY_LIMIT) {
            LOG.I(TAG, "重试达到最大次数，不上报，type=" + type);
            timer.cancel();
            return true;
        }
        // An empty user name skips the call without counting a retry, so a later call can still
        // report once an account exists.
        String userName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            LOG.I(TAG, "没有帐号，不上报，type=" + type);
            return true;
        }
        if (OAID_TYPE.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false)) {
            LOG.I(TAG, "oaid已经上报过了，不再上报,type=" + type);
            return true;
        }
        if (IMEI_TYPE.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufImeiUpload", false)) {
            LOG.I(TAG, "imei已经上报过了，不再上报,type=" + type);
            return true;
        }
        return false;
    }

    /**
     * 上报设备标识
     *
     * @param type 上报类型（IMEI_TYPE / OAID_TYPE / USR_TYPE 等）
     */
    public void upload(final String type) {
        if (shouldSkipUpload(type)) {
            return;
        }
        // Every exit after this point has to clear the flag again, or later calls stay blocked.
        uploading = true;
        currentType = type;
        // The channel and its listener are built once per instance and reused for every call.
        if (httpChannel == null) {
            httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new HttpTaskListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object obj) {
                    // Event 0 is handled as a network failure and retried; event 5 carries the
                    // response text.
                    switch (eventType) {
                        case 0: {
                            // Returning without a retry also leaves uploading set, so every later
                            // call on this instance is skipped.
                            if (isServerBlocked(obj)) return;
                            LOG.I(TAG, "网络异常");
                            scheduleRetry(currentType);
                            break;
                        }
                        case 5: {
                            handleResponse(obj, currentType);
                            break;
                        }
                    }
                }
            });
        }
        String usr = Account.getInstance().getUserName();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("usr", usr);
        if (TextUtils.equals("40001056", "25085056")) {
            params.put("is_reload", APP.isNewUserFirstLaunch + "");
        }
        BaseAccountHandler.addHashSignature(params);
        if (!TextUtils.equals("40001056", "25085056")) {
            params.put("is_reload", APP.isNewUserFirstLaunch + "");
        }
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "fetch - usr:" + usr);
        }
        String sortedParamStr = Util.getSortedParamStr(params);
        String url = PluginRely.appendURLParam(URL.URL_GUIYIN_RIHUO + sortedParamStr, false, false);
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "发起请求,类型为:" + type + ",请求url=" + url + ",当前为第" + retryCount + "次");
            // 0点上下8分钟内发起的请求，打印关键信息
            RequestLogger.reportIfNearMidnight(url);
        }

        // Only the usr type sends tracking: one oaid event chosen by whether an oaid exists, an
        // error was recorded, fetching started, or none of these, and one imei event with the time
        // since app start.
        if ("usr".equals(type)) {
            if (!TextUtils.isEmpty(PluginRely.getOaid())) {
                // 已获取到oaid
                SensorsTracker.trackOaidGetStatus("success", "", "", IreaderApplication.getInstance().getAppStartTime(), PluginRely.oaidGetTime);
            } else if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
                SensorsTracker.trackOaidGetStatus("fail", "", PluginRely.oiadErrMsg, IreaderApplication.getInstance().getAppStartTime(), 0);
            } else if (PluginRely.oiadStartGet) {
                // 启动了oaid获取流程，但是未完成
                SensorsTracker.trackOaidGetStatus("", "oaid触发获取但未获取完成", PluginRely.oiadErrMsg, IreaderApplication.getInstance().getAppStartTime(), 0);
            } else {
                SensorsTracker.trackOaidGetStatus("", "oaid未触发获取", PluginRely.oiadErrMsg, IreaderApplication.getInstance().getAppStartTime(), 0);
            }
            if (TextUtils.isEmpty(PluginRely.getIMEI(false))) {
                SensorsTracker.trackOaidInfo("imei", "fail", "imei获取失败", IreaderApplication.getInstance().getAppStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getAppStartTime(), "");
            } else {
                SensorsTracker.trackOaidInfo("imei", "success", "", IreaderApplication.getInstance().getAppStartTime(), System.currentTimeMillis() - IreaderApplication.getInstance().getAppStartTime(), "");
            }

        }

        // 后台时间不在当天且未在朗读时，不上报
        if (APP.backgroundTime > 0 && !DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime) && !TtsHelper.isPlaying()) {
            // This exit comes after the URL is built and the usr events are sent, so those events
            // fire even when no request goes out; clearing the flag lets a later call try again.
            uploading = false;
            return;
        }
        // The result arrives later through the listener set up above.
        httpChannel.requestUrl(url);
    }
}
