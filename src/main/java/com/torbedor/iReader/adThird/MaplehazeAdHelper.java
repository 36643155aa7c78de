/*
 * Initializes MaplehazeSDK, using the FL platform code for gating and for getAdPlatform. init2
 * calls doInit once when AdUtil.canInitAdSdk allows FL. Each doInit builds a fresh config with the
 * app id, PluginRely's debuggable flag, a one-entry app list for this app and the current OAID,
 * and it stores that OAID in oaid. updateOaid runs doInit again after init when the given value
 * differs from the stored one.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.maplehaze.adsdk.AppData;
import com.maplehaze.adsdk.MaplehazeAdConfig;
import com.maplehaze.adsdk.MaplehazeSDK;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MaplehazeAdHelper {
    private static final String TAG = "ad_SdkInit_maplehaze";
    private static volatile boolean isInit;

    private static String getAppId() {
        return "MAPLEHAZE_APP_ID_PLACEHOLDER";
    }


    private static String oaid = "";

    /**
     * newOaid is only compared, never stored; the re-init reads DeviceInfor.getOaid again. For
     * example, with oaid "a", updateOaid("b") re-inits with whatever DeviceInfor returns. Before
     * init2 has run it does nothing.
     */
    public static void updateOaid(String newOaid) {
        if (!TextUtils.equals(oaid, newOaid) && isInit) {
            doInit(IreaderApplication.getApplication());
        }
    }

    public static void init2(Application app) {
        if (!isInit && AdUtil.canInitAdSdk(AdPlatform.PLATFORM_FL)) {
            doInit(app);
            isInit = true;
        }
    }

    @NonNull
    private static MaplehazeAdConfig buildConfig(Context context) {
        List<AppData> appList = new ArrayList<>();
        AppData data = new AppData();

        data.setAppName(AppInfoUtil.getAppName(context));
        data.setPackageName(AppInfoUtil.getPackageName(context));
        appList.add(data);

        MaplehazeAdConfig config = new MaplehazeAdConfig();
        config.setAppId(getAppId());
        config.setDebug(PluginRely.isDebuggable());

        config.setAppList(appList);
        // Remembered so updateOaid can tell whether the OAID has changed since the last config was
        // built.
        oaid = DeviceInfor.getOaid();
        config.setOaid(oaid);
        return config;
    }

    private static void doInit(Application app) {
        MaplehazeSDK.getInstance().init(app, buildConfig(app));
    }


    public static String getAdPlatform() {
        return AdPlatform.PLATFORM_FL;
    }
}
