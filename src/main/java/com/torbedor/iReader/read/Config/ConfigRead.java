/*
 * Holds the reader's settings in public fields that are loaded once from a SharedPreferences store
 * when the object is built, and saves each change back to that store. Each change*, enable* and
 * set* method assigns its field first and then saves the same key with apply(), so later reads of
 * the field see the new value at once. buildRenderConfig makes a RenderConfig for the page from
 * the theme key, the text size, the app-wide night switch and the user's own theme. It reads these
 * on every call and keeps no result.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * The reader's settings: theme, page turning, layout, brightness, info bars, eye protection,
 * text-to-speech and shelf sorting. Each change* / enable* / set* call stores the new value.
 */
public class ConfigRead {
    /** The theme in use, by its key (ThemeConstants). */
    public static class ReadTheme {
        public String name;

        ReadTheme(String name) {
            this.name = name;
        }
    }

    /**
     * The one store behind every field: the keys read in the constructor are the ones the change
     * methods write, e.g. "fontSize" for mFontSize.
     */
    private final SharedPreferences prefs;

    /**
     * Kept equal to mRead_Theme.name, because the constructor and changeThemeTo both set the two
     * fields from the same key.
     */
    public String mUseTheme;
    public ReadTheme mRead_Theme;
    public int mBookEffectMode;
    public int mBookShelfSortMode;
    public int mScreenDirection;
    public boolean mIsVLayout;
    public boolean mEnableTwoPage;
    public boolean mEnableRealBook;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableVolumeKey;
    public boolean mEnableAutoScroll;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableShowBatteryNumber;
    public boolean mEnableShowImmersive;
    public boolean mEnableShowSysBar;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    public float mBrightness;
    public float mBrightnessForNight;
    public int mCustomLightUpTime;
    public int mRestMindTime;
    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    /** True to show text in traditional Chinese. */
    public boolean mLanguage;
    public boolean mProtectEyes;
    public int mProtectEyesColor;
    public int mProtectEyesIntensity;
    public int mProtectEyesDim;
    /**
     * 0 selects the local voice pair (mTTSVoiceL, mTTSVoiceNameL) and any other value selects the
     * online pair, as TtsHelper and the player presenter read it.
     */
    public int mTTSMode;
    public int mTTSSpeed;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSVoiceNameL;
    public String mTTSVoiceNameO;
    public boolean mCartoonDanmuOpened;
    public String mFontFamily;
    public String mFontName;
    public int mFontType;
    /** The reading text size in px; 0 for the default. */
    public int mFontSize;

