package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.tools.LOG;

import java.util.UUID;

/**
 * Signs the user in with a third-party platform. WeChat's SDK is in the app: the sign-in asks
 * WeChat for a one-time code, which comes back through WXEntryActivity (handleWeixinResponse) and
 * is handed to the callback as the token, for the server to trade. No other platform's SDK is in
 * this build, so their sign-in ends at once with STATUS_ERROR.
 */
public class ThirdAuthHelper {

    private static final String TAG = "ThirdAuthHelper";

    public static final String WEIXIN = "weixin";
    public static final String TIKTOK = "tiktok";

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_CANCEL = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * The sign-in under way: its platform, callback and (for WeChat) the state it sent.
     */
    private static String sPlatform;
    private static AuthCallback sCallback;
    private static String sState;

    /**
     * Starts signing in with platform; from names the screen that asks (for the log).
     */
    /**
     * The SDK key of a third-party service, from the application's meta-data under name; "" when
     * there is none.
     */
    public static String getAppKey(Context context, String name) {
        try {
            android.os.Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void startAuthActivity(Context context, String from, String platform, AuthCallback callback) {
        LOG.I(TAG, "auth " + platform + " from " + from);
        if (!WEIXIN.equalsIgnoreCase(platform)) {
            finish(platform, callback, STATUS_ERROR, null, platform + " sign-in is not available in this build");
            return;
        }
        IWXAPI api = ThirdAuthManager.getInstance(context).getWXApi();
        if (!api.isWXAppInstalled()) {
            finish(platform, callback, STATUS_ERROR, null, "WeChat is not installed");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = UUID.randomUUID().toString();
        synchronized (ThirdAuthHelper.class) {
            sPlatform = WEIXIN;
            sCallback = callback;
            sState = req.state;
        }
        if (!api.sendReq(req)) {
            takePending();
            finish(platform, callback, STATUS_ERROR, null, "WeChat did not take the request");
        }
    }

    /**
     * WeChat's answer to a request of the app: true when it is the answer to a sign-in (the
     * callback of the sign-in under way is told), false for any other (e.g. a share's).
     */
    public static boolean handleWeixinResponse(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return false;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        String state;
        AuthCallback callback;
        synchronized (ThirdAuthHelper.class) {
            if (!WEIXIN.equals(sPlatform)) {
                return true;
            }
            state = sState;
            callback = takePending();
        }
        if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
            if (!TextUtils.equals(state, auth.state) || TextUtils.isEmpty(auth.code)) {
                finish(WEIXIN, callback, STATUS_ERROR, null, "WeChat's answer does not match the request");
                return true;
            }
            AuthInfo info = new AuthInfo();
            info.accessToken = auth.code;
            finish(WEIXIN, callback, STATUS_SUCCESS, info, null);
        } else if (auth.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            finish(WEIXIN, callback, STATUS_CANCEL, null, auth.errStr);
        } else {
            finish(WEIXIN, callback, STATUS_ERROR, null, "WeChat error " + auth.errCode + (auth.errStr == null ? "" : ": " + auth.errStr));
        }
        return true;
    }

    /**
     * Douyin's answer (null when its intent could not be read); its SDK gives no code in this
     * build, so a Douyin sign-in under way ends with STATUS_ERROR.
     */
    public static void handleTiktokResponse(com.bytedance.sdk.open.aweme.common.model.BaseResp resp) {
        AuthCallback callback;
        synchronized (ThirdAuthHelper.class) {
            if (!TIKTOK.equals(sPlatform)) {
                return;
            }
            callback = takePending();
        }
        finish(TIKTOK, callback, STATUS_ERROR, null, resp == null ? "unreadable answer" : "no code in the answer");
    }

    /**
     * Opens the platform's app, as a web page asks; only WeChat's can be opened here.
     */
    public static void handlePlatform(Context context, String platform) {
        if (WEIXIN.equalsIgnoreCase(platform)) {
            ThirdAuthManager.getInstance(context).getWXApi().openWXApp();
        } else {
            LOG.I(TAG, "can't open " + platform);
        }
    }

    private static synchronized AuthCallback takePending() {
        AuthCallback callback = sCallback;
        sPlatform = null;
        sCallback = null;
        sState = null;
        return callback;
    }

    private static void finish(String platform, AuthCallback callback, int status, AuthInfo info, String msg) {
        if (status != STATUS_SUCCESS) {
            LOG.I(TAG, platform + " sign-in ended (" + status + "): " + msg);
        }
        if (callback != null) {
            callback.onAuthResult(platform, status, info, msg);
        }
    }
}
