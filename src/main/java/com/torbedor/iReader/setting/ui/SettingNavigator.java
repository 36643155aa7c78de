/*
 * Opens the two settings screens; the reader setting screen gets the setting_type extra and is
 * started for a result with request code 17.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

public class SettingNavigator {

    public static void openMySetting(Activity activity) {
        Intent intent = new Intent(activity, ActivityMySetting.class);
        activity.startActivity(intent);
    }

    public static void openReaderSetting(Activity activity, String settingType) {
        Intent intent = new Intent(activity, ActivityReaderSetting.class);
        intent.putExtra("setting_type", settingType);
        // Launched through APP, not the passed activity, which here only serves as the Intent's
        // context.
        APP.startActivityForResult(intent, 17);
    }
}
