/*
 * Turns a settings screen's choice into a stored setting. Each method sets the in-memory field on
 * the ConfigRead or ConfigGeneral object first, then writes the same value under its preference
 * key; two methods also do more: the eye-protection switch starts or stops a service, and the
 * two-page switch is handed whole to ConfigRead. Both config objects are fetched from ConfigMgr
 * once, when the changer is built, and every call works on those same objects.
 */
package com.torbedor.iReader.read.Config;

/**
 * The settings screens' way to change a setting: each call updates the value that ConfigMgr
 * holds and stores it.
 */
public class ConfigChanger {
    /**
     * Fixed when the changer is made: after ConfigMgr drops its instance on a restore, this
     * changer keeps updating these objects, not the ones a later getInstance() builds.
     */
    private final ConfigRead read = ConfigMgr.getInstance().getReadConfig();
    private final ConfigGeneral general = ConfigMgr.getInstance().getGeneralConfig();

    /** night: the new night switch; the second flag (from the reader) changes nothing here. */
    public void enableNightMode(boolean night, boolean fromReader) {
        // The field is set before the write, so code that reads mEnableNight sees the new value at
        // once; ConfigGeneral.putBoolean uses apply, so the disk write may come a little later.
        general.mEnableNight = night;
        general.putBoolean("enableNight", night);
    }

    public void disableAnimation(boolean disable) {
        general.mDisableAnimation = disable;
        general.putBoolean("disableAnimation", disable);
    }

    public void changeShowFloat(boolean show) {
        general.mShowFloat = show;
        general.putBoolean("showFloat", show);
    }

    public void enableCloud(boolean enable) {
        general.mEnableCloud = enable;
        general.putBoolean("enableCloud", enable);
    }

    public void enablePushMessageSwitch(boolean enable) {
        general.mEnablePushMessage = enable;
        general.putBoolean("enablePushMessage", enable);
    }

    public void enableRecommend(boolean enable) {
        general.mEnableRecommend = enable;
        general.putBoolean("enableRecommend", enable);
    }

    /**
     * Boxed overload: a null counts as false, so the call never unboxes a null.
     */
    public void enableRecommend(Boolean enable) {
        enableRecommend(enable != null && enable);
    }

    public void enableProtectEyes(boolean enable) {
        read.mProtectEyes = enable;
        read.putBoolean("protectEyes", enable);
        // Besides storing the switch, the screen filter service is started or stopped at once with
        // the app context; this runs on every call, even when the value has not changed.
        if (enable) {
            com.torbedor.iReader.service.ScreenFilterService.startService(com.torbedor.iReader.app.APP.getAppContext());
        } else {
            com.torbedor.iReader.service.ScreenFilterService.stopService(com.torbedor.iReader.app.APP.getAppContext());
        }
    }

    /**
     * Stored as a boolean under the key language: true when traditional is asked for.
     */
    public void changeLauguage(boolean traditional) {
        read.mLanguage = traditional;
        read.putBoolean("language", traditional);
    }

    /**
     * The minutes are stored as given; no range is checked here, so 0 or a negative number is kept
     * unchanged.
     */
    public void customLightUpTimeTo(int minutes) {
        read.mCustomLightUpTime = minutes;
        read.putInt("customLightUpTime", minutes);
    }

    public void restMindTimeTo(int minutes) {
        read.mRestMindTime = minutes;
        read.putInt("restMindTime", minutes);
    }

    /**
     * The style code is stored as given, with no check that it is a known style.
     */
    public void restReadProgStyleTo(int style) {
        read.mCustomReadProgStyle = style;
        read.putInt("customReadProgStyle", style);
    }

    /**
     * The mode code is stored as given, with no check here.
     */
    public void restReadProgressModeTo(int mode) {
        read.mCustomReadProgressMode = mode;
        read.putInt("customReadProgressMode", mode);
    }

    public void enableFullScreenNextPage(boolean enable) {
        read.mEnableFullScreenNextPage = enable;
        read.putBoolean("enableFullScreenNextPage", enable);
    }

    public void enableGlobalRealBook(boolean enable) {
        read.mEnableRealBook = enable;
        read.putBoolean("enableRealBook", enable);
    }

    public void enableShowBatteryNumber(boolean enable) {
        read.mEnableShowBatteryNumber = enable;
        read.putBoolean("enableShowBatteryNumber", enable);
    }

    public void enableShowBottomInfoBar(boolean enable) {
        read.mEnableShowBottomInfobar = enable;
        read.putBoolean("enableShowBottomInfobar", enable);
    }

    public void enableShowTopInfoBar(boolean enable) {
        read.mEnableShowTopInfobar = enable;
        read.putBoolean("enableShowTopInfobar", enable);
    }

    public void enableShowImmersive(boolean enable) {
        read.mEnableShowImmersive = enable;
        read.putBoolean("enableShowImmersive", enable);
    }

    public void enableShowSysBar(boolean enable) {
        read.mEnableShowSysBar = enable;
        read.putBoolean("enableShowSysBar", enable);
    }

    /**
     * Unlike its neighbours, this sets no field and writes no key here; the change goes only to
     * ConfigRead.enableTwoPage.
     */
    public void enableTwoPage(boolean enable) {
        read.enableTwoPage(enable);
    }

    public void enableVolumeKey(boolean enable) {
        read.mEnableVolumeKey = enable;
        read.putBoolean("enableVolumeKey", enable);
    }

    /** family: the font family shown; name: the font's name; type: where the font comes from. */
    public void fontFamilyTo(String family, String name, int type) {
        // Family, name and type describe one font choice and go under three separate keys, so set
        // all three together to keep the stored keys from mixing two fonts.
        read.mFontFamily = family;
        read.mFontName = name;
        read.mFontType = type;
        read.putString("fontFamily", family);
        read.putString("fontName", name);
        read.putInt("fontType", type);
    }

    /** The reading brightness by day, 0-1. */
    public void brightnessTo(float brightness) {
        // No clamping: a value outside 0-1 is kept and stored as given.
        read.mBrightness = brightness;
        read.putFloat("brightness", brightness);
    }

    /** The reading brightness at night, 0-1. */
    public void neightBrightnessTo(float brightness) {
        // Kept apart from the day value, so day and night brightness can differ; there is no
        // clamping here either.
        read.mBrightnessForNight = brightness;
        read.putFloat("brightnessForNight", brightness);
    }

    /** By day the screen follows the system's brightness. */
    public void enableAutoBrightness(boolean enable) {
        read.mEnableAutoBrightness = enable;
        read.putBoolean("enableAutoBrightness", enable);
    }

    /** At night the screen follows the system's brightness. */
    public void enableNeightAutoBrightness(boolean enable) {
        read.mEnableAutoBrightnessForNight = enable;
        read.putBoolean("enableAutoBrightnessForNight", enable);
    }

    /**
     * The flag is written as given under enableSendIdeaOnlyForself, the key matching the field's
     * name.
     */
    public void enableSendIdeaOnlyForself(boolean onlyForSelf) {
        read.mEnableSendIdeaOnlyForself = onlyForSelf;
        read.putBoolean("enableSendIdeaOnlyForself", onlyForSelf);
    }
}
