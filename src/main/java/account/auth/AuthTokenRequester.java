/*
 * Requests an access token for another app on behalf of the signed-in account and returns at once;
 * the result arrives later through an AuthCallback. requestAuthToken stores the callback and posts
 * a form signed over the account, app id, package name and hash. The HTTP callback parses the
 * reply into the shared token and errorCode, then calls the stored callback. The same token object
 * is reused across requests, so fields set by an earlier success remain on it after a later
 * failure.
 */
package account.auth;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import auth.AuthCallback;
import http.HttpCallback;
import ae.HttpTask;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthTokenRequester {
    public class AuthTokenParamKeys {
        /* 获取授权Token接口接口参数 */
        public static final String APP_ID = "app_id";
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIME_STAMP = "timestamp";
        public static final String PKG_NAME = "package_name";
        public static final String HASH = "package_hash";
        public static final String SIGN = "sign";
    }

    public class AuthTokenResponseKeys {
        /* 获取授权Token接口 响应参数 */
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";
        public static final String OPEN_UID = "open_uid";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRE_DATE = "expires_in";
    }

    public HttpTask httpTask;
    public AuthCallback callback;
    /**
     * One instance shared by every request. Its error code is updated on each reply or failure;
     * its id, token and expiry are updated only on success.
     */
    public AuthToken token = new AuthToken();

    public int errorCode;

    public void requestAuthToken(String appId, String packageName,
            String hash, AuthCallback callback) {
        // The callback is read from this field when the event arrives, not captured per request.
        this.callback = callback;

        Map<String, String> params = buildSignedParams(appId, packageName, hash);
        HttpTask task = new HttpTask(new HttpCallback() {

            @Override
            public void onHttpEvent(int id, Object obj) {
                switch (id) {
                    case 5: {
                        String str = (String) obj;
                        // success is true only for code 0 with a non-empty open_uid and
                        // access_token. The callback still receives errorCode 0 when the code is 0
                        // but a field is empty.
                        boolean success = parseAuthToken(str);
                        token.setErrorCode(errorCode);
                        AuthCallback cb = AuthTokenRequester.this.callback;
                        if (cb != null) {
                            cb.onResult(success, errorCode, token, null);
                        }
                        break;
                    }
                    case 0: {
                        // Only a "recv timeout" String sets ERR_CODE_NET_IO. Other failures keep
                        // the previous errorCode, which is 0 on a fresh instance or else the last
                        // parsed code.
                        if (obj instanceof String && "recv timeout".equals(obj)) {
                            AuthTokenRequester.this.errorCode = AuthToken.ERR_CODE_NET_IO;
                        }
                        token.setErrorCode(errorCode);
                        AuthCallback cb = AuthTokenRequester.this.callback;
                        if (cb != null) {
                            cb.onResult(false, errorCode, token, null);
                        }
                        break;
                    }
                }
            }
        });
        task.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN), params);
    }

    /**
     * getString and getLong throw on a missing or mistyped key, which leads to false. errorCode
     * keeps any code that was read before the throw.
     */
    public boolean parseAuthToken(String json) {
        try {
            JSONObject jObject = new JSONObject(json);
            errorCode = jObject.getInt(AuthTokenResponseKeys.CODE);
            if (errorCode == 0) {
                JSONObject body = jObject.getJSONObject(AuthTokenResponseKeys.BODY);

                String openId = body.getString(AuthTokenResponseKeys.OPEN_UID);
                String accessToken = body.getString(AuthTokenResponseKeys.ACCESS_TOKEN);
                long expires = body.getLong(AuthTokenResponseKeys.EXPIRE_DATE);
                // When either value is empty, token is left unchanged and false is returned.
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                    token.setOpenUid(openId);
                    token.setAccessToken(accessToken);
                    token.setExpiresIn(expires);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keys are signed in TreeMap order: app_id, package_hash, package_name, session_id, timestamp,
     * user_name. The sign over these six fields is added last.
     */
    public Map<String, String> buildSignedParams(String appId, String packageName,
            String hash) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthTokenParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthTokenParamKeys.SESSION_ID, Account.getInstance().getSessionKey());
        params.put(AuthTokenParamKeys.TIME_STAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthTokenParamKeys.APP_ID, appId);
        params.put(AuthTokenParamKeys.PKG_NAME, packageName);
        params.put(AuthTokenParamKeys.HASH, hash);
        String args = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptString(args);
        params.put(AuthTokenParamKeys.SIGN, sign);
        return params;
    }
}
