/*
 * Provides static helpers that put a timestamp into a request parameter map and then add a sign
 * computed over the sorted parameters, so the timestamp is covered by the sign. It also holds the
 * shared login-reply handling used by subclasses. Instances compare their own checkpoint time with
 * a class-wide time under the class lock, so a later update from another handler, or
 * resetCheckpoint, makes earlier handlers report they are no longer up to date. parseLoginResponse
 * decodes the reply, rejects an account mismatch outside regular login, lets a callback veto an
 * account switch, then saves the account and runs checkAccountState.
 */
package com.torbedor.iReader.account;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 账号处理器基类，封装请求签名与登录结果解析。
 */
public abstract class BaseAccountHandler implements RequestCheckpoint {
    static final String TIMESTAMP_PARAM = "timestamp";
    static final String SIGN_PARAM = "sign";
    public static final String TAG = "AccountHandler";

    // 错误码定义
    public static final int ERROR_UNKNOWN = -1;
    /**
     * Set by parseLoginResponse when, in a change-password or phone-binding flow, the returned
     * name differs from the expected one.
     */
    public static final int ERROR_BIND_REQUIRED = -2;
    public static final int ERROR_LOCAL_FAILURE = -10;

    protected LoginType loginType;
    protected UserProfile userInfo;
    protected String loginKey;
    /**
     * Empty by default, so in the NeedBindPhone flow the reply name is compared with an empty
     * string until this field is assigned.
     */
    protected String pendingPhone = "";
    protected boolean mergedFlag;
    protected String message;
    protected int resultCode;
    protected String pcodeSid;
    /**
     * This instance's copy of the last checkpoint time. It is compared with the shared
     * lastCheckTime.
     */
    private long checkpointTime;
    protected boolean isNewlyBound;
    protected IAccountChangeCallback changeCallback;
    protected boolean skipAccountSave;
    /**
     * Shared by all handlers and read or written only while holding the BaseAccountHandler class
     * lock.
     */
    private static long lastCheckTime;
    /**
     * 15 minutes is 900000 ms.
     */
    static final long TIME_DEVIATION_MS = 15 * 60 * 1000L;

