package com.torbedor.iReader.online.ui;

/**
 * Hears what a CustomWebView does; what is one of CustomWebView's EVENT_ codes and data its value
 * (the title for EVENT_TITLE, the progress 0..100 for EVENT_PROGRESS).
 */
public interface OnWebViewEventListener {
    void onWebViewEvent(CustomWebView view, int what, Object data);
}
