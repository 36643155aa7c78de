/*
 * Initializes TTAdSdk for the CSJ platform and hands out its TTAdManager. init runs once, only on
 * API M or higher, after MineRely reports privacy and agreement accepted and AdUtil.canInitAdSdk
 * allows CSJ. It calls TTAdSdk.init with the config from buildConfig and then TTAdSdk.start with a
 * callback that only logs. get starts init lazily from the app context, and the helpers supply the
 * app id and app name for the config.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

public class TTAdManagerHolder {

    private static final String APP_ID = "CSJ_APP_ID_PLACEHOLDER";

    private static boolean isInit;
    private static final String TAG = "ad_SdkInit_TTAd";

    private static TTAdConfig buildConfig(Context context) {
        // Phone state and wifi state are not handed to the SDK
        TTCustomController ttCustom = new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }
        };
        // Besides the custom controller, the config turns on multi-process support and
        // notifications, sets title bar theme 1, and keeps SDK debug output off.
        return new TTAdConfig.Builder()
                .customController(ttCustom)
                .appId(getAppId())
                .appName(getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                //允许直接下载的网络状态集合
                .directDownloadNetworkType()
                .supportMultiProcess(true)
                .build();
    }

    /**
     * When isInit is false it tries init with the app context and throws only if that context is
     * null. If init's conditions fail, it still returns TTAdSdk.getAdManager() without isInit
     * being set.
     */
    public static TTAdManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context != null) {
                init(context);
            } else {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Returns the package name rather than a display label. Only when the package is not found
     * does it fall back to the app_name string from com.qq.e.R.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
            appName = context.getResources().getString(R.string.app_name);
        }
        return appName;
    }

    public static void init(Context context) {
        // The conditions short-circuit in order, so canInitAdSdk is asked only after the API
        // level, the isInit flag and the privacy check pass.
        if (isSupportCSJ() && !isInit && MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk(getAdPlatformString())) {
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    LOG.I(TAG, "CSJ 初始化成功");
                }

                @Override
                public void fail(int code, String msg) {
                    LOG.I(TAG, "CSJ 初始化失败 " + code + "," + msg);
                }
            });
            // Set after start is requested, whichever callback fires, so a fail result does not
            // lead to another init from here or from get.
            isInit = true;
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isSupportCSJ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getAdPlatformString() {
        return AdPlatform.PLATFORM_CSJ;
    }

    public static String getAppId() {
        return APP_ID;
    }
}
