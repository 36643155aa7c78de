// Stand-in for the Umeng one-click sign-in (number verification) helper: no carrier gateway here, so every check and token request reports that one-click sign-in is not available.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {
    /** Result code for "one-click sign-in is not available"; any code but the success ones means failure. */
    private static final String CODE_NOT_AVAILABLE = "600025";
    private static final String MSG_NOT_AVAILABLE = "one-click sign-in is not available in this build";

    private static UMVerifyHelper instance;

    /** Results are delivered later on the main thread, as the SDK does. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Marks the token results still pending, so that quitLoginPage can drop them. */
    private final Object tokenResults = new Object();
    private UMTokenResultListener tokenListener;

    private UMVerifyHelper() {
    }

    /** One helper per process; each call sets the listener that receives token results. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void checkEnvAvailable(int type) {
        reportTokenFailed();
    }

    public void getLoginToken(Context context, int timeout) {
        reportTokenFailed();
    }

    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        final String ret = notAvailableJson();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", ret);
            }
        });
    }

    /** The sign-in page never opens here, so no click reaches the listener. */
    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void addAuthRegistViewConfig(String name, UMAuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void hideLoginLoading() {
    }

    /** Closes the (never shown) page and drops token results not delivered yet. */
    public void quitLoginPage() {
        handler.removeCallbacksAndMessages(tokenResults);
    }

    private void reportTokenFailed() {
        final UMTokenResultListener listener = tokenListener;
        if (listener == null) {
            return;
        }
        final String ret = notAvailableJson();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(ret);
            }
        }, tokenResults, android.os.SystemClock.uptimeMillis());
    }

    private static String notAvailableJson() {
        try {
            return new JSONObject().put("code", CODE_NOT_AVAILABLE).put("msg", MSG_NOT_AVAILABLE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
