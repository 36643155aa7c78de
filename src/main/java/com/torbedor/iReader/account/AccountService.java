/*
 * Bound service that gives other apps an account identity through the IAccountProvider binder.
 * Each call that needs it identifies the caller by binder pid, falling back to uid above API 20,
 * and by that package's signature. The token and code calls then launch AuthorActivity and block
 * the binder thread on authLock until it is notified; they then read authSuccess and tokenCache.
 * Successful token-flow results are cached in the "auth" SharedPreferences under the appId and
 * reused while uid, package, signature and expiry still match. Two calls return data only to
 * callers whose signature equals a fixed constant.
 */
package com.torbedor.iReader.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import account.auth.AuthCodeRequester;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class AccountService extends Service {
	/**
	 * Compared verbatim with the caller's package signature in getTorbedorUID; any other signature
	 * gets null.
	 */
	private final static String TORBEDOR_SIGN      = "669f6cf679b3865988a6eb4173d0b909";
	/**
	 * Compared verbatim with the caller's package signature in getUserAuth; any other signature
	 * gets null.
	 */
	private final static String USER_AUTH_SIGN     = "7934ddf98821f51128f8cdeda3171277";
	private final static String SHARED_PREFS_NAME = "auth";
	/**
	 * Static and public. Entries come from outside this class; the binder only reads the entry for
	 * the requested appId after being woken.
	 */
	public  static ArrayMap<String, AuthToken> tokenCache = new ArrayMap<String, AuthToken>();
	/**
	 * Read right after authLock.wait returns, so it must be set before the lock is notified.
	 */
	public static boolean authSuccess;
	public static Object authLock = new Object();
	
	class CacheKeys{
		public final static String KEY_UID = "uid";
		public final static String KEY_TOKEN = "token";
		public final static String KEY_EXPIRES = "expires";
		public final static String KEY_NAME = "name";
		public final static String KEY_SIGN = "sign";
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * Every binder method is synchronized on this stub. While one auth call waits on authLock,
	 * which releases only authLock's monitor, all other calls on this binder block until it
	 * returns.
	 */
	private final IAccountProvider.Stub binder = new IAccountProvider.Stub() {
		// Starts true and is passed to AuthorActivity as the showLogin extra. enbaleShowLogin
		// changes it for later launches only.
		private boolean mShowLogin = true;
		private final String getCallingPackageName(){
			String packageName = Util.getPackageNameByPid(AccountService.this, Binder.getCallingPid());
			// The pid lookup can return null. The uid-based lookup is tried only when SDK_INT is
			// above 20, so older devices can end up with null, and callers then reject the call.
			if(packageName == null && Build.VERSION.SDK_INT > 20){
				packageName = Util.getPackageNameByUidForZyGame(AccountService.this, Binder.getCallingUid());
			}
			return  packageName;
		}
		// Recomputes the uid from the current account, so a cache entry saved under another
		// account no longer matches. Expiry is stored as absolute milliseconds and turned back
		// into seconds left: with expires at now plus 3,600,000 the token gets 3600. Any read or
		// parse error returns false.
		private final boolean readTokenFromCache(String appId , String callPkgName , String signature , AuthToken token) {
			try {
				SharedPreferences pref = getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
				String value = pref.getString(appId, null);
				String uid = Account.getInstance().computeSignature(appId);
				if(!TextUtils.isEmpty(value)) {
					JSONObject json = new JSONObject(value);
					String uid2 = json.getString(CacheKeys.KEY_UID);
					String name = json.getString(CacheKeys.KEY_NAME);
					String sign = json.getString(CacheKeys.KEY_SIGN);
					String token2 = json.getString(CacheKeys.KEY_TOKEN);
					long expires = json.getLong(CacheKeys.KEY_EXPIRES);
					if(uid.equals(uid2) && callPkgName.equals(name) && signature.equals(sign) && expires >= System.currentTimeMillis()) {//校验token有效性
						token.setUid(uid2);
						token.setToken(token2);
						token.setExpire((expires - System.currentTimeMillis()) / 1000);
						return true;
					}
				}
			}catch(Exception e) {
				;
			}
			return false;
		}
		
		private final boolean writeTokenToCache(String appId , String callPkgName , String signature , AuthToken token) {
			try {
				SharedPreferences pref = getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
				JSONObject json = new JSONObject();
				json.put(CacheKeys.KEY_NAME, callPkgName);
				json.put(CacheKeys.KEY_SIGN, signature);
				json.put(CacheKeys.KEY_UID, token.getUid());
				json.put(CacheKeys.KEY_TOKEN, token.getToken());
				// Turns relative seconds into an absolute time: an expire of 7200 written at time
				// T stores T + 7,200,000 ms.
				json.put(CacheKeys.KEY_EXPIRES , System.currentTimeMillis() + token.getExpire() * 1000);
				Util.setSetting(pref, appId, json.toString());
				return true;
			}catch(Exception e) {
				;
			}
			return false;
		}

		@Override
		public synchronized boolean authByCode(String appId , AuthToken token) throws RemoteException {
			boolean result = false;
			final String callPkgName = getCallingPackageName();
			if(callPkgName==null){
			    return result;
			}
			final String signature = Util.getPackageSignatureByPackageName(AccountService.this, callPkgName);
			if(signature == null){
			    return result;
			}
			Intent intent = new Intent(AccountService.this , AuthorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("appId", appId);
			intent.putExtra("packageSign", signature);
			intent.putExtra("packageName", callPkgName);
			intent.putExtra("showLogin", mShowLogin);
			intent.putExtra("authFlag", 0);
			startActivity(intent);
			synchronized (authLock) {
				try {
					// If interrupted, result stays false and the token is left as it was.
					authLock.wait();
					result = authSuccess;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(result){//验证成功
				// A valid cached token is copied in full. An invalid one passes on only its error
				// code, so the caller can see why the flow failed.
				AuthToken _token = tokenCache.get(appId);
				if(_token != null && _token.isValid()) {
					token.setUid(_token.getUid());
					token.setToken(_token.getToken());
					token.setExpire(_token.getExpire());
					token.setErrorCode(_token.getErrorCode());
				}else if(_token != null){
					token.setErrorCode(_token.getErrorCode());
				}
			}
			
			// The returned value is whether the token now has both uid and token set, not
			// authSuccess itself.
			result = token.isValid();
			
			return result;
		}	


		@Override
		public synchronized boolean authByToken(String appId , boolean reLogin , AuthToken token) throws RemoteException {
			boolean result = false;
			final String callPkgName = getCallingPackageName();
			if(callPkgName==null){
			    return result;
			}
			final String signature = Util.getPackageSignatureByPackageName(AccountService.this, callPkgName);
			if(signature == null){
			    return result;
			}

			// When reLogin is true the cache is skipped, which forces the AuthorActivity flow even
			// if a stored token is still valid.
			if(!reLogin){//use cache token first
				result = readTokenFromCache(appId , callPkgName , signature , token);
				if(result) {
					return result;
				}
			}

			Intent intent = new Intent(AccountService.this , AuthorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("appId", appId);
			intent.putExtra("packageSign", signature);
			intent.putExtra("packageName", callPkgName);
			intent.putExtra("showLogin", mShowLogin);
			intent.putExtra("authFlag", 1);
			startActivity(intent);
			synchronized (authLock) {
				try {
                     authLock.wait();
                     result = authSuccess;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if(result){//验证成功
				AuthToken _token = tokenCache.get(appId);
				if(_token != null && _token.isValid()) {
					token.setUid(_token.getUid());
					token.setToken(_token.getToken());
					token.setExpire(_token.getExpire());
					token.setErrorCode(_token.getErrorCode());
				}else if(_token != null){
					token.setErrorCode(_token.getErrorCode());
				}
			}
			
			result = token.isValid();
			// Only a valid token is written, so failures never replace an earlier cache entry.
			if(result) {//授权成功 缓存起来 
				writeTokenToCache(appId , callPkgName , signature , token);
			}
			return result;
		}

		@Override
		public synchronized void enbaleShowLogin(boolean show) throws RemoteException {
			mShowLogin = show;
		}

		@Override
		public synchronized String getUID(String appId) throws RemoteException {
			// No caller check: any bound app gets the uid computed from the appId it passes.
			return Account.getInstance().computeSignature(appId);
		}
		
		@Override
		public synchronized String getUserAuth(String appId) throws RemoteException {
			String authCode = null;
			final String callPkgName = getCallingPackageName();
			if(callPkgName==null){
			    return authCode;
			}
			final String signature = Util.getPackageSignatureByPackageName(AccountService.this, callPkgName);
			if(signature == null){
				return authCode;
			}
			// The auth code is requested only for a caller whose signature equals USER_AUTH_SIGN.
			if(!USER_AUTH_SIGN.equals(signature)) {
				return authCode;
			}
			return new AuthCodeRequester().requestAuthCode(appId,callPkgName,signature);
		}

		@Override
		public synchronized String getTorbedorUID(String appId) throws RemoteException{
			String uid = null;

			final String callPkgName = getCallingPackageName();
			if(callPkgName==null){
			    return uid;
			}
			final String signature = Util.getPackageSignatureByPackageName(AccountService.this, callPkgName);
			
			if(signature == null){
				return uid;
			}
			if(!TORBEDOR_SIGN.equals(signature)) {
				return uid;
			}
			
			// Returns the signed-in user name, and only to a caller whose signature matched
			// TORBEDOR_SIGN above.
			return Account.getInstance().getUserName();
		}
	};

}
