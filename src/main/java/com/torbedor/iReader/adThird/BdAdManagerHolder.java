/*
 * Configures the Baidu ad SDK at most once per process, tracked by two static flags.
 * authBaiduReadDeviceID grants device-ID reading only when READ_PHONE_STATE is granted and AdUtil
 * allows the BD platform. init builds a BDAdConfig with fixed app ids and initializes it under the
 * same AdUtil check.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.vellelor.cata.zyts.permission.FeatureSwitch;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

public class BdAdManagerHolder {

    private static final String APP_ID = "YOUR_BAIDU_APP_ID";
    private static final String TAG = "ad_SdkInit_baidu";

    private static boolean isInit;
    private static boolean isAuthDeviceID;

    public static void authBaiduReadDeviceID() {
        // Once granted, the flag stays true; if a check fails the flag remains false, so a later
        // call tries again.
        if (isAuthDeviceID()) {
            return;
        }
        if (FeatureSwitch.hasPermission("android.permission.READ_PHONE_STATE") && AdUtil.canInitAdSdk("BD")) {
            // 授权获取IMEI信息
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            isAuthDeviceID = true;
        }
    }


    public static void init(Context context) {
        if (isInit) {
            return;
        }
        if (AdUtil.canInitAdSdk("BD")) {
            BDAdConfig config = new BDAdConfig.Builder()
                    .setAppsid(APP_ID)
                    .setWXAppid("YOUR_WX_APP_ID")
                    .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                        @Override
                        public void success() {
                            LOG.I(TAG, "success：" + APP_ID);
                        }

                        @Override
                        public void fail() {
                            LOG.I(TAG, "fail：" + APP_ID);
                        }
                    })
                    .build(context);
            config.init();
            // Set as soon as config.init() returns; the init listener only logs success or failure
            // and does not change this flag.
            isInit = true;
        }
    }

    public static boolean isAuthDeviceID() {
        return isAuthDeviceID;
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * Same platform key that init passes to AdUtil.canInitAdSdk.
     */
    public static String getAdPlatformString() {
        return "BD";
    }

    public static String getAppId() {
        return APP_ID;
    }
}
