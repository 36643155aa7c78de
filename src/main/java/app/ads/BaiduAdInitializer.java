/*
 * Initializes the BDAdConfig-based ad SDK once per process, taking the app id from SPHelperTemp
 * with a fixed default. It then lets FeatureSwitch decide device-ID reading and turns location and
 * app-list access off.
 */
package app.ads;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import app.config.FeatureSwitch;

public class BaiduAdInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        // The static flag makes later calls no-ops; it is set only after config.init() and the
        // permission calls return.
        if (!initialized) {
            String appId = SPHelperTemp.getInstance().getString("sp_key_bd_appid", "YOUR_BAIDU_APP_ID");
            LOG.I("BDAdManagerHolder", "appId = " + appId);
            BDAdConfig config = new BDAdConfig.Builder().setAppsid(appId).build(context);
            config.init();

            MobadsPermissionSettings.setPermissionReadDeviceID(FeatureSwitch.isEnabled());
            MobadsPermissionSettings.setPermissionLocation(false);
            MobadsPermissionSettings.setPermissionAppList(false);
            initialized = true;
        }
    }
}
