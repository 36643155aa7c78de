/*
 * Applies setting toggles and numbers by handing each one to a ConfigChanger or to static
 * CartoonHelper methods, and stores two web addresses in its own SharedPreferences file. Each
 * instance opens that preference file in its constructor and owns a separate ConfigChanger.
 */
package com.torbedor.iReader.setting.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;

public class SettingHelper {

    public static final String AUTO_BUY_URL_KEY = "AutoBuyUrl";
    public static final String ACCOUNT_SAFETY_URL_KEY = "AccountSafetyUrl";
    public static final String SETTING_PREF_NAME = "SettingHepler";
    /**
     * Each SettingHelper gets its own ConfigChanger, and every reader-setting setter below goes
     * through it.
     */
    protected ConfigChanger configChanger = new ConfigChanger();

    private SharedPreferences preferences;

    public SettingHelper() {
        // The application context must already be set up before a helper is built; the file name
        // comes from SETTING_PREF_NAME and the mode from APP.
        preferences = APP.getAppContext()
                .getSharedPreferences(SETTING_PREF_NAME, APP.getPreferenceMode());
    }

    public String getDefaultValue() {
        return "";
    }

    public void setTopInfoBarEnabled(boolean enabled) {
        configChanger.enableShowTopInfoBar(enabled);
    }

    public void setBottomInfoBarEnabled(boolean enabled) {
        configChanger.enableShowBottomInfoBar(enabled);
    }

    public void setGlobalRealBookEnabled(boolean enabled) {
        configChanger.enableGlobalRealBook(enabled);
    }

    public void setTwoPageEnabled(boolean enabled) {
        configChanger.enableTwoPage(enabled);
    }

    /**
     * Cartoon settings skip configChanger and go to static CartoonHelper methods, so they do not
     * depend on this instance.
     */
    public void setCartoonEnabled(boolean enabled) {
        CartoonHelper.setCartoonEnabled(enabled);
    }

    public void setCartoonSwitch(boolean enabled) {
        CartoonHelper.setCartoonSwitch(enabled);
    }

    public void setCartoonOption(boolean enabled) {
        CartoonHelper.setCartoonOption(enabled);
    }

    public void setSysBarEnabled(boolean enabled) {
        configChanger.enableShowSysBar(enabled);
    }

    public void setFullScreenNextPage(boolean enabled) {
        configChanger.enableFullScreenNextPage(enabled);
    }

    /**
     * Numbers are passed on as given, with no range check here.
     */
    public void setReadProgStyle(int style) {
        configChanger.restReadProgStyleTo(style);
    }

    public void setVolumeKeyEnabled(boolean enabled) {
        configChanger.enableVolumeKey(enabled);
    }

    public void setImmersiveEnabled(boolean enabled) {
        configChanger.enableShowImmersive(enabled);
    }

    public void setAnimationDisabled(boolean disabled) {
        configChanger.disableAnimation(disabled);
    }

    public void setBatteryNumberEnabled(boolean enabled) {
        configChanger.enableShowBatteryNumber(enabled);
    }

    public void setMindTime(int time) {
        configChanger.restMindTimeTo(time);
    }

    public void setCloudEnabled(boolean enabled) {
        configChanger.enableCloud(enabled);
    }

    public void setCustomLightUpTime(int time) {
        configChanger.customLightUpTimeTo(time);
    }

    public void setAccountSafetyUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences, ACCOUNT_SAFETY_URL_KEY, url);
        }
    }

    /**
     * Same filter as setAccountSafetyUrl, stored under AUTO_BUY_URL_KEY.
     */
    public void setAutoBuyUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences, AUTO_BUY_URL_KEY, url);
        }
    }
}
