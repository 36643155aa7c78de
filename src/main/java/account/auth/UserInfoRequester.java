/*
 * Fetches the signed-in account's profile and reports it to a UserInfoCallback. requestUserInfo
 * signs a form with the user name, session and timestamp, calls onStart, and posts the form. A
 * reply goes to handleUserInfoResponse. On code 0 it restores the Account from the body and passes
 * nick, avatar, phone and sex in a Bundle; any error or failure produces onResult(false) with an
 * errno. onStart is sent only if a listener is set when the request starts.
 */
package account.auth;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import http.HttpCallback;
import ae.HttpTask;
import app.crypto.StringChecker;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserInfoRequester {
    public class UserInfoParamKeys {
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIME_STAMP = "timestamp";
        public static final String SIGN = "sign";

    }

    public class UserInfoResponseKeys {
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";

        public static final String PHONE = "phone";
        /**
         * The value is read from the reply under this key, but the Bundle stores it under the
         * lower-case key sex.
         */
        public static final String SEX = "SEX";
        public static final String NICK = "nick";
        public static final String AVATAR = "avatar";

    }

    public HttpTask httpTask;
    public UserInfoCallback listener;

    /**
     * Copies four fields with opt getters, so a missing field becomes an empty string or 0. If the
     * JSON does not parse, result is left unchanged.
     */
    private void parseUserInfo(String jsonUserInfo, Bundle result) {
        JSONObject jUserInfo;
        try {
            jUserInfo = new JSONObject(jsonUserInfo);
            String nick = jUserInfo.optString(UserInfoResponseKeys.NICK);
            String avatar = jUserInfo.optString(UserInfoResponseKeys.AVATAR);
            try {
                // QQ头像换成大图
                if (!StringChecker.isEmpty(avatar) && avatar.contains("q.qlogo.cn/qqapp")) {
                    // Everything from the last /40 on is replaced, so a path ending in .../40
                    // becomes .../100. If /40 is absent, lastIndexOf gives -1, substring throws,
                    // and the catch restores the original avatar.
                    avatar = avatar.substring(0, avatar.lastIndexOf("/40")) + "/100";
                }
            } catch (Exception e) {
                avatar = jUserInfo.optString(UserInfoResponseKeys.AVATAR);
                LOG.e(e);
            }
            String phone = jUserInfo.optString(UserInfoResponseKeys.PHONE);
            int sex = jUserInfo.optInt(UserInfoResponseKeys.SEX);

            result.putString(UserInfoResponseKeys.NICK, nick);
            result.putString(UserInfoResponseKeys.AVATAR, avatar);
            result.putString(UserInfoResponseKeys.PHONE, phone);
            result.putInt("sex", sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> buildSignedParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(UserInfoParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(UserInfoParamKeys.SESSION_ID, Account.getInstance().getSessionKey());
        long timestamp = System.currentTimeMillis();
        params.put(UserInfoParamKeys.TIME_STAMP, String.valueOf(timestamp));
        String args = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptString(args);
        params.put(UserInfoParamKeys.SIGN, sign);
        return params;
    }

    public void requestUserInfo() {

        Map<String, String> params = buildSignedParams();
        HttpTask task = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int id, Object obj) {
                switch (id) {
                    case 0:
                        if (listener != null) {
                            Bundle userResult = new Bundle();
                            // A failed request reports errno -1 and no errmsg.
                            userResult.putInt("errno", -1);
                            listener.onResult(false, userResult);
                        }
                        break;
                    case 5:
                        String str = (String) obj;
                        handleUserInfoResponse(str);
                        break;
                }
            }
        });
        // onStart fires before execute, so it always comes before that request's result.
        if (listener != null) {
            listener.onStart();
        }
        task.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);

    }

    /**
     * The Account is restored from the body even when no listener is set. Returns true only for
     * code 0 with a body. Every other path reports errno and errmsg; bad JSON gives errno 0, or
     * the code read before the throw, with an empty message.
     */
    public boolean handleUserInfoResponse(String jsonUserInfo) {

        int errorCode = 0;
        String errorMsg = "";
        Bundle userResult = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonUserInfo);
            errorCode = json.getInt(UserInfoResponseKeys.CODE);

            if (errorCode == 0) {
                JSONObject userInfo = json.getJSONObject(UserInfoResponseKeys.BODY);

                if (userInfo != null) {
                    Account.getInstance().restoreFromJson(userInfo.toString());
                    if (listener != null) {
                        // The listener receives the parsed Bundle only after the Account has been
                        // restored.
                        parseUserInfo(userInfo.toString(), userResult);
                        listener.onResult(true, userResult);
                    }
                    return true;
                }
            } else {
                errorMsg = json.optString(UserInfoResponseKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            userResult.putInt("errno", errorCode);
            userResult.putString("errmsg", errorMsg);
            listener.onResult(false, userResult);
        }
        return false;
    }

    public void setListener(UserInfoCallback listener) {
        this.listener = listener;
    }

}
