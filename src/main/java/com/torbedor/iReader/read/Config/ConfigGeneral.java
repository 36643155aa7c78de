package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

/**
 * App-wide settings: night mode, animations, skins, the shelf folder in view and the switches of
 * the settings screens. Each change call stores the new value.
 */
public class ConfigGeneral {
    private final SharedPreferences prefs;

    public boolean mEnableNight;
    public boolean mDisableAnimation;
    public boolean mEnableAppLock;
    public boolean mEnableCommunityTip;
    public boolean mShowFloat;
    public boolean mAutoDownloadFont;
    public boolean mEnableCloud;
    public boolean mEnablePushMessage;
    public boolean mEnableRecommend;
    /** Name of the reader skin in use; never null. */
    public String mReaderSkin;
    /** The shelf folder that new books go into. */
    public String mBookShlefCurrClass;
    /** The reading style (theme key) recommended to the user. */
    public String mReadStyleRec;

    ConfigGeneral(SharedPreferences prefs) {
        this.prefs = prefs;
        mEnableNight = prefs.getBoolean("enableNight", false);
        mDisableAnimation = prefs.getBoolean("disableAnimation", false);
        mEnableAppLock = prefs.getBoolean("enableAppLock", false);
        mEnableCommunityTip = prefs.getBoolean("enableCommunityTip", true);
        mShowFloat = prefs.getBoolean("showFloat", true);
        mAutoDownloadFont = prefs.getBoolean("autoDownloadFont", true);
        mEnableCloud = prefs.getBoolean("enableCloud", true);
        mEnablePushMessage = prefs.getBoolean("enablePushMessage", true);
        mEnableRecommend = prefs.getBoolean("enableRecommend", true);
        mReaderSkin = prefs.getString("readerSkin", "");
        mBookShlefCurrClass = prefs.getString("bookShelfCurrClass", "书架");
        mReadStyleRec = prefs.getString("readStyleRec", "");
    }

    public void changeReaderSkinTo(String skin) {
        mReaderSkin = skin == null ? "" : skin;
        prefs.edit().putString("readerSkin", mReaderSkin).apply();
    }

    public void changeReadStyleRec(String style) {
        mReadStyleRec = style;
        prefs.edit().putString("readStyleRec", style).apply();
    }

    public void changeAutoDownloadFontSwitch(boolean on) {
        mAutoDownloadFont = on;
        prefs.edit().putBoolean("autoDownloadFont", on).apply();
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    void commit() {
        prefs.edit().commit();
    }
}
