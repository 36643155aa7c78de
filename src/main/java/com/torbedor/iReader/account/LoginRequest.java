/*
 * Sends account login and phone-binding requests for the LoginType variants and routes the server
 * reply to a LoginCallback. login chooses the URL for the type and stores loginType and loginKey
 * on the base handler. It then builds parameters with buildRequestParams and posts them through an
 * HttpCacheRequest whose listener ignores replies when isUpToDate() is false. Phone-style types
 * send the number RSA-encrypted, plus a DES-encrypted pInfo block whose 8-digit DES key is itself
 * RSA-encrypted. parseLoginResponse reports non-zero codes directly, finishes bind and
 * change-phone requests by restoring Account from the body, and passes other bodies to
 * K12LoginManager. Set the callback, extras, merge flag and source before calling login.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DesUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录请求处理类，内部处理了网络请求，参数的转化，http回包的解析和业务逻辑的处理。
 * <br/>
 * 调用 {@link #setExtraParams(Map)} 设置自定义的额外参数，可选。
 * <br/>
 * 调用 {@link #setCallback(LoginCallback)}设置回调实例，否则无法知道账号登录结果。
 * <br/>
 * 调用 {@link #login(LoginType, String, String, String)}来发起登录请求。
 */
public class LoginRequest extends BaseAccountHandler {

    // RSA 公钥，用于加密手机号和 DES 密钥
    private static final String RSA_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";

    private LoginCallback callback;
    private HttpCacheRequest request;
    /**
     * Adds the merge flag "1" only for Phone, TorbedorId and AuthCode requests.
     */
    private boolean mergeMe;
    private boolean forgetFlow = false;
    /**
     * Sent as the body field loginSource when non-empty; it is read when parameters are built, so
     * it must be set before login.
     */
    private String loginSource;

    /**
     * Copied into params after the type-specific keys, so equal keys replace them, and before
     * signing, so they are covered by the hash.
     */
    private Map<String, String> extraParams;

    /**
     * Filled only for ChangePhoneNew or BundPhone successes where a callback is set and the reply
     * has a body object.
     */
    private Map<String, String> accountInfo;

    /**
     * Key names for the phone-number endpoints; these use camelCase, while the TorbedorId and
     * AuthCode groups use snake_case.
     */
    class PhoneParams {
        static final String phoneKey = "phone";
        static final String channelIdKey = "channelId";
        static final String versionIdKey = "versionId";
        static final String imeiKey = "imei";
        static final String deviceKey = "device";

        static final String isBindMeKey = "isBindMe";
        static final String isMergeMeKey = "isMergeMe";
        static final String verifyLoginKey = "verifyLogin";

        static final String userNameKey = "userName";
        static final String tokenKey = "token";

        static final String pInfoKey = "pInfo";
        static final String dataKey = "Data";
        static final String pCodeKey = "pCode";
        static final String desKeyKey = "DesKey";

        static final String verKey = "ver";
        static final String p1Key = "p1";
    }

    class TorbedorIdParams {
        static final String userNameKey = "user_name";
        static final String passwordKey = "password";
        static final String imeiKey = "imei";
        static final String channelIdKey = "channel_id";
        static final String versionIdKey = "version_id";
        static final String isMergemeKey = "is_mergeme";
        static final String verKey = "ver";
        static final String deviceKey = "device";
    }

    class AuthCodeParams {
        static final String userNameKey = "user_name";
        static final String authCodeKey = "auth_code";
        static final String imeiKey = "imei";
        static final String channelIdKey = "channel_id";
        static final String versionIdKey = "version_id";
        static final String refreshMytokenKey = "refresh_mytoken";
        static final String isMergemeKey = "is_mergeme";
        static final String verKey = "ver";
        static final String deviceKey = "device";
        static final String p1Key = "p1";
    }
    class UmVerifyParams {
        static final String userNameKey = "userName";
        static final String accessTokenKey = "accessToken";
        static final String newP4Key = "newP4";
        static final String p1Key = "p1";

        static final String channelIdKey = "channelId";
        static final String versionIdKey = "versionId";
        static final String deviceKey = "device";
        static final String imeiKey = "imei";
    }

