package com.torbedor.iReader.tools;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.vellelor.cata.zyts.R;

/**
 * The backgrounds that themed screens share, taken from the current theme.
 */
public class ThemeUtil {

    /** The background of title bars and tool bars. */
    public static Drawable getTitleBarBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_title_bar_bg);
    }

    /** The background of a page's content area. */
    public static Drawable getContentBackground() {
        return ThemeManager.getInstance().getDrawable(R.drawable.theme_content_bg);
    }
}
