/*
 * Keeps the process-wide box id state and drives two stages: loading the id from SmAntiFraud, and
 * uploading it to the server for the signed-in account. init calls tryLoadBoxId, which checks
 * consent and runs a BoxIdLoadTask. That task's ShumeiIdCallback fills boxIdResult and calls
 * sendBoxId. sendBoxId posts the id with signed user parameters on the thread pool under
 * uploadLock, and records acceptance in boxIdUploaded and lastUploadTime. retryUploadIfNeeded
 * reads those two fields to decide on a resend.
 */
package com.vellelor.cata.zyts.shumei;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vellelor.cata.zyts.device.DeviceIdUtil;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.EventStatistics;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 数美 box id 管理器。
 *
 * 职责：
 *   1. 从 [SmAntiFraud] 获取 boxId，缓存到 [lastBoxId]；
 *   2. 通过 [PluginRely.addSignParam] 签名后上报服务端
 *      ([URL.URL_SM_REPORT])；
 *   3. 上报结果记录在 [boxIdUploaded] / [lastUploadTime]，供 [retryUploadIfNeeded]
 *      在热启动时判断是否需要补发。
 */
public class ShumeiBoxIdManager {

    private static final String LOG_TAG = "shumei_SMInitManager";
    private static final String ORGANIZATION_ID = "YOUR_SHUMEI_ORGANIZATION";
    private static final String PUBLIC_KEY = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv";

    // ── 状态 ──────────────────────────────────────────
    static volatile boolean boxLoaded;
    /**
     * True from the moment BoxIdLoadTask starts a load until the callback clears it; while true, a
     * second BoxIdLoadTask returns without calling create.
     */
    static volatile boolean loadingBoxId;

    /**
     * Result that sendBoxId uploads. onSuccess sets it with fromServer true. onError sets a
     * fallback only while it is still null, so a fallback never replaces a server result.
     */
    static volatile BoxIdResult boxIdResult;

    /** 服务端是否已成功接收数美 boxId */
    private static volatile boolean boxIdUploaded;

    /**
     * Wall-clock milliseconds of the last upload answered with code 0; it stays zero until then
     * and is compared with the current time by retryUploadIfNeeded.
     */
    private static volatile long lastUploadTime;

    /**
     * True while a post is outstanding; it is cleared on status 0, on status 5, or when post
     * throws.
     */
    private static volatile boolean uploadingBoxId;

    /** 最近一次成功获取的数美 boxId */
    static volatile String lastBoxId;

    /** 上报服务端时使用的签名参数 key */
    private static final String KEY_USR = "usr";

    /**
     * Shared with BoxIdLoadTask, which synchronizes on it around the loaded/loading checks.
     */
    static final Object loadLock = new Object();
    /**
     * Counts onSuccess calls; the count only appears in log and dev-event text.
     */
    static final AtomicInteger callbackCounter = new AtomicInteger();
    /**
     * 上报上锁，避免并发同时上报数美 id。
     */
    private static final Object uploadLock = new Object();

    // 仅这些 id 上报数美 id 相关的 dev 事件
    private static final Set<String> ALLOWED_DEVICE_IDS = new HashSet<>(Arrays.asList(
            "124302",
            "131131"
    ));

    /**
     * 数美 boxId 是否已加载完成（{@link SmAntiFraud} 回调成功）。
     */
    public static boolean isBoxLoaded() {
        return boxLoaded;
    }