    /**
     * Only codes 0 (failure) and 5 (response text) are handled. Both return early when
     * isUpToDate() is false, so such events never reach the callback.
     */
    private HttpEventListener responseListener = new HttpEventListener() {

        @Override
        public void onHttpEvent(int eventCode, Object object) {
            switch (eventCode) {
                case 0: // 请求失败
                    if (!isUpToDate()) {
                        return;
                    }
                    if (callback != null) {
                        // A transport failure reports code -1 with the current message field,
                        // which still holds whatever the last parsed reply set.
                        callback.onLoginResult(false, null, -1, message, null, false, false);
                    }
                    break;
                case 5: // 收到响应数据
                    if (!isUpToDate()) {
                        return;
                    }
                    String response = (String) object;
                    parseLoginResponse(response);
                    break;
            }
        }
    };

    /**
     * 构建服务器接口中使用的参数。
     */
    private Map<String, String> buildRequestParams(LoginType loginType, String loginKey, String loginValue, String loginValue2) {
        // params are signed by addHashSignature; bodyParams are merged only after signing, so
        // their values are not part of the hash.
        Map<String, String> params = new ArrayMap<>();
        Map<String, String> bodyParams = new ArrayMap<>();

        // Phone-style types (UMVerifyLogin is not among them) get the pInfo block, and their
        // loginKey is replaced by its RSA ciphertext below.
        if (loginType == LoginType.Phone || loginType == LoginType.Forget || loginType == LoginType.ChangePwd ||
                loginType == LoginType.NeedBindPhone || loginType == LoginType.NeedVerify || loginType == LoginType.ChangePhoneNew
                || loginType == LoginType.BundPhone ) {
            try {
                // nextInt(89999999) returns 0..89999998, so the key is always 8 digits, from
                // 10000000 up to 99999998. For example, 0 gives "10000000".
                String pCodeDesKey = String.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
                String pCodeOriginal = loginValue;
                String rsaKey = RsaUtil.encrypt(pCodeDesKey, RSA_PUBLIC_KEY);
                String pCodeEncrypt = "";
                JSONObject pInfo = new JSONObject();
                pInfo.put(PhoneParams.phoneKey, loginKey);
                pInfo.put(PhoneParams.pCodeKey, pCodeOriginal);

                // The plaintext is {"phone": number, "pCode": loginValue} with the plain number,
                // because loginKey is only reassigned after this block.
                byte[] pCodeBytesBase64 = DesUtil.encrypt(pInfo.toString().getBytes("UTF-8"), pCodeDesKey);
                pCodeEncrypt = BASE64.encode(pCodeBytesBase64);

                JSONObject pInfoJson = new JSONObject();
                try {
                    pInfoJson.put(PhoneParams.desKeyKey, rsaKey);
                    pInfoJson.put(PhoneParams.dataKey, pCodeEncrypt);
                } catch (Exception e) {
                }
                // If anything in the block throws, pInfo is left out and the request is still sent
                // without it.
                bodyParams.put(PhoneParams.pInfoKey, pInfoJson.toString());
            } catch (Exception e) {
            }
            // Only the local loginKey changes; the loginKey field set in login keeps the plain
            // number.
            loginKey = RsaUtil.encrypt(loginKey, RSA_PUBLIC_KEY);
        }

        switch (loginType) {
            case Phone:
                params.put(PhoneParams.phoneKey, loginKey);
                params.put(PhoneParams.channelIdKey, Device.CHANNEL_ID);
                params.put(PhoneParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(PhoneParams.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(PhoneParams.imeiKey, DeviceInfor.getIMEI());
                if (mergeMe) {
                    params.put(PhoneParams.isMergeMeKey, "1");
                }
                bodyParams.put(PhoneParams.userNameKey, Account.getInstance().getUserName());
                break;
            case TorbedorId:
                // loginValue goes out as the password. The device model is sent without urlEncode,
                // unlike in the phone-style cases.
                params.put(TorbedorIdParams.userNameKey, loginKey);
                params.put(TorbedorIdParams.passwordKey, loginValue);
                params.put(TorbedorIdParams.imeiKey, DeviceInfor.getIMEI());
                params.put(TorbedorIdParams.channelIdKey, Device.CHANNEL_ID);
                params.put(TorbedorIdParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(TorbedorIdParams.deviceKey, DeviceInfor.mModelNumber);
                if (mergeMe) {
                    params.put(TorbedorIdParams.isMergemeKey, "1");
                }
                break;
            case AuthCode:
                params.put(AuthCodeParams.userNameKey, loginKey);
                params.put(AuthCodeParams.authCodeKey, loginValue);
                params.put(AuthCodeParams.imeiKey, DeviceInfor.getIMEI());
                params.put(AuthCodeParams.channelIdKey, Device.CHANNEL_ID);
                params.put(AuthCodeParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(AuthCodeParams.refreshMytokenKey, "0");
                // p1 carries the current account's user id, taken from Account.
                params.put(AuthCodeParams.p1Key, Account.getInstance().getUserId());
                if (mergeMe) {
                    params.put(AuthCodeParams.isMergemeKey, "1");
                }
                break;
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
            case ChangePhoneNew:
                params.put(PhoneParams.phoneKey, loginKey);
                params.put(PhoneParams.channelIdKey, Device.CHANNEL_ID);
                params.put(PhoneParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(PhoneParams.imeiKey, DeviceInfor.getIMEI());
                params.put(PhoneParams.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));

                // Bind and change-phone requests also carry the current account name and session
                // key, inside the signed params.
                if(loginType == LoginType.BundPhone || loginType == LoginType.ChangePhoneNew){
                    params.put(PhoneParams.userNameKey, Account.getInstance().getAccountName());
                    params.put(PhoneParams.tokenKey, Account.getInstance().getSessionKey());
                }
                break;
            // UMVerifyLogin sends loginKey unchanged as accessToken in the unsigned body, since it
            // skipped the encryption block.
            case UMVerifyLogin:
                params.put(UmVerifyParams.channelIdKey, Device.CHANNEL_ID);
                params.put(UmVerifyParams.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(UmVerifyParams.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(UmVerifyParams.imeiKey, DeviceInfor.getIMEI());

                bodyParams.put(UmVerifyParams.userNameKey, Account.getInstance().getUserName());
                bodyParams.put(UmVerifyParams.accessTokenKey, loginKey);
                bodyParams.put("newP4","501656");
                bodyParams.put(UmVerifyParams.p1Key, Account.getInstance().getUserId());
                break;
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        // Signing happens after extraParams are merged but before any body field is added; moving
        // it changes which fields the hash covers.
        addHashSignature(params);

        // Box ID is added only for these types, URL-encoded; TorbedorId, AuthCode, BundPhone and
        // ChangePhoneNew never send it.
        if (loginType == LoginType.Phone || loginType == LoginType.Forget || loginType == LoginType.ChangePwd ||
                loginType == LoginType.NeedBindPhone || loginType == LoginType.NeedVerify || loginType == LoginType.UMVerifyLogin) {
            //smid
            String boxId = ShumeiBoxIdManager.fetchBoxId();
            if (!TextUtils.isEmpty(boxId)) {
                bodyParams.put("smboxid", DeviceInfor.urlEncode(boxId));
            }
        }
        if (!TextUtils.isEmpty(loginSource)) {
            bodyParams.put("loginSource", loginSource);
        }
        // utdId is always put, so bodyParams is never empty by this point.
        bodyParams.put("utdId", UTDevice.getUtdid(APP.getAppContext()));
        if (!bodyParams.isEmpty()) {
            params.putAll(bodyParams);
        }

        return params;
    }

    @Override
    protected boolean parseLoginResponse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // getInt and getString throw when "code" or "msg" is missing, which leads to the catch
            // below. There the failure is reported with the previous resultCode and message.
            resultCode = jsonObj.getInt("code");
            message = jsonObj.getString("msg");
            if (resultCode != 0) {
                if (callback != null) {
                    callback.onLoginResult(false, response, resultCode, message, pcodeSid, isNewlyBound, mergedFlag);
                }
                return false;
            }
            // Bind and change-phone replies end here and return true; the body is applied to
            // accountInfo and Account only when a callback is set.
            if (loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
                if (callback != null) {
                    JSONObject accountInfo = jsonObj.optJSONObject("body");
                    if (accountInfo != null) {
                        this.accountInfo = toStringMap(accountInfo);
                        Account.getInstance().restoreFromJson(accountInfo.toString());
                    }
                    callback.onLoginResult(true, response, resultCode, message, pcodeSid, isNewlyBound, mergedFlag);
                }
                return true;
            }
            // Other types require a "body" object, and getJSONObject throws if it is absent. The
            // result reaches the callback later, through K12LoginManager's listener.
            JSONObject bodyJson = jsonObj.getJSONObject("body");
            K12LoginManager accountManager = new K12LoginManager();
            accountManager.setListener(new AuthorCallback() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onResult(boolean result, int resultCode, String message) {
                    if (callback != null) {
                        callback.onLoginResult(result, response, resultCode, message, pcodeSid, isNewlyBound, mergedFlag);
                    }
                }

                @Override
                public void onCancel() {
                    // The listener is cleared before reporting, and the failure uses this
                    // request's stored code, message and flags.
                    accountManager.listener = null;
                    if (callback != null) {
                        callback.onLoginResult(false, response, LoginRequest.this.resultCode, LoginRequest.this.message,
                                LoginRequest.this.pcodeSid, LoginRequest.this.isNewlyBound, LoginRequest.this.mergedFlag);
                    }
                }
            });
            accountManager.onLoginResponse(bodyJson);
            return true;
        } catch (Throwable e) {
            if (callback != null) {
                callback.onLoginResult(false, response, resultCode, message, pcodeSid, isNewlyBound, mergedFlag);
            }
            LOG.e(e);
        }
        return false;
    }

    /**
     * optString turns nested objects, arrays and numbers into their string forms, so every value
     * in the map is a String.
     */
    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new ArrayMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public Map<String, String> getAccountInfo() {
        return accountInfo;
    }

    /**
     * Both loginKey and loginValue must be non-empty, or nothing is sent and the callback is never
     * called. loginValue2 is used only for NeedBindPhone, where it becomes pendingPhone.
     */
    public void login(LoginType type, String loginKey, String loginValue, String loginValue2) {
        if (TextUtils.isEmpty(loginKey) || TextUtils.isEmpty(loginValue)) {
            return;
        }
        // Called before the request is created, pairing with the isUpToDate checks in
        // responseListener.
        updateCheckpoint();

        String url = null;
        // Phone, Forget, ChangePwd, NeedBindPhone and NeedVerify share one phone-login URL with
        // the box ID appended; the rest use their own endpoints.
        switch (type) {
            case Phone:
                this.loginKey = loginKey;
                loginType = LoginType.Phone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case TorbedorId:
                this.loginKey = loginKey;
                loginType = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                // AuthCode does not set the loginKey field, so it keeps the value from an earlier
                // call.
                loginType = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget:
                this.loginKey = loginKey;
                forgetFlow = true;
                loginType = LoginType.Forget;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                this.loginKey = loginKey;
                loginType = LoginType.ChangePwd;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone:
                this.loginKey = loginKey;
                loginType = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone:
                this.loginKey = loginKey;
                pendingPhone = loginValue2;
                loginType = LoginType.NeedBindPhone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                this.loginKey = loginKey;
                loginType = LoginType.NeedVerify;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew:
                this.loginKey = loginKey;
                loginType = LoginType.ChangePhoneNew;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                this.loginKey = loginKey;
                loginType = LoginType.UMVerifyLogin;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
        }

        Map<String, String> params = buildRequestParams(type, loginKey, loginValue, loginValue2);

        // Each call replaces the request field with a fresh HttpCacheRequest; onStart fires before
        // the post is issued.
        request = new HttpCacheRequest(responseListener);
        if (callback != null) {
            callback.onStart();
        }
        request.post(url, params);
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }
}
