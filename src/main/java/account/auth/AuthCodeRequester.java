/*
 * Fetches an authorization code for an app id by posting a signed form, and blocks the calling
 * thread until a reply or a failure arrives. requestAuthCode resets the shared result under lock,
 * starts the HTTP task, and then waits on lock. The HTTP callback parses a reply into authCode and
 * errorCode and calls wakeWaiter, which sets isDone and releases the waiting caller.
 */
package account.auth;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import auth.AuthCallback;
import http.HttpCallback;
import ae.HttpTask;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeRequester {
    public class AuthCodeParamKeys {
        /* 获取授权码接口接口参数 */
        public static final String APP_ID = "app_id";
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIME_STAMP = "timestamp";
        public static final String PKG_NAME = "package_name";
        public static final String HASH = "package_hash";
        public static final String SIGN = "sign";
    }

    public class AuthCodeResponseKeys {
        /* 获取授权码接口 响应参数 */
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";
        public static final String AUTH_CODE = "authorization_code";
    }

    public HttpTask httpTask;
    public AuthCallback callback;
    public Object lock = new Object();
    /**
     * Guarded by lock. It is set before notifyAll so that a reply arriving before the caller
     * starts waiting is still seen.
     */
    public boolean isDone;

    public String authCode;
    /**
     * Code from the last parsed reply. It stays unchanged when the request fails or the code
     * cannot be read.
     */
    public int errorCode;

    private void wakeWaiter() {
        synchronized (lock) {
            isDone = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns the code, or null on a request failure, a nonzero reply code, bad JSON or an
     * interrupted wait.
     */
    public String requestAuthCode(String appId, String packageName, String hash) {

        synchronized (lock) {
            isDone = false;
            authCode = null;
        }
        Map<String, String> params = buildSignedParams(appId);
        HttpTask task = new HttpTask(new HttpCallback() {

            @Override
            public void onHttpEvent(int id, Object obj) {
                switch (id) {
                    case 5:
                        String str = (String) obj;
                        parseAuthCode(str);
                        wakeWaiter();
                        break;
                    case 0:
                        wakeWaiter();
                        break;
                    default:
                        break;
                }
            }
        });
        task.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), params);

        // 同步等待请求结果
        synchronized (lock) {
            // Checking isDone covers a reply that was delivered before this block. There is a
            // single wait, so an interrupt returns whatever authCode holds, possibly null.
            if (!isDone) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    LOG.e(e);
                }
            }
        }
        return authCode;
    }

    /**
     * Sets authCode only when code is 0 and body has authorization_code. A missing key or bad JSON
     * is printed and gives false.
     */
    public boolean parseAuthCode(String json) {
        try {
            JSONObject jObject = new JSONObject(json);
            errorCode = jObject.getInt(AuthCodeResponseKeys.CODE);
            if (errorCode == 0) {
                JSONObject body = jObject.getJSONObject(AuthCodeResponseKeys.BODY);
                authCode = body.getString(AuthCodeResponseKeys.AUTH_CODE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The TreeMap keeps keys sorted, so getSortedParamStr sees app_id, session_id, timestamp,
     * user_name in that order. The sign is added afterward, so it is not part of its own input.
     */
    public Map<String, String> buildSignedParams(String appId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthCodeParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthCodeParamKeys.SESSION_ID, Account.getInstance().getSessionKey());
        params.put(AuthCodeParamKeys.TIME_STAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthCodeParamKeys.APP_ID, appId);
        String args = Util.getSortedParamStr(params);
        String sign = Account.getInstance().encryptString(args);
        params.put(AuthCodeParamKeys.SIGN, sign);
        return params;
    }

}
