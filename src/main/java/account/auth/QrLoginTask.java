/*
 * Confirms a QR-code login on the server for the signed-in account. The caller's parameter map is
 * extended by start with the user name, session key and a timestamp, then signed and sent through
 * HttpTask. A response body (event 5) goes to parseLoginResponse; a failure (event 0) reports
 * status 2. The listener receives 1 when the server code is 0 and 3 when the body is malformed
 * JSON. cancel suppresses any later reports but does not stop the request.
 */
package account.auth;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpCallback;
import ae.HttpTask;
import app.support.StringRes;

/**
 * qrlogin
 */
public class QrLoginTask {

    public HttpTask http;
    public HashMap<String, String> params;
    public QrLoginCallback listener;
    /**
     * Checked before each report; once set, no later event reaches the listener.
     */
    public boolean cancelled = false;

    public QrLoginTask(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Static entry points used by the anonymous HTTP callback in start.
     */
    public static void onLoginResponse(QrLoginTask task, String body) {
        task.parseLoginResponse(body);
    }

    public static void onError(QrLoginTask task, int status) {
        task.notifyListener(status);
    }

    private void notifyListener(int status) {
        if (cancelled) {
            return;
        }

        QrLoginCallback listener = this.listener;
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    private void parseLoginResponse(String body) {
        if (cancelled) {
            return;
        }

        try {
            JSONObject json = new JSONObject(body);
            int code = json.getInt("code");

            // A non-zero code shows nothing and reports nothing; only code 0 shows the toast and
            // reports status 1.
            if (code == 0) {
                APP.showToast(StringRes.LOGIN_SUCCESS);

                QrLoginCallback listener = this.listener;
                if (listener != null) {
                    listener.onStatus(1);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing code reports status 3.
            notifyListener(3);
        }
    }

    /**
     * 将 keys 数组与 values 对象解析为映射，解析失败返回 null
     */
    public static final HashMap<String, String> parseKeyValues(JSONObject obj) {

        JSONArray keys = null;
        JSONObject values = null;

        try {
            keys = obj.getJSONArray("keys");
            values = obj.getJSONObject("values");

            // Example: {"keys":["a"],"values":{"a":"x"}} gives {a=x}. A listed key absent from
            // values throws, so the whole result is null; entries in values that keys does not
            // list are ignored.
            int len = (keys == null) ? 0 : keys.length();
            HashMap<String, String> data = new HashMap<String, String>();
            for (int i = 0; i < len; i++) {
                String key = keys.getString(i);
                String value = values.getString(key);
                data.put(key, value);
            }
            return data;
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
            return null;
        }
    }

    public void start(QrLoginCallback listener) {

        this.listener = listener;

        // A null or empty map returns without a request or any report, though the listener is
        // still stored.
        if (params == null || params.isEmpty()) {
            return;
        }

        http = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int type, Object data) {
                switch (type) {
                    case 5:
                        onLoginResponse(QrLoginTask.this, (String) data);
                        break;
                    case 0:
                        onError(QrLoginTask.this, 2);

                }
            }
        });

        // These entries go into the map passed to the constructor, so the caller's own map is
        // changed.
        params.put(QrLoginKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(QrLoginKeys.SESSION_ID, Account.getInstance().getSessionKey());
        params.put(QrLoginKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        // The sign covers every entry present at this point, including the caller's, and is added
        // afterwards so it does not cover itself.
        String paramStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptString(paramStr);

        params.put(QrLoginKeys.SIGN, sign);
        http.execute(URL.appendURLParam(URL.URL_ACCOUNT_QR_LOGIN), params);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Keys that start adds to the request.
     */
    public class QrLoginKeys {
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String SIGN = "sign";
    }
}
