/*
 * Shows a dialog with no title whose WebView loads an authorize URL and checks each page load for
 * a URL that starts with the redirect prefix. The first such URL closes the dialog, stops the load
 * and has its query and fragment parameters parsed. A parameter named error turns the result into
 * onError; otherwise the parameters go to onComplete. Load errors dismiss the dialog with onError,
 * and a user cancel reports onCancel.
 */
package com.vellelor.cata.zyts.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;

/**
 * 认证对话框
 */
public class AuthDialog extends Dialog implements View.OnTouchListener {

    private WebView webView;
    private String url;
    private RelativeLayout container;
    private AuthListener listener;
    private String redirectUrl;

    public AuthDialog(Context context, String url, String redirectBase, AuthListener listener) {
        super(context);
        this.listener = listener;
        this.url = url;
        this.redirectUrl = redirectBase;

        // An empty prefix would match every URL in the startsWith check in RedirectClient, so the
        // first page would count as the redirect; a null prefix is rejected here too.
        if (TextUtils.isEmpty(redirectBase)) {
            throw new IllegalArgumentException("redirectBase empty");
        }

        // setupWindow must run first because it creates the container that setupWebView adds the
        // WebView to.
        setupWindow(context);
        setupWebView(context);
    }

    /**
     * Sets up the dialog window and its content container.
     */
    private void setupWindow(Context context) {
        // Window features must be requested before content is added, so this call comes before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(0, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        container = new RelativeLayout(getContext());
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(container, vlp);
    }

    /**
     * Sets up the webview that loads the authorize url.
     */
    private void setupWebView(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new RedirectClient());
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Kept hidden until onPageFinished shows it, so the dialog stays blank while the first
        // page loads.
        webView.setVisibility(View.INVISIBLE);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);

        container.addView(webView);
    }

    class RedirectClient extends WebViewClient {

        /**
         * Stops the redirect from being handled twice if onPageStarted fires again for a matching
         * URL.
         */
        private boolean redirected = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.startsWith(redirectUrl) && !redirected) {
                redirected = true;
                // dismiss does not call cancel, so a completed redirect never reports onCancel.
                AuthDialog.this.dismiss();
                handleRedirect(view, url);
                // Keeps the WebView from loading the redirect target itself; the parameters are
                // already taken from the URL.
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String fallingUrl) {
            super.onReceivedError(view, errorCode, description, fallingUrl);
            AuthDialog.this.dismiss();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void handleRedirect(WebView webView, String url) {
        // Fragment parameters are added after query parameters, so a key present in both keeps the
        // fragment value.
        Bundle values = UrlUtils.parseUrl(url);

        String error = values.getString("error");
        if (listener != null) {
            if (error == null) {
                listener.onComplete(values);
            } else {
                listener.onError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first. With no history left, the default back
        // handling cancels the dialog, which reaches the cancel override below and reports
        // onCancel.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