    // 为请求参数加入时间戳与签名。
    public static void addSignature(Map<String, String> params) {
        params.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));
        String payload = Util.getSortedParamStr(params);
        // Unlike the other signing helpers, this one signs with Account's encryptString instead of
        // Security.hash.
        params.put(SIGN_PARAM, Account.getInstance().encryptString(payload));
    }

    public static void resetCheckpoint() {
        synchronized (BaseAccountHandler.class) {
            // This changes only the shared time, so every handler's isUpToDate returns false until
            // that handler calls updateCheckpoint again, unless both calls fall in the same
            // millisecond.
            lastCheckTime = SystemClock.uptimeMillis();
        }
    }

    // 返回用于比对的账号名。
    // 补绑流程使用待绑定手机号，其余情况使用当前账号的用户名。
    private String getLoginName() {
        return loginType == LoginType.NeedBindPhone ? pendingPhone : Account.getInstance().getUserName();
    }

    private static Map<String, String> parseQueryParams(String url) {
        // A null or empty URL gives an empty mutable map, so signUrlParams can still call putAll
        // on the result.
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                String val = uri.getQueryParameter(key);
                // Query parameters with empty values are skipped and take no part in the sign. For
                // example, "?a=&b=2" contributes only b=2.
                if (!TextUtils.isEmpty(val)) {
                    params.put(key, val);
                }
            }
        }
        return params;
    }

    public static String hashForH5(Map<String, String> params) {
        // Returns null for a null or empty map, or when the sorted string is empty. No timestamp
        // is added here.
        if (params != null && !params.isEmpty()) {
            String payload = Util.getSortedParamStr(params);
            if (!TextUtils.isEmpty(payload)) {
                return Security.hash2H5(payload);
            }
        }
        return null;
    }

    public static void addHashSignature(Map<String, String> params) {
        params.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));
        String str = Util.getSortedParamStr(params);
        String salt = Security.hash(str);
        params.put(SIGN_PARAM, salt);
    }

    // URL 中的查询参数与参数集合合并后参与签名，签名只写回参数集合。
    public static void signUrlParams(String url, Map<String, String> params) {
        params.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));
        Map<String, String> sortedParams = parseQueryParams(url);
        // The map's entries are added after the URL's, so on a shared key the map wins. For
        // example, a URL timestamp=1 is replaced by the fresh timestamp. The sign is written only
        // to params, so the request must send both the URL query and params.
        sortedParams.putAll(params);
        String str = Util.getSortedParamStr(sortedParams);
        String salt = Security.hash(str);
        params.put(SIGN_PARAM, salt);
    }

    public static void checkAccountState() {
        // Does nothing while PrivacyDialogHelper.isNetWarnShown() returns false.
        if (!PrivacyDialogHelper.isNetWarnShown())
            return;

        // Real-name registration takes precedence. A zyeid is requested only when the account
        // already has a real name.
        if (!Account.getInstance().hasRealName()) {
            new K12RegisterManager().register();
        } else if (!Account.getInstance().hasZyeid()) { // 如果没有zyeid，则获取
            new AccountLoginRequest().onResult(Account.getInstance().getUserName());
        }
    }

    public static void addSignatureWithServerTime(Map<String, String> params) {
        long localTime = System.currentTimeMillis();
        long serverTime = core.getTimeStamp();
        // Example: local time 1000000000000 and server time 1000001000000 give an offset of
        // 1000000 ms. That is more than 900000, so the server time is used. A server time of 0 or
        // less always falls back to local time.
        long offset = Math.abs(localTime - serverTime);
        LOG.E("time_stampAccountHandler", "local = " + localTime + ", server = " + serverTime + ", 求差minus = " + offset);
        LOG.E("time_stampAccountHandler", "local = " + DATE.getDateYMDHMS(localTime) + ", server = " + DATE.getDateYMDHMS(serverTime));

        // 时间偏差大于15分钟时使用引擎时间
        if (serverTime > 0 && offset > TIME_DEVIATION_MS) {
            LOG.E("time_stampAccountHandler", "本地时间错误，使用引擎时间：server = " + serverTime);
            params.put(TIMESTAMP_PARAM, String.valueOf(serverTime));
        } else {
            LOG.E("time_stampAccountHandler", "本地时间正确，使用本地时间：server = " + localTime);
            params.put(TIMESTAMP_PARAM, String.valueOf(localTime));
        }

        // The sign is computed only after the timestamp has been chosen, so it covers whichever
        // time was used.
        String str = Util.getSortedParamStr(params);
        String salt = Security.hash(str);
        params.put(SIGN_PARAM, salt);
    }

    @Override
    public boolean isUpToDate() {
        synchronized (BaseAccountHandler.class) {
            // Equal values mean no other handler has updated the checkpoint, and no reset has
            // happened, since this instance last updated it.
            return lastCheckTime == checkpointTime;
        }
    }

    @Override
    public void updateCheckpoint() {
        synchronized (BaseAccountHandler.class) {
            // Both values are written under the same lock, so isUpToDate never sees one updated
            // without the other.
            checkpointTime = SystemClock.uptimeMillis();
            lastCheckTime = checkpointTime;
        }
    }

    protected boolean isRegularLogin() {
        // Every login type except ChangePwd, BundPhone and NeedBindPhone counts as regular.
        return loginType != LoginType.ChangePwd && loginType != LoginType.BundPhone && loginType != LoginType.NeedBindPhone;
    }

    // 解析登录相关接口的返回字段。
    protected boolean parseLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // code and msg are both required. A reply with code but no msg sets resultCode and
            // then returns false through the catch.
            resultCode = json.getInt(LoginFieldKeys.CODE_KEY);
            message = json.getString(LoginFieldKeys.MSG_KEY);

            if (resultCode != 0) {
                return false;
            }

            JSONObject body = json.getJSONObject(LoginFieldKeys.BODY_KEY);
            // name and reg_type are required, and a missing one throws. The other fields are
            // optional with defaults, and pcodeSid defaults to null.
            String phone = body.getString(LoginFieldKeys.NAME_KEY);
            String token = body.getString(LoginFieldKeys.REG_TYPE_KEY);
            String upgradeToken = body.optString(LoginFieldKeys.TOKEN_KEY, "");
            String nick = body.optString(LoginFieldKeys.NICK_KEY, "");
            String avatar = body.optString(LoginFieldKeys.AVATAR_KEY, "");
            String agreementToken = body.optString(LoginFieldKeys.ZYEID_KEY, "");
            pcodeSid = body.optString(LoginFieldKeys.PCODE_SID_KEY, null);
            isNewlyBound = body.optBoolean(LoginFieldKeys.IS_NEWLY_BIND_KEY, false);
            mergedFlag = body.optBoolean(LoginFieldKeys.MERGED_FLAG_KEY, false);
            body.optString(LoginFieldKeys.PHONE_KEY, "");

            // 改密、绑定手机等非普通登录流程中，返回账号必须与当前账号一致。
            if (!isRegularLogin() && isAccountChanged(phone)) {
                resultCode = ERROR_BIND_REQUIRED;
                return false;
            }

            // 普通登录切换账号前由回调决定是否继续。
            if (changeCallback != null && isRegularLogin() && !changeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), phone)) {
                return false;
            }

            // The Forget flow and skipAccountSave both skip saving and checkAccountState, yet
            // still return true.
            if (loginType != LoginType.Forget && !skipAccountSave) {
                Account.getInstance().updateAccountInfo(userInfo, phone, token, nick, avatar, upgradeToken, agreementToken);
                Account.getInstance().saveLoginRecord(loginKey, loginType);
                // After saving, this may start real-name registration or a zyeid request for the
                // new account.
                checkAccountState();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setChangeCallback(IAccountChangeCallback callback) {
        changeCallback = callback;
    }

    // 判断服务端返回的账号是否与当前账号不同。
    protected boolean isAccountChanged(String name) {
        // An exact, case-sensitive String.equals comparison.
        return !getLoginName().equals(name);
    }

    public void setSkipAccountSave(boolean skip) {
        skipAccountSave = skip;
    }

    class LoginFieldKeys {
        static final String CODE_KEY = "code";
        static final String MSG_KEY = "msg";
        static final String BODY_KEY = "body";
        static final String NAME_KEY = "name";
        static final String REG_TYPE_KEY = "reg_type";
        static final String NICK_KEY = "nick";
        static final String AVATAR_KEY = "avatar";
        static final String ZYEID_KEY = "zyeid";
        static final String TOKEN_KEY = "token";
        static final String PCODE_SID_KEY = "pcode_sid";
        static final String IS_NEWLY_BIND_KEY = "is_newly_bind";
        static final String MERGED_FLAG_KEY = "merged_flag";
        static final String PHONE_KEY = "phone";
        static final String NEW_PHONE_KEY = "newphone";
    }
}
