package com.torbedor.iReader.adThird;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.vellelor.cata.zyts.config.ConfigSwitch;

/**
 * Decides whether the SDK of an ad platform may be started: ad SDKs must be allowed by the
 * server's switch and the platform must be one the ad module starts.
 */
public class AdSdkInitMgr {
    private static final AdSdkInitMgr INSTANCE = new AdSdkInitMgr();

    public static AdSdkInitMgr getInstance() {
        return INSTANCE;
    }

    public boolean canInitSdk(String platform) {
        return ConfigSwitch.isAdInitAllowed() && AdUtil.canInitAdSdk(platform);
    }
}
