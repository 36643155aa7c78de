package com.torbedor.iReader.fileDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Hears the app's own broadcast that a downloaded APK was installed (ApkReceiver sends it) and
 * reloads the web page that last registered, so the page shows the app as installed. It is
 * registered together with ApkReceiver.
 */
public class DownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL = "com.torbedor.iReader.download.Install";

    private static final DownloadReceiver INSTANCE = new DownloadReceiver();

    private WeakReference<WebView> webViewRef;

    private DownloadReceiver() {
    }

    public static DownloadReceiver getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_INSTALL));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    /** The page to tell; weakly held, so a closed page is let go. */
    public void register(WebView webView) {
        webViewRef = webView == null ? null : new WeakReference<>(webView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_INSTALL.equals(intent.getAction())) {
            return;
        }
        WebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView != null) {
            webView.reload();
        }
    }
}
