/*
 * Gates Kuaishou SDK startup on the Android version, privacy consent and AdUtil's KS switch, all
 * checked in doInit. init asks AdSdkInitMgr where doInit runs: a pool thread via execute3 when
 * allowed, otherwise DjThreadPool.postToApp. The volatile isInit flag is the only shared state,
 * and while it is false every init or get call reaches doInit again. buildConfig supplies the
 * SDK's privacy answers and logging callbacks.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * Holds the Kuaishou ad SDK setup. init hands initialization to DjThreadPool (get runs it at
 * once), and isInit becomes true only after both KsAdSDK.init and start have returned.
 */
public class KsAdManagerHolder {

    private static final String APP_ID = "YOUR_KS_APP_ID";
    private static final String TAG = "ad_SdkInit_KsAd";

    /**
     * volatile, so a true written on a pool thread is seen by later init and get calls on other
     * threads.
     */
    private static volatile boolean isInit;

    /**
     * Returns without setting isInit when any check fails, so the next init or get call repeats
     * the checks.
     */
    private static void doInit(final Context context) {
        if (PluginRely.isDebuggable()){
            LOG.I(TAG,"sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:"+isInit);
        }
        // SDK_INT > 23 means API 24 or higher; on API 23 this logs and returns.
        if (!isSupportKS()) {
            LOG.I(TAG,"不支持ks广告:" + getAppId());
            return;
        }
        if (!isInit) {
            if (MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk("KS")) {
                // The config, including privacy answers and callbacks, is passed to KsAdSDK.init
                // before start; an exception from either leaves isInit false.
                KsAdSDK.init(context,buildConfig(context));
                KsAdSDK.start();
                isInit = true;
            }
        }
    }

    /**
     * When not yet initialized, doInit runs here on the calling thread, so the SDK is set up (if
     * doInit's checks allow it) before the load manager is returned. It throws only when no app
     * context exists.
     */
    public static KsLoadManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context != null) {
                doInit(context);
            } else {
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
        }
        // Also reached when doInit declined, for example on API 23 or before privacy consent;
        // isInit then remains false.
        return KsAdSDK.getLoadManager();
    }

    public static void init(final Context context) {
        if (isInit) {
            return;
        }
        // Both branches hand doInit to DjThreadPool, so callers must not assume isInit is true
        // when init returns; doInit re-checks everything either way.
        if (AdSdkInitMgr.getInstance().canInitSdk(getAdPlatformString())) {
            DjThreadPool.execute3(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            DjThreadPool.postToApp(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * API-level gate used by doInit before any privacy or switch check.
     */
    public static boolean isSupportKS() {
        return Build.VERSION.SDK_INT > 23;
    }

    public static String getAdPlatformString() {
        return "KS";
    }

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Ignores context and always returns the same fixed package string.
     */
    private static String getAppName(Context context) {
        return "com.vellelor.cata.zyts";
    }

    /**
     * Builds a new SdkConfig on each call, with notifications on and debug off; the custom
     * controller and both callbacks are created here.
     */
    private static SdkConfig buildConfig(Context context) {
        return new SdkConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {

                    // Location, MAC address, storage and phone state are refused, and getLocation,
                    // getImei, getImeis and getMacAddress supply null or empty values to match.
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }

                    // Reading installed packages is allowed, yet getInstalledPackages below
                    // supplies no list (null).
                    @Override
                    public boolean canReadInstalledPackages() {
                        return true;
                    }

                    @Override
                    public Location getLocation() {
                        return null;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return "";
                    }

                    @Override
                    public String[] getImeis() {
                        return null;
                    }


                    @Override
                    public List<String> getInstalledPackages() {
                        return null;
                    }

                    // Network state and OAID use are permitted; OAID and Android ID come from
                    // DeviceInfor.
                    @Override
                    public boolean canUseNetworkState(){
                        return true;
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }
                })
                .setInitCallback(new KsInitCallback() {
                    // Init and start outcomes are only logged with the app id and, on failure, the
                    // SDK's code and message; neither callback changes isInit.
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG,"setInitCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG,"setInitCallback onSuccess: " + getAppId());
                    }
                })
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG,"setStartCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG,"setStartCallback onSuccess: " + getAppId());
                    }
                })

                .build();
    }



}
