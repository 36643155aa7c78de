package com.vellelor.cata.zyts.memory;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;

/**
 * How lists pause image loading while they scroll: 1 pauses on every scroll, 2 only while
 * flinging, 3 never. Kept as a setting; pausing on fling when none is stored.
 */
public class ScrollPauseConfig {

    public static final String KEY_PAUSE_MODE = "scroll_pause_mode";
    public static final int PAUSE_ALL_ON_SCROLL = 1;
    public static final int PAUSE_ON_FLING = 2;
    public static final int PAUSE_NEVER = 3;

    public static int getPauseMode(Context context) {
        return SPHelper.getInstance().getInt(KEY_PAUSE_MODE, PAUSE_ON_FLING);
    }
}
