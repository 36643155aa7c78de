/*
 * Obtains an i number for the device, stores it in Account and reports each attempt to Sentry.
 * register() allows one attempt per two minutes using the static lastRegisterTime under
 * REGISTER_LOCK, then calls ZYLoginRegister. Its callbacks store the data through
 * applyRegisterInfo, notify the optional RegisterCallback and send an event whose breadcrumbs come
 * from mapSc, which is filled in onStart. sendRegisterRequest is a second path: it posts form
 * parameters, retries up to three times and parses the JSON reply in loginWithJsonResponse.
 * lastRegisterTime, registerStatus and mapSc are static, so every instance shares them.
 */
package com.torbedor.iReader.app.identity.account;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.TFReporter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import io.sentry.Breadcrumb;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;

import java.util.HashMap;
import java.util.Map;

import ae.HttpTask;
import http.HttpCallback;

import org.json.JSONObject;
import org.json.JSONTokener;

import account.auth.AccountResponseHandler;
import com.torbedor.iReader.account.RegisterCallback;

/**
 * 获取 i 号，已有账号时通过 {@link AccountFixer} 修复账号
 */
public class AccountRegister extends AccountResponseHandler {

    /** 请求失败重试的次数 */
    public static final int MAX_RETRY_COUNT = 3;
    /** 两次获取i号接口的最小间隔时间(ms) */
    public static final long REGISTER_INTERVAL_MS = 2 * 60 * 1000L;
    /** 最近一次尝试获取i号接口的时间(ms) */
    public static volatile long lastRegisterTime;
    /** 获取i号接口开始时间 */
    public static volatile long registerStartTime;
    /** 记录获取i号的状态，用于上报 */
    public static volatile String registerStatus;
    /** 用于同步控制网络请求的频率，基本可以理解为每两分钟只有一次请求 */
    public static final Object REGISTER_LOCK = new Object();
    /** 用于生成哨兵上报的数据 */
    public static volatile Map<String, String> mapSc = new HashMap<>();
    /** 已经重新发送的次数，不超过 {@link #MAX_RETRY_COUNT} */
    public int retryCount;
    /**
     * Set only by sendRegisterRequest, and replaced with a new task on each retry.
     */
    public HttpTask httpTask;
    /**
     * Optional listener. Each notification checks it for null, so leaving it unset only silences
     * results.
     */
    public RegisterCallback registerCallback;


    public AccountRegister() {
    }

