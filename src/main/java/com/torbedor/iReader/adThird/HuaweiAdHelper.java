/*
 * Initializes the HwAds and HiAd SDKs once, when AdUtil.canInitAdSdk allows the HW code. An
 * exception from HwAds.init is logged and setup goes on: HiAd logging is enabled at INFO level and
 * user-info collection is switched to match the privacy agreement. isInit reports whether this has
 * run.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.util.Log;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

public class HuaweiAdHelper {

    private static final String APP_ID = "HUAWEI_APP_ID_PLACEHOLDER";

    private static boolean isInit;
    private static final String TAG = "ad_SdkInit_huawei";

    /**
     * Passes the current privacy-agreed state to HiAd.enableUserInfo and returns it, so it can be
     * called again to resync consent after the user answers the privacy dialog.
     */
    public static boolean applyUserInfoConsent(Context context) {
        boolean intiSDK = PrivacyDialogHelper.isPrivacyAgreed();
        HiAd.getInstance(context)
                .enableUserInfo(intiSDK);
        return intiSDK;
    }

    public static void init(Context context) {
        if (!isInit && AdUtil.canInitAdSdk(AdPlatform.PLATFORM_HW)) {
            try {
                HwAds.init(context);
            } catch (Exception e) {
                LOG.e(e);
            }
            HiAd.getInstance(context).initLog(true, Log.INFO);
            // applyUserInfoConsent runs inside the string built for this log call, so consent is
            // applied here; dropping the log line would also drop that step.
            LOG.I(TAG, "HwAdHelper init:" + ",logEnable:" + true + ",enableUserInfo:" + applyUserInfoConsent(context));

            // Reached even when HwAds.init threw, so a failed init is not retried.
            isInit = true;
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static String getAdPlatform() {
        return AdPlatform.PLATFORM_HW;
    }

    public static String getAppId() {
        return APP_ID;
    }

}
