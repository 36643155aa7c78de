/*
 * Requests i-number data from the ZYLogin host. register builds query parameters from the account
 * token, turns them into signature headers for the getVisitor path, passes the URL and parameters
 * to Callback.onStart and then posts. The HttpTask reply is parsed as a JSON object; its code, msg
 * and body decide whether onSucceed gets a RegisterInfo or onFailure gets the code and message.
 */
package com.torbedor.iReader.app.identity.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.identity.account.config.ZYLoginURL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import ae.HttpTask;
import app.support.LoginUtils;
import app.support.SignUtils;
import http.HttpCallback;

import org.json.JSONObject;


public class ZYLoginRegister {
    public static final String logTag = "ZYLogin";

    public interface Callback {
        /**
         * 开始请求
         *
         * @param url    请求链接
         * @param params 参数
         */
        void onStart(String url, Map<String, String> params);

        /**
         * 请求成功
         *
         * @param data 解析出的i号信息
         */
        void onSucceed(RegisterInfo data);

        /**
         * 请求失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onFailure(int code, String msg);
    }

    /**
     * Null-tolerant helper: with no callback, the failure is dropped silently.
     */
    public static void notifyFailure(int code, String msg, Callback callback) {
        if (callback == null) return;
        callback.onFailure(code, msg);
    }

    /**
     * Null-tolerant helper, matching notifyFailure.
     */
    public static void notifySuccess(RegisterInfo data, Callback callback) {
        if (callback == null) return;
        callback.onSucceed(data);
    }
    public static void register(Callback callback) {
        // Without a callback there is nowhere to deliver a result, so no request is sent at all.
        if (callback == null) {
            LOG.E(logTag, "ZYLoginRegister # register()  callback == null");
            return;
        }
        HttpTask task = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                try {
                    // The payload must be a JSON object string for both handled message types.
                    // Anything else ends in the catch with code -1.
                    String json = (String) obj;
                    JSONObject jObj = new JSONObject(json);
                    // A missing code defaults to -1 and a missing msg to a generic failure text.
                    int code = jObj.optInt("code", -1);
                    String msg = jObj.optString("msg", "请求失败");
                    // Only message types 0 and 5 are handled; any other type reaches neither
                    // callback.
                    switch (msgType) {
                        case 0: {
                            notifyFailure(code, msg, callback);
                            break;
                        }
                        case 5: {
                            String body = jObj.optString("body", "");
                            // Success needs code 0 and a non-empty body. Code 0 with an empty body
                            // is reported as a failure carrying code 0.
                            if (code == 0 && !TextUtils.isEmpty(body)) {
                                // A body that fastjson cannot map to RegisterInfo throws and is
                                // reported as the -1 exception failure.
                                RegisterInfo info = JSON.parseObject(body, RegisterInfo.class);
                                notifySuccess(info, callback);
                            } else {
                                notifyFailure(code, msg, callback);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    LOG.E(logTag, e.getMessage());
                    notifyFailure(-1, "请求异常", callback);
                }

            }
        });
        Map<String, String> paramsLogin = LoginUtils.buildQueryParams(SignUtils.getAccountToken());
        // The path passed to the signer is the same literal appended to the host below, so keep
        // the two in step.
        Map<String, String> headers = SignUtils.buildSignHeadersSha256("/taiji_user/open/user/getVisitor", null, paramsLogin, true);
        task.setHeaders(headers);
        LOG.E(logTag, "register  paramsLogin: " + paramsLogin.toString());
        LOG.E(logTag, "register  signHeader: " + headers.toString());
        String host = ZYLoginURL.getHost();
        String url = host + "/taiji_user/open/user/getVisitor";
        // onStart runs before the post, so AccountRegister has filled mapSc before any reply can
        // be handled.
        if (callback != null) callback.onStart(url, paramsLogin);
        task.post(url, paramsLogin);
    }
}
