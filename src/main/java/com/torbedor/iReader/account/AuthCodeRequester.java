/*
 * Turns an asynchronous authorization-code request into a blocking call. requestAuthCode signs the
 * session with the app id, resets done and authorizationCode under lock, starts an
 * HttpCacheRequest and waits on lock. The listener parses any reply into authorizationCode and
 * then calls signalDone. That wakes the caller, which returns the field.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeRequester {
	com.torbedor.net.HttpCacheRequest request;
	String authorizationCode;
	int resultCode;
	AuthTokenCallback callback;
	Object lock = new Object();
	boolean done = false;
	
	class AuthCodeRequestKeys {
		final static String APP_ID_KEY = "app_id";
		final static String PACKAGE_NAME_KEY = "package_name";
		final static String PACKAGE_HASH_KEY = "package_hash";
		final static String SIGN_KEY = "sign";
		final static String USER_NAME_KEY = "user_name";
		final static String SESSION_ID_KEY = "session_id";
		final static String TIMESTAMP_KEY = "timestamp";
	}
	
	class AuthCodeResponseKeys {
		final static String CODE_KEY = "code";
		final static String MSG_KEY = "msg";
		final static String BODY_KEY = "body";
		final static String AUTHORIZATION_CODE_KEY = "authorization_code";
	}
	
	/**
	 * done is set under the lock before notifyAll, so a reply that arrives before the caller
	 * reaches wait is not lost. The caller sees done and skips waiting instead of blocking
	 * forever.
	 */
	private void signalDone() {
		synchronized (lock) {
			done = true;
			lock.notifyAll();
		}
	}
	
	/**
	 * Uses the same sorted-then-sign scheme, with app_id in the signed set and sign added
	 * afterwards.
	 */
	protected Map<String, String> buildSignedParams(String appId) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		
		params.put(AuthCodeRequestKeys.USER_NAME_KEY, Account.getInstance().getUserName());
		params.put(AuthCodeRequestKeys.SESSION_ID_KEY, Account.getInstance().getSessionId());
		params.put(AuthCodeRequestKeys.TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(AuthCodeRequestKeys.APP_ID_KEY, appId);
		
		// sign the key-sorted parameter string
		String plainStr = Util.getSortedParamStr(params);
		String signature = Account.getInstance().encryptString(plainStr);
		
		params.put(AuthCodeRequestKeys.SIGN_KEY, signature);
		return params;
	}
	
	/**
	 * Blocks the calling thread until the request succeeds or fails. Returns null on failure, a
	 * nonzero code, a parse error or an interrupt.
	 */
	public String requestAuthCode(String appId, String pkgName, String pkgHash) {
		Map<String, String> params = buildSignedParams(appId);
		// Reset before the request starts so a result left from an earlier call is not returned.
		synchronized (lock) {
			done = false;
			authorizationCode = null;
		}
		
		com.torbedor.net.HttpCacheRequest req = new com.torbedor.net.HttpCacheRequest(new com.torbedor.net.HttpEventListener() {
			@Override
			public void onHttpEvent(int type, Object param) {
				switch (type) {
				case 0: // request failed
					signalDone();
					break;
				case 5: // response received
					parseAuthCodeResponse((String) param);
					signalDone();
					break;
				default:
					break;
				}
			}
		});
		req.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), params);
		
		// block until the request has finished
		synchronized (lock) {
			if (!done) {
				try {
					// On interrupt, the trace is printed and the method returns whatever
					// authorizationCode holds, normally null.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return authorizationCode;
	}
	
	/**
	 * authorizationCode is set only when code is 0 and body holds authorization_code; otherwise it
	 * keeps the null set by requestAuthCode. resultCode keeps its previous value if the reply is
	 * not JSON or lacks code.
	 */
	protected boolean parseAuthCodeResponse(String response) {
		try {
			JSONObject root = new JSONObject(response);
			resultCode = root.getInt(AuthCodeResponseKeys.CODE_KEY);
			if (resultCode != 0) {
				return false;
			}
			
			JSONObject body = root.getJSONObject(AuthCodeResponseKeys.BODY_KEY);
			authorizationCode = body.getString(AuthCodeResponseKeys.AUTHORIZATION_CODE_KEY);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