    /**
     * Package-private, so only code in this package can build one. Each field takes its stored
     * value, or the default given here when the key is missing; a fresh store starts with the
     * volume key on, day brightness 0.5 and night brightness 0.2.
     */
    ConfigRead(SharedPreferences prefs) {
        this.prefs = prefs;
        mUseTheme = prefs.getString("useTheme", ThemeConstants.DEFAULT_THEME_KEY);
        mRead_Theme = new ReadTheme(mUseTheme);
        mBookEffectMode = prefs.getInt("bookEffectMode", 1);
        mBookShelfSortMode = prefs.getInt("bookShelfSortMode", 1);
        mScreenDirection = prefs.getInt("screenDirection", 1);
        mIsVLayout = prefs.getBoolean("isVLayout", false);
        mEnableTwoPage = prefs.getBoolean("enableTwoPage", false);
        mEnableRealBook = prefs.getBoolean("enableRealBook", false);
        mEnableFullScreenNextPage = prefs.getBoolean("enableFullScreenNextPage", false);
        mEnableVolumeKey = prefs.getBoolean("enableVolumeKey", true);
        mEnableAutoScroll = prefs.getBoolean("enableAutoScroll", false);
        mEnableShowTopInfobar = prefs.getBoolean("enableShowTopInfobar", true);
        mEnableShowBottomInfobar = prefs.getBoolean("enableShowBottomInfobar", true);
        mEnableShowBatteryNumber = prefs.getBoolean("enableShowBatteryNumber", false);
        mEnableShowImmersive = prefs.getBoolean("enableShowImmersive", false);
        mEnableShowSysBar = prefs.getBoolean("enableShowSysBar", false);
        mEnableSendIdeaOnlyForself = prefs.getBoolean("enableSendIdeaOnlyForself", false);
        mEnableAutoBrightness = prefs.getBoolean("enableAutoBrightness", true);
        mEnableAutoBrightnessForNight = prefs.getBoolean("enableAutoBrightnessForNight", true);
        mBrightness = prefs.getFloat("brightness", 0.5f);
        mBrightnessForNight = prefs.getFloat("brightnessForNight", 0.2f);
        mCustomLightUpTime = prefs.getInt("customLightUpTime", 5);
        mRestMindTime = prefs.getInt("restMindTime", 0);
        mCustomReadProgStyle = prefs.getInt("customReadProgStyle", 0);
        mCustomReadProgressMode = prefs.getInt("customReadProgressMode", 0);
        mLanguage = prefs.getBoolean("language", false);
        mProtectEyes = prefs.getBoolean("protectEyes", false);
        mProtectEyesColor = prefs.getInt("protectEyesColor", 0xFFFFC34D);
        mProtectEyesIntensity = prefs.getInt("protectEyesIntensity", 30);
        mProtectEyesDim = prefs.getInt("protectEyesDim", 0);
        mTTSMode = prefs.getInt("ttsMode", 0);
        mTTSSpeed = prefs.getInt("ttsSpeed", 50);
        mTTSVoiceL = prefs.getString("ttsVoiceL", "");
        mTTSVoiceO = prefs.getString("ttsVoiceO", "");
        mTTSVoiceNameL = prefs.getString("ttsVoiceNameL", "");
        mTTSVoiceNameO = prefs.getString("ttsVoiceNameO", "");
        mCartoonDanmuOpened = prefs.getBoolean("cartoonDanmuOpened", true);
        mFontFamily = prefs.getString("fontFamily", "");
        mFontName = prefs.getString("fontName", "");
        mFontType = prefs.getInt("fontType", 0);
        mFontSize = prefs.getInt("fontSize", 0);
    }

