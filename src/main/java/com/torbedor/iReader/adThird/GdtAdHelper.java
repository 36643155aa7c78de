/*
 * Starts the GDTAdSdk at most once per process. It runs only on API level M (23) or higher and
 * only when AdUtil.canInitAdSdk allows the GDT code. init calls initWithoutStart with APP_ID first
 * and then start with a listener that only logs. isInitialized exposes the same flag that init
 * checks.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.qq.e.comm.managers.GDTAdSdk;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

/**
 * 广点通
 */
public class GdtAdHelper {

    private static final String APP_ID = "GDT_APP_ID_PLACEHOLDER";
    private static boolean isInit;
    private static final String TAG = "ad_SdkInit_GDTHelper";

    public static boolean isInitialized(){
        return isInit;
    }

    public static void init(Context context) {
        if(!isSupported()){
            LOG.I(TAG, "不支持广点通广告:" + getAppId());
            return;
        }
        // A second call after a successful first one does nothing because isInit is already true;
        // on API below M the method returns earlier, so isInit stays false there.
        if(!isInit && AdUtil.canInitAdSdk(getAdPlatform())) {
            GDTAdSdk.initWithoutStart(context, APP_ID);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {

                @Override
                public void onStartFailed(Exception e) {
                    LOG.I(TAG, "onStartFailed:" + getAppId() + ",e:" + e.toString());
                }

                @Override
                public void onStartSuccess() {
                    LOG.I(TAG, "onStartSuccess:" + getAppId());
                }
            });
            // Set right after start is called, whichever listener method fires, so after
            // onStartFailed later init calls still do nothing.
            isInit = true;
        }
    }

    /**
     * Used as the precondition for init; callers can test it to skip GDT features on older
     * devices.
     */
    public static boolean isSupported(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getAdPlatform() {
        return AdPlatform.PLATFORM_GDT;
    }

    public static String getAppId() {
        return APP_ID;
    }
}
