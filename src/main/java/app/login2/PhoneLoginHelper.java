/*
 * Logs a user in with a phone number and the given pCode. loginByPhone puts the account, phone and
 * pCode fields into query parameters, builds signed headers from them, reports the URL through
 * onRequestUrl and posts the request. The handler parses the JSON reply into a ZYUserInfo and
 * derives its zysid with parseSessionId, which the OAuth login also uses.
 */
package app.login2;

import ae.HttpTask;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.taiji.bean.ZYUserInfo;
import com.torbedor.iReader.app.identity.account.config.ZYLoginURL;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import app.crypto.AesUtil;
import app.crypto.RsaUtil;

import java.util.Map;

import app.support.LoginUtils;
import app.support.SignUtils;

import org.json.JSONObject;

/**
 * 手机号登录
 */
public class PhoneLoginHelper {
    public static final String TAG = "ZYLogin";

    /**
     * onRequestUrl fires once per request, before the post, so it is called even when the request
     * then fails.
     */
    public interface PhoneLoginCallback {
        void onFailure(int code, String message);

        void onSuccess(ZYUserInfo userInfo, String data);

        void onRequestUrl(String url);
    }

    public static void loginByPhone(String phone, String pCode, final PhoneLoginCallback callback) {
        HttpTask client = new HttpTask((id, result) -> {
            try {
                String resultString = (String) result;
                JSONObject jsonObject = new JSONObject(resultString);
                int code = jsonObject.optInt("code", -1);
                String msg = jsonObject.optString("msg", "登录失败");
                LOG.E("ZYLogin", "code = " + code + ", msg = " + msg);
                // Id 5 succeeds only when code is 0 and body is non-empty; code 0 with an empty
                // body is reported as onFailure(0, msg). Id 0 always reports failure, and any
                // other id produces no callback.
                switch (id) {
                    case 5: {
                        String body = jsonObject.optString("body", "");
                        if (code == 0 && !TextUtils.isEmpty(body)) {
                            ZYUserInfo userInfo = JSON.parseObject(body, ZYUserInfo.class);
                            // Without a token, zysid stays unset, yet success is still reported
                            // with the raw response string.
                            if (userInfo != null && userInfo.token != null) {
                                userInfo.zysid = parseSessionId(userInfo.token);
                            }
                            notifySuccess(userInfo, resultString, callback);
                        } else {
                            notifyFailure(code, msg, callback);
                        }
                        break;
                    }
                    case 0: {
                        notifyFailure(code, msg, callback);
                        break;
                    }
                }
            } catch (Exception e) {
                // Invalid JSON or a non-String result is reported as onFailure(-1) with the
                // default message.
                LOG.E("ZYLogin", e.getMessage());
                notifyFailure(-1, "登录失败", callback);
            }
        });
        Map<String, String> queryParams = LoginUtils.buildQueryParams(SignUtils.getAccountToken());

        queryParams.put("zyeid", Account.getInstance().getZyeid());
        // The user name is sent twice, as usr and as visitor_id.
        queryParams.put("usr", Account.getInstance().getUserName());
        queryParams.put("rgt", "7");
        queryParams.put("phone", phone);
        queryParams.put("flag", "1");

        queryParams.put("p_code", pCode);
        queryParams.put("visitor_id", Account.getInstance().getUserName());
        queryParams.put("type", "0");
        // Signed headers are computed from the completed map, so any new parameter must be put
        // before this line; the same path forms the request URL below.
        Map<String, String> headers = SignUtils.buildSignHeadersSha256("/taiji_user/open/login/loginByPhone", null, queryParams, true);
        client.setHeaders(headers);

        String url = ZYLoginURL.getHost() + "/taiji_user/open/login/loginByPhone";
        if (callback != null) {
            callback.onRequestUrl(url);
        }
        client.post(url, queryParams);
    }

    /**
     * Decrypts in two steps. token.aes_key is Base64-decoded and RSA-decrypted with the platform
     * public key to give the AES key. That key decrypts token.data into JSON, whose session_id is
     * returned. Returns null on empty plaintext or on any exception in the AES or JSON step. The
     * RSA step sits outside the try, so its exceptions reach the caller, where the response
     * handler logs them and reports a failure.
     */
    public static String parseSessionId(ZYUserInfo.Token token) {
        String aesKey = RsaUtil.decryptRsaPublic(BASE64.decode(token.aes_key), 
            ZYPlatformUtil.getZysidRSAPubKey());
        try {
            String decrypt = AesUtil.decryptAesBase64(token.data, aesKey);
            if (!TextUtils.isEmpty(decrypt)) {
                JSONObject jsonObject = new JSONObject(decrypt);
                return jsonObject.getString("session_id");
            }
        } catch (Exception e) {
            // getString throws when session_id is absent, so a decrypted reply without that field
            // also ends here.
            LOG.e(e);
        }
        return null;
    }

    /**
     * Both notify methods return silently on a null callback, so loginByPhone accepts a null
     * callback.
     */
    public static void notifyFailure(int code, String msg, PhoneLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onFailure(code, msg);
    }

    public static void notifySuccess(ZYUserInfo userInfo, String body, PhoneLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onSuccess(userInfo, body);
    }
}