    /** Night reading: the app-wide night switch. */
    public boolean isNightMode() {
        // Not stored here: every call reads the general config through ConfigMgr. A change of the
        // night switch therefore shows in the next buildRenderConfig without touching this object.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** Uses the theme of that key from now on; render: the page's settings before the change. */
    public void changeThemeTo(String theme, RenderConfig render) {
        // Only the key is saved. A fresh ReadTheme replaces mRead_Theme, so code still holding the
        // previous instance keeps the old name, and the new colours reach the page only when
        // buildRenderConfig runs again.
        mUseTheme = theme;
        mRead_Theme = new ReadTheme(theme);
        prefs.edit().putString("useTheme", theme).apply();
    }

    /**
     * The size is stored as given; a size of 0 or below makes buildRenderConfig keep the default
     * size.
     */
    public void changeFontSizeTo(int size) {
        mFontSize = size;
        prefs.edit().putInt("fontSize", size).apply();
    }

    /**
     * The render settings for the reading page: the text size chosen (or the default), the colours
     * of the theme in use (night themes dark, the green and yellow backgrounds tinted) and the
     * user's own theme (UserThemeConfig) where set.
     */
    public RenderConfig buildRenderConfig() {
        RenderConfig config = new RenderConfig();
        // For example, mFontSize 0 (the stored default) skips this step and leaves the 20dip size,
        // in px, that the RenderConfig constructor set.
        if (mFontSize > 0) {
            config.setFontSize(mFontSize);
        }
        // A null key becomes "" so that startsWith can't throw. A null or unknown key matches no
        // branch and leaves RenderConfig's own default colours.
        String theme = mUseTheme == null ? "" : mUseTheme;
        // Night is checked first, so it wins over any theme: with night on and the green theme
        // chosen, the page still gets the dark pair. Keys beginning with theme_bg_yejian, and the
        // dark key, give the same dark colours during the day too.
        if (isNightMode() || theme.startsWith("theme_bg_yejian") || ThemeConstants.BG_DARK_KEY.equals(theme)) {
            config.setBgColor(0xFF1C1C1E);
            config.setFontColor(0xFF8A8A8A);
        } else if (ThemeConstants.BG_GREEN_KEY.equals(theme) || ThemeConstants.BG_EYE_CARE_KEY.equals(theme)) {
            config.setBgColor(0xFFCCE8CF);
            config.setFontColor(0xFF2B3A2C);
        } else if (ThemeConstants.BG_YELLOW_KEY.equals(theme)) {
            config.setBgColor(0xFFF5E9C9);
            config.setFontColor(0xFF3D3224);
        } else if (ThemeConstants.BG_BROWN_KEY.equals(theme)) {
            config.setBgColor(0xFFC9B38F);
            config.setFontColor(0xFF2E2416);
        }
        // The user's own day theme (colours and spacing chosen in the theme settings) comes on top.
        UserThemeConfig user = UserThemeConfig.load();
        // A user value of -1 means unset and leaves the theme's choice in place. The user's
        // colours are skipped at night so the dark pair above survives, while the spacing below
        // applies both day and night.
        if (!isNightMode()) {
            if (user.fontColor != -1) {
                config.setFontColor(user.fontColor);
            }
            if (user.dayBgColor != -1) {
                config.setBgColor(user.dayBgColor);
            }
        }
        if (user.lineSpace != -1) {
            config.setLineSpace(user.lineSpace);
        }
        // When dayBgImgPath2 is not -1, it is used as the paragraph spacing.
        if (user.dayBgImgPath2 != -1) {
            config.setSectSpace(user.dayBgImgPath2);
        }
        return config;
    }

    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    /**
     * Like the other change methods below, this sets the field at once and writes the store in the
     * background through apply(). None of them checks the range of its value.
     */
    public void setBookShelfSortMode(int mode) {
        mBookShelfSortMode = mode;
        prefs.edit().putInt("bookShelfSortMode", mode).apply();
    }

    public void changeTurnBookEffectTo(int mode) {
        mBookEffectMode = mode;
        prefs.edit().putInt("bookEffectMode", mode).apply();
    }

    public void changeScreenDirctionTo(int direction) {
        mScreenDirection = direction;
        prefs.edit().putInt("screenDirection", direction).apply();
    }

    public void changeHVLayout(boolean vertical) {
        mIsVLayout = vertical;
        prefs.edit().putBoolean("isVLayout", vertical).apply();
    }

    public void enableTwoPage(boolean enable) {
        mEnableTwoPage = enable;
        prefs.edit().putBoolean("enableTwoPage", enable).apply();
    }

    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        prefs.edit().putInt("ttsMode", mode).apply();
    }

    public void changeTTSSpeedTo(int speed) {
        mTTSSpeed = speed;
        prefs.edit().putInt("ttsSpeed", speed).apply();
    }

    public void changeTTSVoiceLocalTo(String voice) {
        mTTSVoiceL = voice;
        prefs.edit().putString("ttsVoiceL", voice).apply();
    }

    public void changeTTSVoiceOnlineTo(String voice) {
        mTTSVoiceO = voice;
        prefs.edit().putString("ttsVoiceO", voice).apply();
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSVoiceNameL = name;
        prefs.edit().putString("ttsVoiceNameL", name).apply();
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSVoiceNameO = name;
        prefs.edit().putString("ttsVoiceNameO", name).apply();
    }

    /**
     * The put* helpers write a key only. A field loaded from that key keeps its old value until a
     * new ConfigRead is built, so callers that also need the field must set it themselves.
     */
    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    void commit() {
        prefs.edit().commit();
    }
}
