/*
 * Requests the user preference configuration with a signed GET through HttpChannel and reports a
 * UserPreferenceCategoryBean or a failure to a PreferenceCallback. The response must be JSON with
 * code 0, and its body field is parsed with fastjson. A non-zero or missing code, a parse
 * exception or an HTTP error calls onFailed. A URL-building exception calls onFailed synchronously
 * on the caller's thread. HTTP statuses other than 0 and 5 produce no callback.
 */
package app.bookdialog;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReader.ui.activity.toufang.UserPreferenceCategoryBean;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;

import org.json.JSONObject;

import account.auth.AccountResponseHandler;

/**
 * 用户偏好请求器
 * 负责请求和解析用户偏好配置数据
 */
public class PreferenceRequester {

    /**
     * 偏好请求结果回调
     */
    public interface PreferenceCallback {
        /**
         * The bean may be null or incomplete. DeliveryResultTask checks it before use.
         */
        void onSuccess(UserPreferenceCategoryBean bean);

        void onFailed();
    }

    /**
     * 请求用户偏好配置信息
     */
    public void requestPreference(final PreferenceCallback callback) {
        // A new channel is made for each request, so concurrent calls do not share a listener.
        HttpChannel httpChannel = new HttpChannel();
        HashMap<String, String> iMap = new HashMap<>();
        // Adds the signing parameters to the map, which is later encoded into the query string.
        AccountResponseHandler.addSignParam(iMap);
        httpChannel.setHttpListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int status, Object obj) {
                switch (status) {
                    // An error gives one onFailed call. The optional String payload is only
                    // logged.
                    case 0: //error
                    {
                        if (obj instanceof String) {
                            String result = (String) obj;
                            LOG.E("TouFang", "http error" + result);

                        }

                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                    break;
                    case 5:
                    {
                        String result = (String) obj;
                        try {
                            {
                                JSONObject jsonObj = new JSONObject(result);
                                // A missing code becomes -1 and is treated as a failure.
                                int code = jsonObj.optInt("code", -1);
                                String msg = jsonObj.optString("msg", "");
                                LOG.D("TouFang", "result  " + result);
                                if (code == 0) {
                                    // The body field is read as a string and parsed into the bean
                                    // type. An empty or absent body is passed to onSuccess as
                                    // whatever the parser returns.
                                    UserPreferenceCategoryBean body = JSON.parseObject(jsonObj.optString("body"), UserPreferenceCategoryBean.class);
                                    LOG.D("TouFang", "onSuccess");
                                    if (callback != null) {
                                        callback.onSuccess(body);
                                    }
                                } else {
                                    LOG.E("TouFang", "requestPreferenceCategory exception" + (!TextUtils.isEmpty(msg) ? msg : ""));
                                    if (callback != null) {
                                        callback.onFailed();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOG.E("TouFang", "requestPreferenceCategory exception" + e.getMessage());
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
                    break;
                }
            }
        });

        try {
            // The signed parameters are appended to the base URL, and then the common app
            // parameters are added.
            String url = URL.URL_NEW_USER_PROMOTE + Util.getUrledParamStr(iMap);
            url = URL.appendURLParam(url);
            LOG.I("TouFang", "requestPreferenceCategory " + url);
            httpChannel.getUrlString(url);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed();
            }
            LOG.E("TouFang", "requestPreferenceCategory exception" + e.getMessage());
        }
    }
}
