/*
 * WebView for the popup window. It enables JavaScript, exposes a JavascriptAction bridge under the
 * name "TorbeDorJS", and reports finished, error and title events to one WebEventListener. Link
 * navigation either goes to the external browser or is loaded here through the overridden loadUrl,
 * which upgrades the scheme to https and appends the app's parameters. setSizeLevel sets the
 * view's height to a fraction of the display height and aligns it to the parent bottom. The
 * constructors run initSettings, so the bridge and both clients are in place before any page
 * loads.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.manager.UrlParamsHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.net.UrlSchemeUpgrader;

public class WindowWebView extends AbsDownloadWebView {

    private WebEventListener callback;


    public WindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WindowWebView(Context context) {
        super(context);
        initSettings();
    }

    private void initSettings() {
        WebSettings set = this.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        JavascriptAction action = new JavascriptAction(this);
        this.addJavascriptInterface(action, "TorbeDorJS");
        // Removes the three interface objects that older Android WebView versions inject by
        // themselves, so pages see only the TorbeDorJS bridge.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        // Stops the WebView from offering to store form passwords.
        getSettings().setSavePassword(false);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sends FINISHED with an empty message for every finished page, including pages
                // reached through link navigation.
                if (callback != null)
                    callback.onWebEvent(WindowWebView.this, WebEventListener.FINISHED, "");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Sends ERROR with an empty message; the error code and description are not passed
                // on.
                if (callback != null)
                    callback.onWebEvent(WindowWebView.this, WebEventListener.ERROR, "");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any exception in this check, including one thrown while opening the browser,
                // shows a "needs a web browser" toast and cancels the navigation.
                try {
                    // Pages of hosts other than the app's own open outside, away from the bridge.
                    if (url.toLowerCase().contains("launch=outside") || !CustomWebView.needEnableJavascriptInterface(url)) {
                        APP.openURLByBrowser(url);
                        return true;
                    }
                } catch (Exception e) {
                    APP.showToast(APP.getString(R.string.need_web_browser));
                    return true;
                }
                // view is this WindowWebView, so this call goes through the overridden loadUrl and
                // gets the https upgrade and parameters. The method always returns true, so the
                // WebView never navigates on its own.
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view, url);
                return true;
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title reaches the listener before the default handling runs.
                if (callback != null)
                    callback.onWebEvent(WindowWebView.this, WebEventListener.TITLE, title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    public void setCallback(WebEventListener callback) {
        this.callback = callback;
    }

    /**
     * 按尺寸等级调整webview高度
     *
     * @param sizeLevel 1小，2中，3大
     */
    public void setSizeLevel(int sizeLevel) {
        // Replaces the layout params entirely: full width, bottom-aligned, with the height set by
        // the switch below. Any margins or rules from the layout XML are dropped. Multiplying
        // before dividing keeps integer precision. For a 1920 px display: level 1 gives 480, level
        // 2 gives 822, and levels 3, 0 or any other value give 1200.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        switch (sizeLevel) {
            case 1:
                lp.height = DeviceInfor.DisplayHeight() * 1 / 4;
                break;
            case 2:
                lp.height = DeviceInfor.DisplayHeight() * 3 / 7;
                break;
            case 3:
                lp.height = DeviceInfor.DisplayHeight() * 5 / 8;
                break;
            case 0:
            default:
                lp.height = DeviceInfor.DisplayHeight() * 5 / 8;
                break;
        }
        if (APP.isInMultiWindowMode)
            lp.height = lp.height * 2 / 3;
        this.setLayoutParams(lp);
    }

    @Override
    public void loadUrl(String url) {
        // Upgrades the scheme first, then appends the parameters to the upgraded URL.
        url = UrlSchemeUpgrader.upgradeToHttps(url);
        super.loadUrl(UrlParamsHelper.getInstance().appendParams(url));
    }

}
