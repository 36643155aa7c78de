/*
 * Logs a user in with a third-party platform's authorization code. loginByOAuth collects account,
 * device and package fields into query parameters, builds signed headers from them and posts them
 * to the OAuth login endpoint. The HttpTask handler parses the JSON reply, fills the session id
 * through PhoneLoginHelper.parseSessionId and reports to the callback through notify methods that
 * ignore a null callback.
 */
package app.login2;

import ae.HttpTask;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.taiji.bean.ZYUserInfo;
import com.torbedor.iReader.app.identity.account.config.ZYLoginURL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import support.ContextProvider;
import app.support.LoginUtils;
import app.support.SignUtils;

import org.json.JSONObject;

/**
 * 第三方登录
 */
public class OAuthLoginHelper {
    public static final String TAG = "ZYLogin";

    public interface OAuthLoginCallback {
        void onFailure(int code, String message);

        void onSuccess(ZYUserInfo userInfo, String data);
    }

    public static void loginByOAuth(String platform, String code, final OAuthLoginCallback callback) {
        HttpTask client = new HttpTask((id, result) -> {
            try {
                String resultString = (String) result;
                JSONObject jsonObject = new JSONObject(resultString);
                // The server's result code; the enclosing parameter code is the authorization code,
                // which a lambda's local may not shadow.
                int resultCode = jsonObject.optInt("code", -1);
                String msg = jsonObject.optString("msg", "登录失败");
                LOG.E("ZYLogin", "code = " + resultCode + ", msg = " + msg);
                // Only ids 5 and 0 are handled; any other id ends without a callback. With id 5,
                // code 0 and a non-empty body yield onSuccess with the parsed user and the whole
                // raw response. Code 3 with msg x yields onFailure(3, x), and a missing code
                // counts as -1.
                switch (id) {
                    case 5: {
                        String body = jsonObject.optString("body", "");
                        if (resultCode == 0 && !TextUtils.isEmpty(body)) {
                            ZYUserInfo userInfo = JSON.parseObject(body, ZYUserInfo.class);
                            // A null user or token skips session parsing, so onSuccess can receive
                            // a user whose zysid is unset, or a null user.
                            if (userInfo != null && userInfo.token != null) {
                                userInfo.zysid = PhoneLoginHelper.parseSessionId(userInfo.token);
                            }
                            notifySuccess(userInfo, resultString, callback);
                        } else {
                            notifyFailure(resultCode, msg, callback);
                        }
                        break;
                    }
                    case 0: {
                        notifyFailure(resultCode, msg, callback);
                        break;
                    }
                }
            } catch (Exception e) {
                // Unparseable JSON, a non-String result or an exception thrown by parseSessionId
                // all end here as onFailure(-1) with the default message.
                LOG.E("ZYLogin", e.getMessage());
                notifyFailure(-1, "登录失败", callback);
            }
        });
        Context context = ContextProvider.getContext();
        String packageName = context.getPackageName();
        // Base parameters come from the account token; the fields below go into the same map,
        // which is later signed and posted.
        Map<String, String> queryParams = LoginUtils.buildQueryParams(SignUtils.getAccountToken());

        queryParams.put("zyeid", Account.getInstance().getZyeid());
        queryParams.put("rgt", "7");
        queryParams.put("flag", "1");

        queryParams.put("type", "0");
        queryParams.put("pkg_name", packageName);
        queryParams.put("code", code);
        queryParams.put("platform", platform);
        queryParams.put("visitor_id", Account.getInstance().getUserName());
        queryParams.put("device_no", SignUtils.getAccountToken());
        // Headers are built from the finished parameter map, so every put above must come before
        // this call; the path given here is the one appended to the host for the URL.
        Map<String, String> headers = SignUtils.buildSignHeadersSha256("/taiji_user/open/login/loginByOAuthWithCode", null, queryParams, true);
        client.setHeaders(headers);
        String url = ZYLoginURL.getHost() + "/taiji_user/open/login/loginByOAuthWithCode";
        client.post(url, queryParams);
    }

    public static void notifyFailure(int code, String msg, OAuthLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onFailure(code, msg);
    }

    public static void notifySuccess(ZYUserInfo userInfo, String body, OAuthLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onSuccess(userInfo, body);
    }
}
