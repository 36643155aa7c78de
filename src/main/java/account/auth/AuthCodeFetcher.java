/*
 * Fetches an auth code for a package and returns it to the caller synchronously. fetchAuthCode
 * builds signed parameters from the current account's user name and session key, a timestamp and
 * the package name, then starts an HttpTask. It then blocks the calling thread on lock until the
 * HTTP callback calls release. On event 5 the callback stores the parsed code in authCode before
 * waking the caller; on event 0 it only wakes it, so the caller gets null. done, authCode and
 * errorCode are shared between the waiting thread and the callback.
 */
package account.auth;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import auth.AuthCallback;
import http.HttpCallback;
import ae.HttpTask;

public class AuthCodeFetcher {

    public HttpTask http;
    public AuthCallback waiter;
    public String authCode;
    public int errorCode;
    /**
     * Set under lock by wakeWaiters, so a release that arrives before fetchAuthCode starts waiting
     * is still seen and the wait is skipped.
     */
    public boolean done;
    public Object lock = new Object();

    public AuthCodeFetcher() {
    }

    public static void release(AuthCodeFetcher probe) {
        probe.wakeWaiters();
    }

    private void wakeWaiters() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * The map is a TreeMap, so its entries stay in key order. The sign is computed over the four
     * entries and added afterwards, so the sign entry is not part of the signed string.
     */
    public Map<String, String> buildSignedParams(String packageName) {
        SortedMap<String, String> signMap = new TreeMap<>();
        signMap.put(RequestKeys.USER_NAME, Account.getInstance().getUserName());
        signMap.put(RequestKeys.SESSION_ID, Account.getInstance().getSessionKey());
        signMap.put(RequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        signMap.put(RequestKeys.APP_ID, packageName);

        String paramStr = Util.getSortedParamStr(signMap);
        String sign = Account.getInstance().encryptString(paramStr);
        signMap.put(RequestKeys.SIGN, sign);
        return signMap;
    }

    public String fetchAuthCode(String packageName, String unusedFirst, String unusedSecond) {
        Map<String, String> params = buildSignedParams(packageName);
        // Reset before the request starts, so a result or completion flag from an earlier call
        // cannot be returned or end the wait early.
        synchronized (lock) {
            done = false;
            authCode = null;
        }

        new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int type, Object data) {
                switch (type) {
                    case 0:
                        AuthCodeFetcher.release(AuthCodeFetcher.this);
                        break;
                    case 5:
                        parseAuthCode((String) data);
                        AuthCodeFetcher.release(AuthCodeFetcher.this);
                    default:
                        break;
                }
            }
        }).execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);

        // Checking done under the same lock that wakeWaiters takes means a notify cannot slip in
        // between the check and the wait.
        synchronized (lock) {
            if (!done) {
                try {
                    // 直到 wakeWaiters() 被调用才返回
                    lock.wait();
                } catch (InterruptedException e) {
                    // 被外部中断才会返回 否则永远等待
                    LOG.e(e);
                }
            }
        }

        // Null when the request reported event 0, when the server code was non-zero, or when the
        // body could not be parsed.
        return authCode;
    }

    /**
     * Reads the integer code into errorCode and reads body.auth_code only when that code is 0.
     * Returns true only in that case; any JSON error returns false and leaves authCode as it was.
     */
    public boolean parseAuthCode(String body) {
        try {
            JSONObject json = new JSONObject(body);
            errorCode = json.getInt(ResponseKeys.CODE);

            if (errorCode == 0) {
                JSONObject object = json.getJSONObject(ResponseKeys.BODY);
                authCode = object.getString(ResponseKeys.AUTH_CODE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Form field names used in the signed auth-code request.
     */
    public class RequestKeys {
        public static final String APP_ID = "app_id";
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String PACKAGE_NAME = "package_name";
        public static final String PACKAGE_HASH = "package_hash";
        public static final String SIGN = "sign";
    }

    /**
     * Response JSON keys; the expected shape is {code, msg, body: {auth_code}}.
     */
    public class ResponseKeys {
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";
        public static final String AUTH_CODE = "auth_code";
    }
}
