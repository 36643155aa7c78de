/*
 * Drives login or account binding through a third-party platform. authorize or authorizeOnPlatform
 * opens the platform's auth screen with the internal authorCallback. When it reports back,
 * MODE_CUSTOM forwards the result to an outside callback; otherwise a success leads to
 * loginByOAuth in MODE_LOGIN or bindByOAuth in MODE_BIND, both posting the map from
 * buildAuthParams. A login reply with code 0 hands its body to the K12LoginManager, and a bind
 * reply goes to the LoginStateCallback. Mode, sources and callbacks are read when results arrive,
 * so set them before authorizing.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ReaderUtils;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 登录 & 绑定
 */
public class ThirdPartyLogin {

    public static final int MODE_LOGIN = 0;
    public static final int MODE_BIND = 1;
    public static final int MODE_CUSTOM = 2; // 自定义的

    /**
     * Receives the body of a successful login reply and the weibo notice; when null, a successful
     * body is dropped and weibo goes through the normal request.
     */
    private K12LoginManager loginListener;
    /**
     * Sent as source_detail in failure tracking events.
     */
    private String source;  // 埋点来源

    /**
     * Empty by default, which keeps loginSource out of the request.
     */
    private String loginSource = "";

    /**
     * Used only in MODE_CUSTOM; when it is null there, results fall through to handleAuthCallback.
     */
    private com.torbedor.iReader.thirdAuthor.AuthCallback thirdAuthorCallback;
    private int mode = MODE_LOGIN;  // 0: login, 1: bind, 2: Custom
    private LoginStateCallback loginStateCallback;

