package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The feature switches of the bookshelf and the cartoon pages, kept in the preferences under the
 * keys below (the server's configuration sets them; until it has, the defaults hold).
 */
public class FeatureSwitch {

    /** Gold rewards of reading and signing in: sign requests ask for gold, the title bar shows the sign state. */
    static final String KEY_GOLD = "feature_switch_gold";
    /** The shelf's head shows an ad instead of the recommended book. */
    static final String KEY_SHELF_AD_MODE = "feature_switch_shelf_ad_mode";
    /** Cartoon chapters can be unlocked by watching a video. */
    static final String KEY_CARTOON_VIDEO = "feature_switch_cartoon_video";

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_GOLD, true);
    }

    public static boolean isAdMode() {
        return SPHelper.getInstance().getBoolean(KEY_SHELF_AD_MODE, false);
    }

    public static boolean isOpen() {
        return SPHelper.getInstance().getBoolean(KEY_CARTOON_VIDEO, false);
    }
}