    /**
     * 获取 i 号
     */
    public void register() {
        // The interval check uses the absolute difference, so a clock moved backwards still
        // throttles. For example, last attempt at 100000 and now 190000 gives 90000, which is
        // below 120000, so the call returns without a request.
        synchronized (REGISTER_LOCK) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - lastRegisterTime) < REGISTER_INTERVAL_MS) return;
            // The time is stamped inside the lock before any network work, so a concurrent caller
            // within the next two minutes returns at the check instead of starting a second
            // request.
            lastRegisterTime = now;
        }
        newTask();

        if (registerCallback != null) registerCallback.onRegisterStart();
        // registerStatus moves from 1 to 2 or 5 on a stored success, to 3 when storing fails and
        // to 4 on a failed response. It is embedded in the Sentry message.
        registerStatus = "1";
        // Durations use elapsedRealtime, which is monotonic, so the reported time is not skewed by
        // wall-clock changes.
        registerStartTime = SystemClock.elapsedRealtime();
        ZYLoginRegister.register(new ZYLoginRegister.Callback() {
            @Override
            public void onSucceed(RegisterInfo data) {
                // When the base handler's isVaild() is false, the result is dropped before either
                // the callback or the Sentry event.
                if (!isVaild()) return;
                long reqTime = SystemClock.elapsedRealtime() - registerStartTime;
                // applyRegisterInfo runs before the Sentry block, so the i_resp entry it adds to
                // mapSc appears among the breadcrumbs below.
                if (!applyRegisterInfo(data)) {
                    registerStatus = "3";
                    //申请i号响应为成功，但是存储i号失败
                    // 对外报 "获取i号失败" 的回调
                    if (registerCallback != null)
                        registerCallback.onRegisterResult(false, -1);
                } else {
                    // 对外报 "获取i号成功" 的回调
                    if (registerCallback != null)
                        registerCallback.onRegisterResult(true, mErrorno);
                    reportRegisterSuccess();
                }

                try {
                    SentryEvent event = new SentryEvent();
                    // Depending on how applyRegisterInfo ended, the status here is 2, 3 or 5.
                    Throwable throwable = new Exception("接口报警:获取i号响应成功" + registerStatus);
                    event.setThrowable(throwable);
                    event.setTag("self_event_type", "http_log");
                    // Integer division truncates to whole 100 ms before converting to seconds. For
                    // example, 1234 ms becomes 12, then 1200.0, then the tag "1.2".
                    event.setTag("req_time", String.valueOf(reqTime / 100L * 100.0F / 1000.0F));
                    // The map is copied before iterating because onStart can replace mapSc and
                    // applyRegisterInfo writes into it.
                    Map<String, String> tempLog = new HashMap<>(mapSc);
                    if (!tempLog.isEmpty()) {
                        for (Map.Entry<String, String> entry : tempLog.entrySet()) {
                            Breadcrumb breadcrumb = new Breadcrumb();
                            breadcrumb.setCategory(entry.getKey());
                            breadcrumb.setMessage(entry.getValue());
                            breadcrumb.setLevel(SentryLevel.WARNING);
                            event.addBreadcrumb(breadcrumb);
                        }
                    }

                    // Any exception while building or sending the event is swallowed, so reporting
                    // never changes the register result.
                    PluginRely.captureEvent(event);
                } catch (Throwable e) {
                    // 上报失败不影响流程
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Assigned before the isVaild check, so the shared status reads 4 even when this
                // result is discarded.
                registerStatus = "4";
                if (!isVaild()) return;
                long reqTime = SystemClock.elapsedRealtime() - registerStartTime;
                // 对外报 "获取i号失败" 的回调
                if (registerCallback != null)
                    registerCallback.onRegisterResult(false, -1);
                try {
                    SentryEvent event = new SentryEvent();
                    Throwable throwable = new Exception("接口报警:获取i号响应失败" + registerStatus);
                    event.setThrowable(throwable);
                    event.setTag("self_event_type", "http_log");
                    // Same truncation as the success path: 980 ms becomes 9, then 900.0, then
                    // "0.9".
                    event.setTag("req_time", String.valueOf(reqTime / 100L * 100.0F / 1000.0F));
                    // 新建一个 map ，避免并发操作 mapSc
                    Map<String, String> tempLog = new HashMap<>(mapSc);
                    if (!tempLog.isEmpty()) {
                        for (Map.Entry<String, String> entry : tempLog.entrySet()) {
                            Breadcrumb breadcrumb = new Breadcrumb();
                            breadcrumb.setCategory(entry.getKey());
                            breadcrumb.setMessage(entry.getValue());
                            breadcrumb.setLevel(SentryLevel.WARNING);
                            event.addBreadcrumb(breadcrumb);
                        }
                    }
                    PluginRely.captureEvent(event);
                } catch (Throwable t) {
                    // 上报失败不影响流程
                }
            }

            @Override
            public void onStart(String url, Map<String, String> params) {
                try {
                    // 记录请求参数用于报警时使用
                    mapSc = new HashMap<>(params);
                    mapSc.put("i_url", url);
                } catch (Exception e) {

                }

            }

        });
    }

    /**
     * Does nothing while network access is disallowed. A missing i number or the stored
     * IS_NEED_REGISTER flag leads to a fresh register attempt. Otherwise, when there is no
     * account, the current user name goes to AccountFixer.
     */
    public static void tryFixAccount() {
        // 如果不允许联网则先不做任何操作
        if (!IdentityInitHelper.getIdentityCallback().isAllowNetConnect()) return;

        // 如果没有i号或者需要重新获取i号，则先去获取i号
        if (!Account.getInstance().isRegistered() || SPHelperTemp.getInstance().getBoolean("IS_NEED_REGISTER", false)) {
            // A new instance is created on each call, but the static time stamp still throttles it
            // against every earlier attempt.
            AccountRegister task = new AccountRegister();
            task.register();
        } else if (!Account.getInstance().hasAccount()) {
            // 否则尝试修复账号
            new AccountFixer().fix(Account.getInstance().getUserName());
        }

    }
    /**
     * 组建参数
     */
    private Map<String, String> buildRegisterParams() {
        Map<String, String> mapParams = new ArrayMap<>();
        mapParams.put(RequestJson.imeiKey, DeviceInfor.getEncryptDeviceId());
        mapParams.put(RequestJson.clientIdKey, Account.getInstance().getDeviceId());
        mapParams.put(RequestJson.channelIdKey, Device.CHANNEL_ID);
        mapParams.put(RequestJson.versionIdKey, Device.APP_UPDATE_VERSION);
        mapParams.put(RequestJson.deviceKey, DeviceInfor.mModelNumber);
        mapParams.put(RequestJson.createZyeidKey, "1");
        // The sign parameter is added after every other field is already in the map.
        AccountResponseHandler.addSignParam(mapParams);
        return mapParams;
    }

    /**
     * 获取i号成功的时候上报
     */
    private void reportRegisterSuccess() {
        // 通知 TFReporter 上报
        TFReporter.report("成功获取i号");

    }

    /**
     * 将 i 号相关字段写入账号信息
     *
     * @return 返回是否更新账号信息成功
     */
    private boolean applyRegisterInfo(RegisterInfo data) {
        // Null data or an empty user_id counts as a storage failure, and register() then sets
        // status 3.
        if (data == null || TextUtils.isEmpty(data.user_id))
            return false;
        // The raw response is recorded so the Sentry event sent after this method carries it as a
        // breadcrumb.
        mapSc.put("i_resp", data.toJson());
        try {
            // user_id fills both the lid and the zyid arguments, while zyeid is passed as the user
            // name.
            String lid = data.user_id;
            String zyid = data.user_id;
            String userName = data.zyeid;
            // 通知账号信息更新
            if (mAccountChangeCallback != null) {
                // The account-change listener can veto the switch from the current user name to
                // lid. A veto returns false without touching Account.
                if (!mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), lid)) {
                    return false;
                }
            }
            // The current session key is kept, and the fields this response does not carry are
            // passed as empty strings.
            Account.getInstance().updateFullAccount("", Account.getInstance().getSessionKey(), "", zyid, "7", lid, "", "", userName);
            // An empty zyeid still stores the account but marks status 5 instead of 2.
            if (TextUtils.isEmpty(userName)) {
                registerStatus = "5";
            } else {
                registerStatus = "2";
            }
            return true;
        } catch (Exception e) {
            // On an exception the method returns false and leaves registerStatus unchanged.
            LOG.e(e);
        }
        return false;
    }

    /**
     * 尝试解析json响应并更新账号信息
     */
    private boolean loginWithJsonResponse(String response) {
        try {
            JSONTokener tokener = new JSONTokener(response);
            // A reply that is not a JSON object fails this cast, and the catch returns false.
            JSONObject jsonObject = (JSONObject) tokener.nextValue();
            // getString throws when Status is absent. The comparison ignores case, so "ok" is
            // accepted.
            String status = jsonObject.getString(ResponseJson.statusKey);
            if (status == null || !status.equalsIgnoreCase(ResponseJson.okValue)) {
                return false;
            }
            JSONObject dataObj = jsonObject.getJSONObject(ResponseJson.dataKey);
            String lid = dataObj.getString(ResponseJson.userNameKey);
            String regType = dataObj.getString(ResponseJson.rgtKey);
            // Nickname, token, zyeid and the userInfo phone are optional and default to empty
            // strings. UserName and Rgt are required.
            String userName = dataObj.optString(ResponseJson.nickNameKey, "");
            String token = dataObj.optString(ResponseJson.userTokenKey, "");
            String zyeid = dataObj.optString(ResponseJson.zyeidKey, "");
            JSONObject userInfoObj = dataObj.optJSONObject(ResponseJson.userInfoKey);
            String phone = "";
            if (userInfoObj != null)
                phone = userInfoObj.optString(ResponseJson.phoneKey, "");
            if (mAccountChangeCallback != null) {
                if (!mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), lid)) {
                    return false;
                }
            }
            Account.getInstance().updateFullAccount("", Account.getInstance().getSessionKey(), "", lid, regType, userName, token, phone, zyeid);
            return true;
        } catch (Exception e) {
            LOG.e(e);
        }
        return false;
    }

    /**
     * Unlike register(), this path skips the interval check but still stamps lastRegisterTime, so
     * a register() call within two minutes afterwards returns early.
     */
    void sendRegisterRequest() {
        lastRegisterTime = System.currentTimeMillis();
        newTask();

        httpTask = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 0: {// 请求失败，未超过次数则重发
                        if (!isVaild()) return;
                        // retryCount starts at 0 and goes up to 3, so one request can lead to at
                        // most four posts before the failure callback fires.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            // The retry recurses with a new HttpTask and fires onRegisterStart
                            // again.
                            sendRegisterRequest();
                        } else {
                            // 对外报 "获取i号失败" 的回调
                            if (registerCallback != null) registerCallback.onRegisterResult(false, -1);
                        }
                        break;
                    }
                    case 5: {// json
                        if (!isVaild()) return;
                        // A false result covers a non-OK status, a missing field, a vetoed switch
                        // or unparsable JSON.
                        boolean isSuccess = loginWithJsonResponse((String) obj);

                        // 对外报 "获取i号成功/失败" 的回调
                        if (registerCallback != null)
                            registerCallback.onRegisterResult(isSuccess, mErrorno);
                        break;
                    }
                    // Any other message type is ignored, so no result is reported for it.
                    default:
                        break;
                }
            }
        });
        Map<String, String> params = buildRegisterParams();
        // 对外报 "开始获取i号" 的回调
        if (registerCallback != null) {
            registerCallback.onRegisterStart();
        }
        // The URL gets parameters appended without signing; the form fields carry the sign
        // parameter instead.
        httpTask.post(URL.appendURLParamNoSign(URL.URL_AUTO_REGISTER), params);
    }

    // 重置最近一次获取i号的时间，使下次请求不受间隔限制
    public void resetLastRegisterTime() {
        lastRegisterTime = 0;
    }

    public void setRegisterCallback(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    /**
     * 响应json数据
     */
    public class ResponseJson {
        /**
         * Status must equal okValue ignoring case. The other keys are read from the Data object,
         * and phoneKey is read inside its userInfo object.
         */
        public static final String statusKey = "Status";
        public static final String okValue = "OK";
        public static final String dataKey = "Data";
        public static final String userNameKey = "UserName";
        public static final String rgtKey = "Rgt";
        public static final String nickNameKey = "NickName";
        public static final String userTokenKey = "UserToken";
        public static final String zyeidKey = "zyeid";
        public static final String userInfoKey = "userInfo";
        public static final String phoneKey = "phone";
    }

    /**
     * 响应json数据
     */
    public class ResponseJsonUC {
        public static final String codeKey = "code";
        public static final String bodyKey = "body";
        public static final String nameKey = "name";
        public static final String regTypeKey = "reg_type";
        public static final String nickKey = "nick";
        public static final String zyeidKey = "zyeid";
        public static final String phoneKey = "phone";
    }

    /**
     * 请求json数据
     */
    public class RequestJson {
        /**
         * Form field names that buildRegisterParams fills. createZyeidKey is always sent as "1".
         */
        public static final String imeiKey = "imei";
        public static final String deviceKey = "device";
        public static final String clientIdKey = "client_id";
        public static final String channelIdKey = "channel_id";
        public static final String versionIdKey = "version_id";

        public static final String createZyeidKey = "is_create_zyeid";
    }
}
