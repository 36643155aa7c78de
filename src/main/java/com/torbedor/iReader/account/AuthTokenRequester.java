/*
 * Requests an access token for an app id, package name and package hash on behalf of the signed-in
 * session and reports it through an AuthTokenCallback. requestAuthToken stores the callback, signs
 * the parameters and starts an HttpCacheRequest. Its listener copies resultCode into the shared
 * authToken and calls onResult once per event. authToken and resultCode belong to the object and
 * are reused across calls, so a later call overwrites what an earlier one set.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthTokenRequester {
	com.torbedor.net.HttpCacheRequest request;
	AuthToken authToken = new AuthToken();
	int resultCode;
	AuthTokenCallback callback;
	
	class AuthTokenRequestKeys {
		final static String APP_ID_KEY = "app_id";
		final static String PACKAGE_NAME_KEY = "package_name";
		final static String PACKAGE_HASH_KEY = "package_hash";
		final static String SIGN_KEY = "sign";
		final static String USER_NAME_KEY = "user_name";
		final static String SESSION_ID_KEY = "session_id";
		final static String TIMESTAMP_KEY = "timestamp";
	}
	
	class AuthTokenResponseKeys {
		final static String CODE_KEY = "code";
		final static String MSG_KEY = "msg";
		final static String BODY_KEY = "body";
		final static String OPEN_UID_KEY = "open_uid";
		final static String ACCESS_TOKEN_KEY = "access_token";
		final static String EXPIRES_IN_KEY = "expires_in";
	}
	
	/**
	 * All six values go into the sorted set before signing; sign is added afterwards, so it is not
	 * covered.
	 */
	protected Map<String, String> buildSignedParams(String appId, String pkgName, String pkgHash) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		
		params.put(AuthTokenRequestKeys.USER_NAME_KEY, Account.getInstance().getUserName());
		params.put(AuthTokenRequestKeys.SESSION_ID_KEY, Account.getInstance().getSessionId());
		params.put(AuthTokenRequestKeys.TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
		params.put(AuthTokenRequestKeys.APP_ID_KEY, appId);
		params.put(AuthTokenRequestKeys.PACKAGE_NAME_KEY, pkgName);
		params.put(AuthTokenRequestKeys.PACKAGE_HASH_KEY, pkgHash);
		
		// sign the key-sorted parameter string
		String plainStr = Util.getSortedParamStr(params);
		String signature = Account.getInstance().encryptString(plainStr);
		
		params.put(AuthTokenRequestKeys.SIGN_KEY, signature);
		return params;
	}
	
	public void requestAuthToken(String appId, String pkgName, String pkgHash, AuthTokenCallback tokenCallback) {
		this.callback = tokenCallback;
		Map<String, String> params = buildSignedParams(appId, pkgName, pkgHash);
		
		com.torbedor.net.HttpCacheRequest req = new com.torbedor.net.HttpCacheRequest(new com.torbedor.net.HttpEventListener() {
			@Override
			public void onHttpEvent(int type, Object param) {
				switch (type) {
				case 0: // request failed
					// Only a "recv timeout" message sets resultCode to -1. Any other failure
					// reports the value resultCode already holds, which is 0 on a new requester or
					// the last server code.
					if (param != null && param instanceof String) {
						if ("recv timeout".equals(param)) {
							resultCode = -1;
						}
					}
					authToken.setErrorCode(resultCode);
					if (callback != null) {
						callback.onResult(false, resultCode, authToken, null);
					}
					break;
				case 5: // response received
					// resultCode is copied after parsing, so a nonzero server code reaches both
					// the token and the callback.
					boolean ok = parseAuthToken((String) param);
					authToken.setErrorCode(resultCode);
					if (!ok)
						if (callback != null) {
							callback.onResult(false, resultCode, authToken, null);
						}
					if (ok)
						if (callback != null) {
							callback.onResult(true, resultCode, authToken, null);
						}
					
					break;
				default:
					break;
				}
			}
		});
		req.execute(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN), params);
	}
	
	/**
	 * Returns true only when code is 0 and the body has a non-empty open_uid, a non-empty
	 * access_token and a numeric expires_in; a missing field throws and is caught. On false, the
	 * token keeps its earlier uid, token and expiry. For example, code 0 with open_uid "" returns
	 * false while resultCode stays 0.
	 */
	protected boolean parseAuthToken(String response) {
		try {
			JSONObject root = new JSONObject(response);
			resultCode = root.getInt(AuthTokenResponseKeys.CODE_KEY);
			if (resultCode != 0) {
				return false;
			}
			
			JSONObject body = root.getJSONObject(AuthTokenResponseKeys.BODY_KEY);
			String openUid = body.getString(AuthTokenResponseKeys.OPEN_UID_KEY);
			String token = body.getString(AuthTokenResponseKeys.ACCESS_TOKEN_KEY);
			long expires = body.getLong(AuthTokenResponseKeys.EXPIRES_IN_KEY);
			if (TextUtils.isEmpty(openUid) || TextUtils.isEmpty(token)) {
				return false;
			}
			
			authToken.setUid(openUid);
			authToken.setToken(token);
			authToken.setExpire(expires);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
