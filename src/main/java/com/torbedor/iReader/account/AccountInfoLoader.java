/*
 * Fetches the signed-in user's profile and reports the outcome to an AccountResultCallback. Each
 * fetch method builds its parameters and creates an HttpCacheRequest whose listener does two
 * things: it turns a transport failure into onResult(false) with errno -1, and it passes any reply
 * to parseUserInfoResponse. The method then calls onStart and executes the request. A successful
 * body is written into the Account singleton and copied into a Bundle for the callback.
 * setCallback must run before a fetch for onStart and onResult to be delivered.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountInfoLoader {
    class AccountInfoRequestKeys {
        final static String USER_NAME_KEY = "user_name";
        final static String SESSION_ID_KEY = "session_id";
        final static String TIMESTAMP_KEY = "timestamp";
        final static String SIGN_KEY = "sign";
    }

    class AccountInfoResponseKeys {
        final static String CODE_KEY = "code";
        final static String BODY_KEY = "body";
        final static String MSG_KEY = "msg";
        final static String NICK_KEY = "nick";
        final static String SEX_KEY = "SEX";
        final static String AVATAR_KEY = "avatar";
        final static String PHONE_KEY = "phone";
    }

    private AccountResultCallback callback;
    private com.torbedor.net.HttpCacheRequest request;

    /**
     * Copies nick, avatar (passed through Util.convertAvatar), bindPhone, bindWechat and bindQQ
     * into the bundle under the same key names. optString yields "" for a missing key, so absent
     * fields still appear as empty strings. If the body is not valid JSON, the constructor throws
     * first and no key is added.
     */
    private void fillUserInfoBundle(String body, Bundle bundle) {
        try {
            JSONObject root = new JSONObject(body);
            String nick = root.optString(AccountInfoResponseKeys.NICK_KEY);
            String phone = root.optString("bindPhone");

            bundle.putString("nick", nick);
            bundle.putString("avatar", Util.convertAvatar(root.optString(AccountInfoResponseKeys.AVATAR_KEY)));
            bundle.putString("bindPhone", phone);
            bundle.putString("bindWechat", root.optString("bindWechat"));
            bundle.putString("bindQQ", root.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the user name, session key and current millisecond timestamp. The TreeMap keeps the
     * keys sorted (session_id, timestamp, user_name), and that ordered set becomes one string that
     * Account encrypts. The timestamp makes each call's signature differ.
     */
    protected Map<String, String> buildSignedParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AccountInfoRequestKeys.USER_NAME_KEY, Account.getInstance().getUserName());
        params.put(AccountInfoRequestKeys.SESSION_ID_KEY, Account.getInstance().getSessionKey());
        params.put(AccountInfoRequestKeys.TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));

        String plainStr = Util.getSortedParamStr(params);
        String signature = Account.getInstance().encryptString(plainStr);
        // sign is added only after the plain string is built, so it is not part of the signed
        // text.
        params.put(AccountInfoRequestKeys.SIGN_KEY, signature);
        return params;
    }

    public void setCallback(AccountResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when code is 0 and a body object is present. The body is then restored
     * into Account even with no callback set, and a set callback gets onResult(true) with the
     * filled bundle.
     */
    protected boolean parseUserInfoResponse(String response) {
        String errmsg = "";
        Bundle bundle = new Bundle();
        int errorNo = 0;
        try {
            JSONObject root = new JSONObject(response);
            errorNo = root.getInt(AccountInfoResponseKeys.CODE_KEY);
            if (errorNo == 0) {
                // A reply with code 0 but no body object makes getJSONObject throw, so it is
                // reported as a failure with errno 0 and an empty errmsg.
                JSONObject body = root.getJSONObject(AccountInfoResponseKeys.BODY_KEY);
                if (body != null) {
                    Account.getInstance().restoreFromJson(body.toString());
                    if (callback != null) {
                        fillUserInfoBundle(body.toString(), bundle);
                        callback.onResult(true, bundle);
                    }
                    return true;
                }
            }
            else {
                errmsg = root.optString(AccountInfoResponseKeys.MSG_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // errno stays 0 when the reply could not be parsed or lacked a body, so errno 0 with
        // success false means a malformed reply. For example, {"code":3,"msg":"x"} gives errno 3
        // and errmsg "x".
        if (callback != null) {
            bundle.putInt("errno", errorNo);
            bundle.putString("errmsg", errmsg);
            callback.onResult(false, bundle);
        }
        return false;
    }

    public void fetchUserInfo() {
        Map<String, String> params = buildSignedParams();

        com.torbedor.net.HttpRequest req = new com.torbedor.net.HttpCacheRequest(new com.torbedor.net.HttpEventListener() {
            @Override
            public void onHttpEvent(int type, Object param) {
                switch (type) {
                    case 0: // request failed
                        if (callback != null) {
                            Bundle bundle = new Bundle();
                            // -1 marks a transport failure, kept apart from server codes; no
                            // errmsg is set.
                            bundle.putInt("errno", -1);
                            callback.onResult(false, bundle);
                        }
                        break;
                    case 5: // response received
                        parseUserInfoResponse((String) param);
                        break;
                    default:
                        break;
                }
            }
        });
        if (callback != null) {
            callback.onStart();
        }
        req.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }

    /**
     * Follows the same flow as fetchUserInfo, but sends the device model, account name, session
     * key and IMEI with a hash signature to the K12 user info endpoint.
     */
    public void fetchK12UserInfo() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("device", DeviceInfor.mModelNumber);
        params.put("userName", Account.getInstance().getAccountName());
        params.put("token", Account.getInstance().getSessionKey());
        params.put("imei", DeviceInfor.getIMEI());
        BaseAccountHandler.addHashSignature(params);
        // channelId and versionId are put after addHashSignature runs, so that call sees only the
        // four entries above.
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);

        com.torbedor.net.HttpRequest req = new com.torbedor.net.HttpCacheRequest(new com.torbedor.net.HttpEventListener() {
            @Override
            public void onHttpEvent(int type, Object param) {
                switch (type) {
                    case 0: // request failed
                        if (callback != null) {
                            Bundle b = new Bundle();
                            b.putInt("errno", -1);
                            callback.onResult(false, b);
                        }
                        break;
                    case 5: // response received
                        parseUserInfoResponse((String) param);
                        break;
                    default:
                        break;
                }
            }
        });
        if (callback != null) {
            callback.onStart();
        }
        req.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), params);
    }
}
