package com.vellelor.cata.zyts.voice;

import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Click statistics of the listening float (the small player over the pages): taps on its cover,
 * its play/pause button and its close button, sent as click events; and the views and web pages
 * that show the float's play state while they are on screen.
 */
public class FloatStatistics {
    static final String BLOCK_NAME = "听书悬浮窗";

    private static final List<View> sPlayViews = new ArrayList<>();
    private static final List<WebView> sWebViews = new ArrayList<>();

    public static void trackCover(boolean isAudio, int bookId) {
        track("cover", isAudio, bookId);
    }

    public static void trackStatus(boolean isAudio, int bookId) {
        track("status", isAudio, bookId);
    }

    public static void trackClose(boolean isAudio, int bookId) {
        track("close", isAudio, bookId);
    }

    private static void track(String button, boolean isAudio, int bookId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("block_type", "float");
        map.put("block_name", BLOCK_NAME);
        map.put("cli_res_type", button);
        map.put("cli_res_id", String.valueOf(bookId));
        map.put("res_type", isAudio ? "audio" : "tts");
        BEvent.clickEvent(map, true, null);
    }

    /** view shows the play state while it is registered. */
    public static synchronized void register(View view) {
        if (view != null && !sPlayViews.contains(view)) {
            sPlayViews.add(view);
        }
    }

    public static synchronized void unregister(View view) {
        sPlayViews.remove(view);
    }

    public static synchronized void attachWebView(WebView webView) {
        if (webView != null && !sWebViews.contains(webView)) {
            sWebViews.add(webView);
        }
    }

    public static synchronized void detachWebView(WebView webView) {
        sWebViews.remove(webView);
    }
}
