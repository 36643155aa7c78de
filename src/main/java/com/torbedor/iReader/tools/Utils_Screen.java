package com.torbedor.iReader.tools;

import android.app.Activity;
import android.view.WindowInsets;

import com.torbedor.iReader.app.APP;

/**
 * The screen as windows over it see it.
 */
public class Utils_Screen {

    /**
     * The room that windows (dialogs, menus) keep from the screen's edges, left, top, right and
     * bottom, px: the system bars' and a cutout's insets of the screen in front (all 0 when none
     * is known).
     */
    public static int[] getWindowPadding() {
        int[] padding = new int[4];
        Activity activity = APP.getCurrActivity();
        WindowInsets insets = activity == null ? null : activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            padding[0] = insets.getSystemWindowInsetLeft();
            padding[1] = insets.getSystemWindowInsetTop();
            padding[2] = insets.getSystemWindowInsetRight();
            padding[3] = insets.getSystemWindowInsetBottom();
        }
        return padding;
    }
}
