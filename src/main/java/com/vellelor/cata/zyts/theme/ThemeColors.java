package com.vellelor.cata.zyts.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.cata.zyts.R;

/**
 * The theme's status bar and accent colours, by day and by night.
 */
public class ThemeColors {
    /** The status bar colour last set (0 before any). */
    public static int statusBarColor;

    private static boolean isNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static int getStatusBarColor() {
        statusBarColor = APP.getResources().getColor(isNight() ? R.color.theme_status_bar_night : R.color.theme_status_bar_day);
        return statusBarColor;
    }

    /** The accent colour of themed lists and buttons. */
    public static int getThemeColor() {
        return APP.getResources().getColor(isNight() ? R.color.theme_accent_night : R.color.theme_accent_day);
    }

    /**
     * The status bar needs a coloured cover drawn under it: the system can only draw its icons
     * light (before Android 6), which a light page would hide.
     */
    public static boolean needStatusBarCover() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isNight();
    }

    /** Colours activity's status bar for the theme; immersive: the page draws under it. */
    public static void setStatusBar(Activity activity, boolean immersive) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(getStatusBarColor());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isNight()) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
