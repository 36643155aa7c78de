/*
 * Builds the TTAdConfig and starts TTAdSdk at most once, then exposes the ad manager to the rest
 * of the app. getAdManager first asks TaskGroupManager to run the SDK init group, then fails fast
 * if init has still not run. The custom controller keeps location, IMEI and OAID off and ties
 * app-list, phone-state and external-write access to FeatureSwitch.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.qq.e.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import app.config.FeatureSwitch;
import app.startup.TaskGroupManager;

public class CsjAdInitializer {
    public static final String TAG = "ttReward";
    public static final String SOURCE_GDT = "GDT";
    public static boolean initialized;

    /**
     * Reads the app id saved under sp_key_csj_appid; a null or empty value falls back to a fixed
     * id, so the builder never gets an empty string.
     */
    public static TTAdConfig buildConfig(Context context) {

        String appId = SPHelperTemp.getInstance().getString("sp_key_csj_appid", "");
        if (TextUtils.isEmpty(appId)) {
            appId = "YOUR_CSJ_APP_ID";
        }
        LOG.I("TTAdManagerHolder", "appId = " + appId);

        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {

                     @Override
                     public boolean isCanUseLocation() {
                         return false;
                     }

                     @Override
                     public TTLocation getTTLocation() {
                         return null;
                     }

                     @Override
                     public boolean alist() {
                         return FeatureSwitch.isEnabled();
                     }

                     @Override
                     public boolean isCanUsePhoneState() {
                         // Phone state is offered only below API 30 (VERSION_CODES.R), and there
                         // only when FeatureSwitch allows it; on API 30 and up this returns false.
                         return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && FeatureSwitch.isEnabled();
                     }

                     @Override
                     public String getDevImei() {
                         return null;
                     }

                     @Override
                     public String getDevOaid() {
                         return null;
                     }

                     @Override
                     public boolean isCanUseWriteExternal() {
                         return FeatureSwitch.isEnabled();
                     }

                }).build();
    }

    /**
     * initialized is set right after TTAdSdk.init is called, not in success(), so a failed init
     * still counts as done and later calls do not retry it.
     */
    public static void init(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {

                @Override
                public void success() {
                    LOG.I("CSJ", "初始化成功");
                }

                @Override
                public void fail(int code, String msg) {
                    LOG.E("CSJ", "初始化失败：" + code + "=" + msg);
                }

            });
            initialized = true;
        }
    }

    /**
     * Throws RuntimeException when running the init group did not lead to init() being called,
     * instead of returning a manager from an unstarted SDK.
     */
    public static TTAdManager getAdManager() {
        TaskGroupManager.getInstance().runGroup("group_id_ttad_sdk_init");
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Returns the package name from PackageInfo; it uses the app_name string resource only when
     * the package lookup throws NameNotFoundException.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            appName = context.getResources().getString(R.string.app_name);
        }
        return appName;
    }

    public static void initSdk(Context context) {
        init(context);
    }

}
