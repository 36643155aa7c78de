package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The auto-buy settings: the web page whose address the server gave (SettingHelper's
 * "AutoBuyUrl"). This screen opens that page and closes; with no address stored it only closes.
 */
public class ActivitySettingAutoBuy extends ActivityBase {
    /** SettingHelper's preferences file and key (SettingHelper stays out of the build). */
    private static final String SETTING_PREF_NAME = "SettingHepler";
    private static final String AUTO_BUY_URL_KEY = "AutoBuyUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = APP.getAppContext().getSharedPreferences(SETTING_PREF_NAME, APP.getPreferenceMode())
                .getString(AUTO_BUY_URL_KEY, "");
        if (!TextUtils.isEmpty(url)) {
            EntranceNavigator.openWebPage(url);
        }
        finish();
    }
}