    /**
     * Returns at once unless Device.CHANNEL_ID is in ALLOWED_DEVICE_IDS. The event is built and
     * sent on the thread pool, and any error is swallowed so callers are never affected; err_msg
     * is omitted when errMsg is null or empty.
     */
    public static void reportDevEvent(String result, String errMsg) {
        if (!ALLOWED_DEVICE_IDS.contains(Device.CHANNEL_ID)) {
            return;
        }
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("block", "dev");
                    object.put("position", "客户端");
                    object.put("content", "数美id上报");
                    object.put("result", result);
                    if (!TextUtils.isEmpty(errMsg)) {
                        object.put("err_msg", errMsg);
                    }
                    SensorsTracker.track2("dev_receive", object);
                } catch (Throwable ignore) {
                }
            }
        });
    }


    /**
     * The checks run in order: already loaded, network warning shown, privacy agreed. Each consent
     * refusal also sends a dev event naming which consent is missing.
     */
    private static void tryLoadBoxId(Context context) {
        LOG.I(LOG_TAG, "tryLoadBoxId");

        if (boxLoaded) {
            // 已经收到回调，不需要加载
            LOG.I(LOG_TAG, "tryLoadBoxId cancel: loadBoxSuccess");
            return;
        }

        if (!PrivacyDialogHelper.isNetWarnShown()) {
            LOG.I(LOG_TAG, "tryLoadBoxId cancel: isAllowNetConnect nooo");
            reportDevEvent("无法请求数美", "未同意联网");
            return;  // 用户未同意联网，后面也无需操作！
        }

        if (!PrivacyDialogHelper.isPrivacyAgreed()){
            LOG.I(LOG_TAG, "tryLoadBoxId cancel: isAllowPrivacyAndAgreement nooo");
            reportDevEvent("无法请求数美", "未同意隐私");
            return;  // 用户未同意隐私协议，后面也无需操作！
        }

        Runnable runnable = new BoxIdLoadTask(context);

        // On the main thread the task goes to the pool; on any other thread it runs inline, so
        // that caller waits for the lock and create.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // UI线程，放到子线程执行，避免阻塞
            ThreadPoolManager.execute2(runnable);
        } else {
            // 子线程直接执行
            runnable.run();
        }
    }

    /**
     * 进入前台（热启动）后调用：若尚未上报成功，或距上次成功上报已满 24 小时，
     * 则重置上报状态，并重新走 [sendBoxId] 上报流程。
     */
    public static void retryUploadIfNeeded() {
        // Example: if the last accepted upload was 25 hours ago, the difference is 90,000,000 ms,
        // which is 25 h (at least 24), so isNotToday is true and the trigger becomes
        // "热启动-isNotToday". With lastUploadTime still zero, sendFail is normally true already.
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                // sendBoxId skips while either flag is set; an upload in flight is left alone,
                // otherwise the uploaded flag is cleared before a resend.
                synchronized (uploadLock) {
                    boolean sendFail = !boxIdUploaded;
                    boolean isNotToday = isMoreThan24HoursApart(lastUploadTime, System.currentTimeMillis());
                    if (!uploadingBoxId && (sendFail || isNotToday)) {
                        boxIdUploaded = false;
                        String result = "热启动-" + (sendFail ? "sendFail" : "isNotToday");
                        // This call only queues another pool task that also needs uploadLock, so
                        // the upload runs after this block releases the lock.
                        sendBoxId(result);
                    }
                }
            }
        });
    }

    /**
     * Asynchronous upload. It needs a non-empty user name and a non-null boxIdResult, and it does
     * nothing while an upload is in flight or after one was accepted. trigger only labels logs and
     * dev events.
     */
    public static void sendBoxId(final String trigger) {
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                synchronized (uploadLock) {
                    String userName = Account.getInstance().getUserName();
                    LOG.I(LOG_TAG, "sendBoxId_userName: " + userName);
                    if (TextUtils.isEmpty(userName)) {
                        LOG.I(LOG_TAG, "sendBoxId cancel: 无账号");
                        reportDevEvent("无法上传数美id", "无账号-" + trigger);
                        return;
                    }
                    // The volatile field is read once, so the listener below checks fromServer on
                    // the same result even if the callback replaces boxIdResult meanwhile.
                    BoxIdResult boxId = boxIdResult;
                    if (boxId == null) {
                        LOG.I(LOG_TAG, "sendBoxId cancel: 无数美id");
                        reportDevEvent("无法上传数美id", "无数美id");
                        return;
                    }
                    LOG.I(LOG_TAG, "sendBoxId_smboxid: " + boxId.boxId);
                    if (uploadingBoxId || boxIdUploaded) {
                        LOG.I(LOG_TAG, "sendBoxId_cancel: " + uploadingBoxId + ", " + boxIdUploaded);
                        return;
                    }
                    // Set under the lock before posting, so a sendBoxId queued meanwhile stops at
                    // the check above; the listener or the catch below clears it.
                    uploadingBoxId = true;
                    final HttpChannel channel = new HttpChannel();
                    Map<String, String> params = new HashMap<>();
                    String url;
                    params.put(KEY_USR, userName);
                    PluginRely.addSignParam(params);
                    // The signed parameter map becomes the query string on URL_SM_REPORT, and the
                    // result is passed through URL.appendURLParam.
                    String paramStr = UrlParamUtil.toQueryString(params, "user");
                    url = URL.appendURLParam(URL.URL_SM_REPORT + "?" + paramStr);
                    LOG.I(LOG_TAG, "sendBoxId_开始上传数美id: " + trigger);
                    StringBuilder sb = new StringBuilder();
                    // The id travels in the POST body as a URL-encoded form field, not in the
                    // query string.
                    sb.append("smboxid=").append(URLEncoder.encode(boxId.boxId));
                    String postData = sb.toString();
                    channel.setListener(new HttpTaskListener() {
                        @Override
                        public void onHttpEvent(HttpEvent event, int status, Object obj) {
                            // 0：请求失败；5：请求完成
                            if (status == 0) {
                                LOG.W(LOG_TAG, "sendBoxId_fail: " + obj);
                                uploadingBoxId = false;
                                reportDevEvent("上传数美id失败", String.valueOf(obj));
                                EventStatistics.reportEvent("EVENT_ON_ERROR", "boxid_obtain_failure", url, postData, (String) obj);
                            } else if (status == 5) {
                                LOG.I(LOG_TAG, "sendBoxId_success: " + obj);
                                try {
                                    JSONObject localObj = new JSONObject(String.valueOf(obj));
                                    // A missing or non-integer code reads as -10101, so only an
                                    // explicit 0 counts as accepted. A body that is not JSON
                                    // throws, and that exception is ignored, leaving boxIdUploaded
                                    // unchanged.
                                    int code = localObj.optInt("code", -10101);
                                    if (code == 0) {
                                        // An accepted fallback id (fromServer false) leaves
                                        // boxIdUploaded false. The error below is then still
                                        // reported, and retryUploadIfNeeded will resend later.
                                        boxIdUploaded = boxId.fromServer;
                                        lastUploadTime = System.currentTimeMillis();
                                        reportDevEvent("上传数美id成功", "");
                                    }
                                } catch (Throwable t) {
                                }
                                uploadingBoxId = false;
                                // Reached when the server rejected the id, when the body could not
                                // be parsed, or when an accepted id was only a fallback.
                                if (!boxIdUploaded) {
                                    reportUploadError("上报数美ID失败", url, String.valueOf(obj), postData, null);
                                    reportDevEvent("上传数美id失败", String.valueOf(obj));
                                }
                            }
                        }
                    });
                    LOG.I(LOG_TAG, "sendBoxId_开始上传数美id: " + trigger);
                    try {
                        // If post throws, the catch clears uploadingBoxId and reports the
                        // throwable, so later calls are not blocked.
                        channel.post(url, postData.getBytes("UTF-8"));
                        reportDevEvent("开始上传数美id", trigger);
                    } catch (Throwable t) {
                        uploadingBoxId = false;
                        reportUploadError("上报数美ID失败", url, "请求时触发异常", postData, t);
                    }
                }
            }
        });
    }

    /**
     * Null until fetchBoxId or onSuccess sees an id that passes hasBoxIdFormat.
     */
    public static String getLastBoxId() {
        return lastBoxId;
    }


    public static void init(final Context context) {
        LOG.I(LOG_TAG, "init");
        tryLoadBoxId(context);
    }

    /**
     * Returns an empty string until boxLoaded is set. After that it returns whatever
     * SmAntiFraud.getDeviceId gives, even if that value fails hasBoxIdFormat; only values that
     * pass are cached in lastBoxId.
     */
    public static String fetchBoxId() {
        String boxId = "";
        if (boxLoaded) {
            boxId = SmAntiFraud.getDeviceId();
            if (DeviceIdUtil.INSTANCE.hasBoxIdFormat(boxId)) {
                lastBoxId = boxId;
                LOG.I(LOG_TAG, "getBoxId：sLastId : " + lastBoxId);
            } else {
                LOG.I(LOG_TAG, "getBoxId：boxData : " + boxId);
            }
        }
        return boxId;
    }

    static void reportBoxIdError(String category, String msg) {
        HashMap<String, String> customParams = new HashMap<>();
        customParams.put("error_msg", msg);
        PluginRely.reportCustomErr(category, "boxid_obtain_failure", customParams);
    }

    private static void reportUploadError(String category, String url, String netData, String resultData, Throwable t) {
        HashMap<String, String> customParams = new HashMap<>();
        customParams.put("url", url);
        customParams.put("net_result", netData);
        customParams.put("post_data", resultData);
        PluginRely.reportCustomErr(category, "boxid_obtain_failure", t, customParams);
    }

    /**
     * Pairs an id with its origin; sendBoxId uses fromServer to decide whether an accepted upload
     * marks the id as uploaded.
     */
    static class BoxIdResult {
        String boxId;
        /** true：来自 SmAntiFraud 成功回调；false：出错时的本地回退 */
        boolean fromServer;

        public BoxIdResult(String sBoxId, boolean fromServer) {
            this.boxId = sBoxId;
            this.fromServer = fromServer;
        }
    }

    /**
     * Ids longer than 128 characters come back as an empty string, with a dev event; the result is
     * also empty while the id is not loaded.
     */
    public static String getBoxIdLimited() {
        String boxId = fetchBoxId();
        if (boxId.length() > 128) {
            reportDevEvent("无法上传数美id", "数美id长度过长: " + boxId);
           return "";
        }
        return boxId;
    }

    /**
     * Uses the absolute difference, so argument order does not matter. Hours are truncated by
     * integer division: 86,399,999 ms gives 23 h and false, 86,400,000 ms gives 24 h and true.
     * Equal timestamps give false.
     */
    public static boolean isMoreThan24HoursApart(long timestamp1, long timestamp2) {
        long diffInMillis = Math.abs(timestamp1 - timestamp2);
        boolean ret = false;

        if (diffInMillis > 0) {
            long diffInHours = diffInMillis / (1000 * 60 * 60);

            LOG.E(LOG_TAG, "isDifferenceMoreThan24H: diffInMillis : " +  diffInMillis + " ,diffInHours: " + diffInHours);

            if (diffInHours >= 24) {
                ret = true;
            }
        }
        return ret;
    }
}
