/*
 * Static getters that read device identity from Build and screen size from the context's display
 * metrics, keeping no state between calls.
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device fields of the analytics events.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        // A null value gives UNKNOWN; otherwise surrounding spaces are trimmed off.
        return Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER.trim();
    }

    public static String getModel() {
        return Build.MODEL == null ? "UNKNOWN" : Build.MODEL.trim();
    }

    public static String getOS() {
        return "Android";
    }

    /**
     * The screen's {width, height} in pixels, as held in portrait.
     */
    public static int[] getDeviceSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the min and max makes the result independent of rotation, so 2340x1080 in
        // landscape still gives {1080, 2340}.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        return new int[]{width, height};
    }
}
