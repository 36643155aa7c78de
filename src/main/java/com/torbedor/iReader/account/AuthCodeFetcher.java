/*
 * Fetches an auth code for an app id by posting a signed request and blocking the caller until the
 * response listener reports completion or error. buildSignedParams signs the user name, session
 * key, timestamp and app id. fetchAuthCode resets the shared finished flag and authCode under the
 * lock, runs the request, then waits on that lock. The listener parses the reply into authCode and
 * calls markFinished to wake the caller.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeFetcher {

    /**
     * finished and authCode are shared between the waiting caller and the listener thread; both
     * are reset at the start of each fetch.
     */
    boolean finished;
    Object  lock = new Object();
    int responseCode;
    HttpCacheRequest httpRequest;
    AuthTokenCallback listener;
    String authCode;

    /** 标记请求结束并唤醒等待线程 */
    private void markFinished() {
        synchronized (lock) {
            this.finished = true;
            lock.notifyAll();
        }
    }

    /**
     * The TreeMap orders keys alphabetically (app_id, session_id, timestamp, user_name), so the
     * same values give the same string to sign; sign is put only after encrypting, so it does not
     * cover itself.
     */
    protected Map<String, String> buildSignedParams(String appId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(SignParamKeys.userNameKey, Account.getInstance().getUserName());
        params.put(SignParamKeys.sessionIdKey, Account.getInstance().getSessionKey());
        params.put(SignParamKeys.timestampKey, String.valueOf(System.currentTimeMillis()));
        params.put(SignParamKeys.appIdKey, appId);
        String origin = Util.getSortedParamStr(params);
        String signedStr = Account.getInstance().encryptString(origin);
        params.put(SignParamKeys.signKey, signedStr);
        return params;
    }

    public String fetchAuthCode(String appId, String appName, String pageSource) {
        Map<String, String> params = buildSignedParams(appId);
        // Reset before executing, so a flag or code left from an earlier call cannot end this wait
        // early.
        synchronized (lock) {
            finished = false;
            authCode = null;
        }
        HttpEventListener listener = new HttpEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object msgObj) {
                switch (msgType) {
                    case 5: // 请求完成, 返回字符串
                        String resp = (String) msgObj;
                        parseResponse(resp);
                        markFinished();
                        break;
                    case 0: // 请求出错
                        markFinished();
                        break;
                }
            }
        };
        HttpCacheRequest httpRequest = new HttpCacheRequest(listener);
        httpRequest.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);
        synchronized (lock) {
            // Checking finished under the same lock that markFinished takes means a reply arriving
            // before this point is not missed: the flag is already true and no wait happens.
            if (!finished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null after an error message, a nonzero code, a parse failure or an interrupted wait.
        return authCode;
    }

    /**
     * responseCode is stored even when nonzero; authCode is set only for code 0, and a JSON error
     * leaves it unchanged and returns false.
     */
    protected boolean parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            responseCode = jObj.getInt(ResponseKeys.codeKey);
            boolean ret = responseCode == 0;
            if(ret) {
                JSONObject body = jObj.getJSONObject(ResponseKeys.bodyKey);
                authCode = body.getString(ResponseKeys.authCodeKey);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    class SignParamKeys {
        static final String appIdKey = "app_id";
        static final String packageHashKey = "package_hash";
        static final String signKey = "sign";
        static final String packageNameKey = "package_name";
        static final String sessionIdKey = "session_id";
        static final String userNameKey = "user_name";
        static final String timestampKey = "timestamp";
    }

    class ResponseKeys {
        static final String codeKey = "code";
        static final String bodyKey = "body";
        static final String msgKey = "msg";
        static final String authCodeKey = "auth_code";
    }
}
