package com.torbedor.iReader.read.TtsNew.fastscroll;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Sizes in dp turned into pixels for the resources' display, and the layout direction.
 */
public class DisplayUtil {

    /** Whole pixels, rounded down. */
    public static int dpToPx(Resources resources, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** Whole pixels, rounded to the nearest. */
    public static int dpToPxInt(Resources resources, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /** The display's layout runs right to left. */
    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