    public ThirdPartyLogin(K12LoginManager loginListener) {
        this.loginListener = loginListener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Used only by bindByOAuth, for its start and result notices.
     */
    public void setLoginStateCallback(LoginStateCallback listener) {
        loginStateCallback = listener;
    }

    /**
     * 设置登录来源
     */
    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public void setThirdAuthorCallback(com.torbedor.iReader.thirdAuthor.AuthCallback callback) {
        this.thirdAuthorCallback = callback;
    }

    /**
     * Same as authorizeOnPlatform with an empty from value.
     */
    public void authorize(Context mContext, String authorType) {
        authorizeOnPlatform(mContext, "", authorType);
    }

    public void authorizeOnPlatform(Context mContext, String from, String authorType) {
        // Case-insensitive, so "Alipay" also triggers the Alipay preparation before the auth
        // screen starts.
        if ("alipay".equalsIgnoreCase(authorType)) {
            ReaderUtils.prepareAlipayAuth();
        }
        ThirdAuthHelper.startAuthActivity(mContext, from, authorType, authorCallback);
    }

    /*
     * 登录, 绑定拼接的参数
     *
     * platForm    用户用第三方登录的平台(如：weixin, qq)
     * uid         第三方登录成功后，返回的用户uid
     * userName    掌阅账户用户名
     */
    private ArrayMap<String, String> buildAuthParams(boolean post, String authorType, String uid, String aAuthorToken) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pkgName", APP.getPackageName());
        map.put("platform", authorType);
        map.put("uid", uid);
        map.put("authToken", aAuthorToken);
        map.put("channelId", Device.CHANNEL_ID);
        map.put("versionId", Device.APP_UPDATE_VERSION);
        map.put("device", DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
        map.put("imei", DeviceInfor.getIMEI());
        // Runs on the map as filled so far, so userName, authMode, loginSource, utdId and smboxid
        // are not yet in it and are added afterwards.
        BaseAccountHandler.addHashSignature(map);
        map.put("userName", Account.getInstance().getUserName());
        map.put("authMode", "token");
        if (!TextUtils.isEmpty(loginSource)) {
            map.put("loginSource", loginSource);
        }

        String utdId = UTDevice.getUtdid(APP.getAppContext());
        map.put("utdId", utdId);

        // The box id is added only when non-empty, and URL-encoded.
        String shuMeiBoxId = ShumeiBoxIdManager.fetchBoxId();
        if (!TextUtils.isEmpty(shuMeiBoxId)) {
            map.put("smboxid", DeviceInfor.urlEncode(shuMeiBoxId));
        }
        return map;
    }


    /*
     * 绑定三方账号
     */
    public void bindByOAuth(final String authorType, String uid, String aAuthorToken) {

        // onStart fires synchronously, before the request is sent.
        if (loginStateCallback != null) {
            loginStateCallback.onStart();
        }

        HttpCacheRequest req = new HttpCacheRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object data) {
                switch (msgType) {
                    case 0: { // 请求出错
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_ERROR data:" + data.toString());
                        if (loginStateCallback != null) {
                            loginStateCallback.onResult(false, data.toString());
                        }
                    }
                    break;
                    case 5: { // 请求完成, 返回字符串
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_FINISH_STRING data:" + data.toString());
                        try {
                            String rspstr = (String) data;
                            JSONObject respObj = new JSONObject(rspstr);
                            // A missing code defaults to -1, so success needs an explicit code of
                            // 0; a missing msg becomes an empty string.
                            int code = respObj.optInt("code", -1);
                            String msg = respObj.optString("msg", "");
                            if (loginStateCallback != null) {
                                loginStateCallback.onResult(code == 0, msg);
                            }
                        } catch (Exception e) {
                            // An unreadable reply still ends the bind with a failure result and an
                            // empty message.
                            if (loginStateCallback != null) {
                                loginStateCallback.onResult(false, "");
                            }
                            LOG.e(e);
                        }
                    }
                    break;
                }
            }
        });

        // Bind uses the no-sign URL form, while login uses appendURLParamAndBoxID.
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_BINDBYOAUTH);
        req.execute(url, buildAuthParams(false, authorType, uid, aAuthorToken));
    }

    /*
     * 调用第三方授权后的操作，获取uid和aToken后调用服务器的登录操作
     */
    public void loginByOAuth(final String authorType, String uid, String aToken) {

        // For weibo with a listener set, the listener is notified and no request is sent; with a
        // null listener, weibo goes through the normal request.
        if (tryWeiboCallback(authorType)) {
            return;
        }


        HttpCacheRequest req = new HttpCacheRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object data) {
                switch (msgType) {
                    case 0: { // 请求出错
                        // Tracking events for this method's failures are sent only while mode is
                        // MODE_LOGIN.
                        if (mode == MODE_LOGIN) {
                            reportFailEvent(authorType, "EVENT_ON_ERROR", false);
                        }
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_ERROR data:" + data.toString());
                    }
                    break;
                    case 5: { // 请求完成, 返回字符串
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_FINISH_STRING data:" + data.toString());
                        try {
                            String rspstr = (String) data;
                            JSONObject respObj = new JSONObject(rspstr);
                            int code = respObj.optInt("code", -1);
                            String msg = respObj.optString("msg");
                            if (code == 0) {
                                // getJSONObject throws when body is missing, so a code-0 reply
                                // without a body lands in the catch below and is reported as a
                                // parse failure.
                                JSONObject body = respObj.getJSONObject("body");
                                if (loginListener != null) {
                                    loginListener.onLoginResponse(body);
                                }
                            } else {
                                // optString returns an empty string when msg is missing.
                                APP.showToast(msg);
                                // report
                                if (mode == MODE_LOGIN) {
                                    reportFailEvent(authorType, msg, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mode == MODE_LOGIN) {
                                reportFailEvent(authorType, "解析异常", false);
                            }
                        }
                    }
                    break;
                }
            }

        });

        String url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGINBYOAUTH);
        req.execute(url, buildAuthParams(true, authorType, uid, aToken));
    }


    /**
     * 微博授权交由登录管理处理
     */
    private boolean tryWeiboCallback(String authorType) {
        if ("weibo".equals(authorType)) {
            if (loginListener != null) {
                loginListener.notifyResult();
                return true;
            }
        }
        return false;
    }


    /**
     * Any exception while building or sending the event is swallowed, leaving the login flow
     * unaffected.
     */
    private void reportFailEvent(String authorType, String result, boolean success) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source_detail", source);
            jsonObject.put("block", "toast");
            // For platforms without a title, such as weibo or alipay, content is null.
            jsonObject.put("content", getPlatformTitle(authorType));
            jsonObject.put("result", success ? "success" : "fail");
            jsonObject.put("err_msg", result);
            com.torbedor.iReader.adThird.SensorsTracker.track2("popup_Toast", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "loginAuthorFailEvent: " + jsonObject.toString());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Maps the three known platform codes to display titles and returns null for any other value;
     * the empty check also keeps a null string out of the switch, where it would throw.
     */
    private String getPlatformTitle(String authorType) {
        if (TextUtils.isEmpty(authorType)) {
            return null;
        }

        switch (authorType) {
            case "weixin":
                return "微信登录";
            case "qq":
                return "QQ登录";
            case "tiktok":
                return "抖音登录";
        }

        return null;
    }


    // 授权回调
    private com.torbedor.iReader.thirdAuthor.AuthCallback authorCallback = new com.torbedor.iReader.thirdAuthor.AuthCallback() {

        @Override
        public void onAuthResult(String authorType, int status, AuthInfo info, String msg) {
            if (mode == ThirdPartyLogin.MODE_CUSTOM && thirdAuthorCallback != null) { // 自定义模式
                thirdAuthorCallback.onAuthResult(authorType, status, info, msg);
            } else {
                handleAuthCallback(authorType, status, info, msg);
            }
        }
    };

    private void handleAuthCallback(String authorType, int status, AuthInfo info, String msg) {
        // 授权的回调分发
        switch (status) {
            case ThirdAuthHelper.STATUS_SUCCESS: // 授权成功
                // Assumes info is non-null on success; openId becomes the uid and accessToken the
                // token, while expiresAt is only logged.
                String uid = info.openId;
                String aToken = info.accessToken;
                String expires = String.valueOf(info.expiresAt);
                // Outside MODE_LOGIN and MODE_BIND, as in MODE_CUSTOM with no outside callback, a
                // successful authorization only gets logged.
                if (mode == MODE_LOGIN) {
                    loginByOAuth(authorType, uid, aToken);
                } else if (mode == MODE_BIND) {
                    bindByOAuth(authorType, uid, aToken);
                }

                LOG.I("Author", "AuthorCallbackBundler authorType:" + authorType + " uid:" + uid
                        + " expires:" + expires);
                break;
            case ThirdAuthHelper.STATUS_ERROR: // 授权出错
                if (mode == MODE_LOGIN) {
                    reportFailEvent(authorType, msg, false);
                }
                break;
            case ThirdAuthHelper.STATUS_CANCEL: // 取消授权
                // Only cancellation recycles the shared Share instance; the error branch leaves it
                // alone.
                Share.getInstance().recycle();
                if (mode == MODE_LOGIN) {
                    reportFailEvent(authorType, "取消授权", false);
                }
                break;
        }
    }
}
