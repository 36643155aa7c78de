package com.vellelor.cata.zyts.redpoint;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Whether the mine tab has news besides messages: the activity entry of the mine page marks a
 * new activity (the activity config stores the flag under this key).
 */
public class RedPointChecker {
    /** The key under which the mine page's activity config stores its red point. */
    static final String ACTIVITY_RED_POINT_KEY = "sp_key_act_menu_red_point_config";

    public static boolean hasRedPoint() {
        return SPHelperTemp.getInstance().getBoolean(ACTIVITY_RED_POINT_KEY, false);
    }
}
