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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = APP.getAppContext()
                .getSharedPreferences(SettingHelper.SETTING_PREF_NAME, APP.getPreferenceMode())
                .getString(SettingHelper.AUTO_BUY_URL_KEY, "");
        if (!TextUtils.isEmpty(url)) {
            EntranceNavigator.openWebPage(url);
        }
        finish();
    }
}
