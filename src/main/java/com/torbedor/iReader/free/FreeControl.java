package com.torbedor.iReader.free;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Which reading mode the app is in, kept across starts: free mode (books free to read, paid for
 * by ads, with the welfare tasks), lite mode (a plain reader for the user's own books), or full
 * mode (MODE_FULL, 5: the store with paid books and every recommendation).
 */
public class FreeControl {
    public static final int MODE_FREE = 1;
    public static final int MODE_LITE = 2;
    public static final int MODE_FULL = 5;
    static final String KEY_MODE = "free_control_mode";

    private static volatile FreeControl sInstance;

    /** Set when the mode changed and the store's channels have still to be reloaded for it. */
    public boolean mIsFreeModeNeedChange;

    private FreeControl() {
    }

    public static FreeControl getInstance() {
        if (sInstance == null) {
            synchronized (FreeControl.class) {
                if (sInstance == null) {
                    sInstance = new FreeControl();
                }
            }
        }
        return sInstance;
    }

    public int getCurrentMode() {
        return SPHelper.getInstance().getInt(KEY_MODE, MODE_FREE);
    }

    public boolean isCurrentFreeMode() {
        return getCurrentMode() == MODE_FREE;
    }

    public boolean isCurrentLiteMode() {
        return getCurrentMode() == MODE_LITE;
    }

    /** Free mode, where reading is paid for by ads. */
    public boolean isFreeModeAndShowAd() {
        return isCurrentFreeMode();
    }

    /** The welfare (reward task) entries are shown: in free mode. */
    public boolean isShowWelfare() {
        return isCurrentFreeMode();
    }

    /** Opens the VIP order page of the one-cent offer; from: where it was asked for (-1: none given). */
    public void jump2OrderForOneCent(int from) {
        String url = com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_CHANNEL_VIP) + "&from=" + from;
        com.torbedor.iReader.plugin.PluginRely.startActivityOrFragment(com.torbedor.iReader.app.APP.getCurrActivity(), url, null);
    }
}
