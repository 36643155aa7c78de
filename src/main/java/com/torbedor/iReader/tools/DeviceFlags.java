package com.torbedor.iReader.tools;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * The shape of the device's screen as the reading and setting pages need it: tablets, tall
 * full-screen devices, the display cut-out (notch) and where the app's window stands.
 */
public class DeviceFlags {

    /** Tall screens from 18:9 on count as full-screen devices. */
    private static final float FULL_SCREEN_RATIO = 2.0f;

    public static int statusBarHeight = Util.getStatusBarHeight();

    public static boolean isTablet() {
        return DeviceInfor.isTabletDevice();
    }

    /** The long side is at least twice the short side (18:9 and taller). */
    public static boolean isFullScreenDevice() {
        DisplayMetrics dm = APP.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= FULL_SCREEN_RATIO;
    }

    /** The display cut-out's insets of the current screen, {left, top, right, bottom}; zeros without one. */
    public static int[] getScreenInsets() {
        int[] insets = new int[4];
        Activity activity = APP.getCurrActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return insets;
        }
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
        if (cutout != null) {
            insets[0] = cutout.getSafeInsetLeft();
            insets[1] = cutout.getSafeInsetTop();
            insets[2] = cutout.getSafeInsetRight();
            insets[3] = cutout.getSafeInsetBottom();
        }
        return insets;
    }

    /**
     * The side paddings that keep content clear of the cut-out, {left, 0, right, 0}: the top and
     * bottom are the status and navigation bars' business.
     */
    public static int[] getPaddings() {
        int[] insets = getScreenInsets();
        return new int[]{insets[0], 0, insets[2], 0};
    }

    /** Where the current screen's window stands on the display, {x, y}. */
    public static int[] getScreenLocation() {
        int[] location = new int[2];
        Activity activity = APP.getCurrActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().getLocationOnScreen(location);
        }
        return location;
    }
}
