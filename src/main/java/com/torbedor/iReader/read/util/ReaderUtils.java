package com.torbedor.iReader.read.util;

import android.app.Activity;

import com.alipay.sdk.app.OpenAuthTask;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

/**
 * Helpers of the third-party authorizations started from the reader (withdrawals bind WeChat or
 * Alipay): their results may arrive on any thread, the follow-up work runs on the UI thread.
 */
public class ReaderUtils {

    /** Runs the follow-up of platform's authorization on the UI thread. */
    public static void postAuthAction(String platform, Runnable action) {
        PluginRely.runOnUiThread(action);
    }

    /**
     * Starts Alipay's account authorization on the current screen, before the sign-in's own auth
     * request goes out. Alipay's answer is only logged: the sign-in learns its result through
     * ThirdAuthHelper's callback.
     */
    public static void prepareAlipayAuth() {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        new OpenAuthTask(activity).execute("__alipayzhuidu__", OpenAuthTask.BizType.AccountAuth,
                new HashMap<String, String>(), new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int resultCode, String memo, android.os.Bundle bundle) {
                        LOG.D("alipay_auth", resultCode + " " + memo);
                    }
                }, false);
    }

    /** Reports how a web page's authorization ended (position: the page's place); only logged here. */
    public static void reportAuthResult(String platform, String position, boolean success, int result, String msg, boolean fromJs) {
        LOG.D("auth_result", platform + " " + position + " " + success + " " + result + " " + msg + " " + fromJs);
    }
}
