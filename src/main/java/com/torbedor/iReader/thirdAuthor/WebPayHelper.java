package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.CustomWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay signing (deduct agreement) for web pay pages. A page opened with "alipay_sign=1" in its
 * URL asks for it: the request waits until the page shows (flushPendingSign), goes to Alipay
 * (OpenAuthTask), and the page's "callback" function gets the result as OnlineHelper's pay result
 * JSON. Nothing is paid until Alipay answers success.
 */
public class WebPayHelper {

    private static String pendingSignUrl;
    private static String pendingCallback;

    /** url is the page about to load; a sign request in it waits for flushPendingSign. */
    public static void onAlipayReturn(Uri url, CustomWebView webView) {
        if (url == null || !url.isHierarchical() || !"1".equals(url.getQueryParameter("alipay_sign"))) {
            return;
        }
        pendingSignUrl = url.getQueryParameter("sign_url");
        pendingCallback = url.getQueryParameter("callback");
    }

    /** Sends a waiting sign request to Alipay; webView's page hears the result. */
    public static void flushPendingSign(final CustomWebView webView) {
        if (TextUtils.isEmpty(pendingSignUrl) || webView == null || !(webView.getContext() instanceof Activity)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sign_params", pendingSignUrl);
        final String callback = pendingCallback;
        pendingSignUrl = null;
        pendingCallback = null;
        new OpenAuthTask((Activity) webView.getContext()).execute("", OpenAuthTask.BizType.Deduct, params, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                if (callback != null && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                    webView.loadUrl("javascript:" + callback + "(" + OnlineHelper.getPayResultJson(resultCode) + ")");
                }
            }
        }, false);
    }
}
