package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.online.JavascriptAction;

/**
 * A WebView whose page talks to the app through a JavascriptAction: what the page asks for
 * (download state, content ready, uploads...) goes to the ActionCallback of the screen that hosts
 * the view.
 */
public abstract class AbsDownloadWebView extends WebView {

    private JavascriptAction.ActionCallback actionCallback;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JavascriptAction.ActionCallback getActionCallback() {
        return actionCallback;
    }

    public void setActionCallback(JavascriptAction.ActionCallback callback) {
        actionCallback = callback;
    }
}
