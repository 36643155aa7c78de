package com.torbedor.iReader.thirdplatform.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/**
 * The push channels' keys (app keys, secrets), as the manifest's application meta-data holds
 * them; "" for a key it does not hold.
 */
public class PushConfig {

    public static String getConfig(String key) {
        try {
            ApplicationInfo info = APP.getAppContext().getPackageManager().getApplicationInfo(
                    APP.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
