package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail page's share parameters, and its filter of taps that follow the last one too closely
 * (a share, favourite or comment already set off).
 */
public class BookListShareUtil {
    private static final long INTERVAL = 500;
    private static long sLastTime;

    /** True when called again within 500 ms of the last call that passed. */
    public static boolean isBusy() {
        long now = SystemClock.elapsedRealtime();
        if (sLastTime != 0 && now - sLastTime < INTERVAL) {
            return true;
        }
        sLastTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isBusy();
    }

    /** The web-share parameters Share.shareWeb reads. */
    public static JSONObject buildShareParams(String title, String summary, String url, String imageUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("summary", summary);
            json.put("url", url);
            json.put("image", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
