/*
 * Obtains a new account from the server by posting signed device details, then stores the returned
 * user name, registration type and zyeId in the Account singleton. register throttles calls
 * through a static timestamp shared by all instances, so a second call within 20 seconds is
 * dropped without any callback. Each HTTP error or unsuccessful parse is retried up to
 * MAX_RETRY_COUNT times; after that the failure is reported and callback receives false. start
 * points callback at clearListener, so the outcome of registering after a sign-out is forwarded
 * there.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.vellelor.cata.zyts.bookshelf.DeviceIdUploader;
import com.torbedor.iReader.adThird.ReadStatsReporter;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserNameCache;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ErrorReporter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class K12RegisterManager extends BaseAccountHandler {

	/**
	 * Shared by every instance; a retry sets it to 0 so its own register call passes the interval
	 * check.
	 */
	private static long lastRequestTime = 0;
	private static final int MIN_INTERVAL_MS = 20 * 1000;

	//  重试计数 最多重试3次
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Incremented before each retry, and retries stop once it reaches MAX_RETRY_COUNT, so a first
	 * request plus three retries gives at most four posts.
	 */
	private int retryCount;
	/**
	 * Set only while retryCount is 0, so the tracked register time spans the first request and all
	 * of its retries.
	 */
	private long startTime;

	/**
	 * 用户信息关键字
	 */
	class UserInfoKeys {
	    static final String OK              = "OK";
	    static final String DATA            = "Data";
	    static final String RGT             = "Rgt";
	    static final String USER_NAME       = "UserName";
	    static final String USER_TOKEN      = "UserToken";
	    static final String STATUS          = "Status";
	    static final String USER_INFO       = "userInfo";
	    static final String NICK_NAME       = "NickName";
	    static final String ZYEID           = "zyeid";
	    static final String PHONE           = "phone";
	}

	class RegisterParams {
	    static final String IMEI        = "imei";
	    static final String CHANNEL_ID  = "channelId";
	    static final String VERSION_ID  = "versionId";
	    static final String DEVICE      = "device";
	}
	class ResponseKeys{
		static final String CODE = "code";
		static final String BODY = "body";
		static final String NAME = "name";
		static final String NICK = "nick";
		static final String ZYE_ID = "zyeId";
		static final String PHONE = "phone";
		static final String REG_TYPE = "regType";
	}


	private RegisterCallback callback;

	public void setCallback(RegisterCallback c){
		callback = c;
	}

	private AccountClearListener clearListener;

	public void setClearListener(AccountClearListener l){
		clearListener = l;
	}

	// 退出登录后注册新的账号，结果告知 clearListener
	public void start(){
		// Without a clearListener the existing callback is kept; with one, the callback is
		// replaced by an adapter that forwards start and result.
		if (clearListener != null) {
			setCallback(new RegisterCallback() {
				@Override
				public void onRegisterStart() { clearListener.onClearing(); }

				@Override
				public void onRegisterResult(boolean success, int resultCode) { clearListener.onClearFinished(success, resultCode); }
			});
		}
		register();
	}

	private HttpCacheRequest request;



	// 解析注册结果，成功后更新账户信息
	private boolean parseRegisterResponse(String netResult, String url, Map<String, String> params) {
		try {
			// json解析
			JSONObject jsonObject = new JSONObject(netResult);
			// getInt throws when code is absent, which lands in the catch below as a parse
			// exception; any non-zero code is reported and fails.
			resultCode = jsonObject.getInt(ResponseKeys.CODE);
			if(resultCode != 0){
				reportError(netResult,url,params,"接口响应信息",null);
				return false;
			}
			JSONObject body = jsonObject.getJSONObject(ResponseKeys.BODY);
			// getString makes name and regType mandatory, while zyeId defaults to an empty string.
			String userName = body.getString(ResponseKeys.NAME);
			String regType = body.getString(ResponseKeys.REG_TYPE);
			String zyeId = body.optString(ResponseKeys.ZYE_ID,"");
			if(PluginRely.isDebuggable()){
				LOG.E("Account","注册j号： userName: "+userName+", zyeid="+zyeId);
			}
			// A missing zyeId is only reported; registration still goes on.
			if(!TextUtils.isEmpty(userName) && TextUtils.isEmpty(zyeId)){
				reportError(netResult,url,params,"zyeid缺失",null);
			}
			if (changeCallback != null) {
				boolean result = changeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName);
				// A veto returns false, which the HTTP listener treats like a parse failure and
				// retries.
				if (!result){
					return false;
				}
			}
			// Only the user name, registration type and zyeId come from this reply; the other
			// arguments are empty strings or null.
			Account.getInstance().updateFullAccount("","",null,userName,regType,"","","",zyeId);


		} catch (Exception e) {
			e.printStackTrace();
			reportError(netResult,url,params,"解析异常",e);
			return false;
		}
		return true;
	}

	/**
	 * Sends the raw reply, the URL and the fastjson-serialized parameters under the user_info_lost
	 * tag; the overload taking a Throwable is used only when an exception exists.
	 */
	private static void reportError(String netResult,String url,Map<String, String> params,String extraInfo,Throwable e){
		HashMap<String, String> jsonMap = new HashMap<>();
		jsonMap.put("net_result",netResult);
		jsonMap.put("url",url);
		jsonMap.put("post_data", JSON.toJSONString(params));
		if(e == null){
			PluginRely.reportCustomErr(extraInfo,"user_info_lost",jsonMap);
		}else{
			PluginRely.reportCustomErr(extraInfo, "user_info_lost",e,jsonMap);
		}
	}

	/**
	 * 注册接口参数构建
	 */
	private Map<String, String> buildRegisterParams(){
		// Device identity fields, signed only after all four are put.
		Map<String, String> params = new ArrayMap<>();
        params.put(RegisterParams.IMEI, DeviceInfor.getIMEI());
        params.put(RegisterParams.CHANNEL_ID, Device.CHANNEL_ID);
        params.put(RegisterParams.VERSION_ID, Device.APP_UPDATE_VERSION);
		params.put(RegisterParams.DEVICE, DeviceInfor.mModelNumber);

		BaseAccountHandler.addHashSignature(params);
		return params;
	}

	/**
	 * 账号准备好之后执行的操作
	 */
	private void onAccountReady(){
		// The pendingInit flag is cleared before init runs, so a later call does not init again
		// unless the flag is set anew.
		if (com.torbedor.iReader.app.LaunchState.pendingInit) {
			com.torbedor.iReader.app.LaunchState.pendingInit = false;
			com.torbedor.iReader.app.LaunchState.getInstance().init();
		}

		SensorsTracker.flushPendingEvents();

		ReadStatsReporter.report(1);
		ReadStatsReporter.flush();
		new DeviceIdUploader().upload("usr");
		ShumeiBoxIdManager.sendBoxId("获取j号成功");
	}


    public void register() {
        // 防止注册频繁
        long curTime = System.currentTimeMillis();
        // Math.abs means a clock moved backwards still gives a large gap; a call 15000 ms after
        // the last one is dropped, while one 20000 ms or more after it goes on.
        long subTime = Math.abs(curTime - lastRequestTime);
        if (subTime < MIN_INTERVAL_MS){
            // A dropped call notifies neither callback nor clearListener.
            return;
        }
		lastRequestTime = curTime;

        updateCheckpoint();

		if(retryCount == 0){
			startTime = System.currentTimeMillis();
		}

        final Map<String, String> params = buildRegisterParams();
        final String cacheUserName = UserNameCache.getCachedUserName();
        // When a cached user name exists, it is sent as pusr alongside the device fields.
        if (!TextUtils.isEmpty(cacheUserName)) {
            LOG.I("缓存帐号:", cacheUserName);
            params.put("pusr", cacheUserName);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }

        final String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);
        request = new HttpCacheRequest(new HttpEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object eventData) {
                switch (msgType) {
                    case 0: { // error

						// A reply that is no longer up to date is ignored without retry or
						// callback.
						if(!isUpToDate()){
							return;
						}

                    	// 网络错误时重试
						if (retryCount < MAX_RETRY_COUNT){
							retryCount ++;
							// Clearing the timestamp lets the recursive register call pass the
							// interval check at once.
							lastRequestTime = 0;
							register();
						}else {
							// After the last retry the error is reported and timed as a network
							// failure, then callback gets false with code -1.
							ErrorReporter.report("EVENT_ON_ERROR","user_info_lost",url,JSON.toJSONString(params),eventData.toString());
							SensorsTracker.trackRegisterTime(System.currentTimeMillis()-startTime,retryCount,false,"","网络异常");
							if (callback != null){
								callback.onRegisterResult(false,-1);
							}

						}

                     	break;
                    }

                    case 5: { // result

						if(!isUpToDate()){
							return;
						}

                        boolean result = parseRegisterResponse((String) eventData, url, params);

                        // Runs whenever the Account holds a user name, even when this parse
                        // failed, so an account that was already present also triggers the
                        // follow-up work.
                        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                            onAccountReady();
                        }

                        if (result) {
                            // 解析成功回调
                            if (callback != null) {
                                callback.onRegisterResult(true,resultCode);
                            }
                        	// 注册请求埋点结束
							SensorsTracker.trackRegisterTime(System.currentTimeMillis()-startTime,retryCount,true,Account.getInstance().getUserName(),"");
                        } else {
							//避免无限递归
							if (retryCount < MAX_RETRY_COUNT){
								retryCount ++;
								lastRequestTime = 0;
								register();
							}else {
								// Non-zero codes, parse exceptions and vetoes all end here once
								// three retries are used up, and callback gets the last
								// resultCode.
								SensorsTracker.trackRegisterTime(System.currentTimeMillis()-startTime,retryCount,false,"","Json解析失败");
								// 解析失败回调
								if (callback != null) {
									callback.onRegisterResult(false, resultCode);
								}
							}
						}
                    }
                    break;
                }
            }
        });
        // onRegisterStart fires for every post, retries included, since each retry calls register
        // again.
        if (callback != null) {
            callback.onRegisterStart();
        }
        request.post(url, params);
    }
}
