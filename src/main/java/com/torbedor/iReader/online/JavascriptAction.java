package com.torbedor.iReader.online;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import com.vellelor.cata.zyts.bridge.JsLoginBridge;

import org.json.JSONObject;

/**
 * The bridge a page reaches as window.TorbeDorJS. A command is a JSON object
 * {"Action": name, "Data": {...}}; the app's own code runs commands through do_command too. What
 * a command asks of the screen goes to the ActionCallback of the web view, on the main thread;
 * the sign-in commands (password change, phone binding, third-party sign-in) go to JsLoginBridge.
 */
public class JavascriptAction {

    private static final String TAG = "JavascriptAction";

    /** What the page of a web view may ask of the screen that shows it. */
    public interface ActionCallback {
        void setRefreshOnLogin(boolean shouldRefresh);

        void onUploadRequest(String uploadUrl, int action);

        void onContentReady();

        /** flags bit 1: value is the download status; bit 2: value is the cover's visibility. */
        void onDownloadStateChanged(AbsDownloadWebView view, int flags, int value);
    }

    /** Set by the page: back goes to the page's function mBackMethodName instead of leaving it. */
    public boolean isH5InterceptBack;
    public String mBackMethodName;

    private final AbsDownloadWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JsLoginBridge loginBridge = new JsLoginBridge();

    public JavascriptAction() {
        this(null);
    }

    public JavascriptAction(AbsDownloadWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void do_command(String command) {
        final JSONObject json;
        try {
            json = new JSONObject(command);
        } catch (Exception e) {
            LOG.E(TAG, "not a command: " + command);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                runAction(json.optString("Action"), json.optJSONObject("Data") != null ? json.optJSONObject("Data") : new JSONObject());
            }
        });
    }

    private void runAction(String action, JSONObject data) {
        ActionCallback callback = webView == null ? null : webView.getActionCallback();
        switch (action) {
            case "interceptBack":
                isH5InterceptBack = data.optBoolean("enable", true);
                mBackMethodName = data.optString("method");
                break;
            case "registOnResume":
                if (webView instanceof CustomWebView) {
                    ((CustomWebView) webView).setRegistOnResume(data.optBoolean("enable", true));
                }
                break;
            case "contentReady":
                if (callback != null) callback.onContentReady();
                break;
            case "refreshOnLogin":
                if (callback != null) callback.setRefreshOnLogin(data.optBoolean("refresh", true));
                break;
            case "upload":
                if (callback != null) callback.onUploadRequest(data.optString("url"), data.optInt("action"));
                break;
            case "downloadState":
                if (callback != null) callback.onDownloadStateChanged(webView, data.optInt("flags"), data.optInt("value"));
                break;
            case "changePassword":
                loginBridge.changePassword(APP.getCurrActivity(), data);
                break;
            case "bindPhone":
                loginBridge.bindPhone(APP.getCurrActivity(), data);
                break;
            case "changePhone":
                loginBridge.changePhone(APP.getCurrActivity(), data);
                break;
            case "thirdLogin":
                loginBridge.thirdLogin(APP.getCurrActivity(), data);
                break;
            case "thirdAuth":
                loginBridge.thirdAuth(data.optString("platform"), data, webView);
                break;
            case "loginWithData":
                loginBridge.loginWithData(data);
                break;
            default:
                LOG.E(TAG, "command not handled: " + action);
                break;
        }
    }
}
