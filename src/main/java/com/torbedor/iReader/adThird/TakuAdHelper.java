/*
 * Starts the ATSDK ad SDK behind the shared ad-init gates, guarded by a volatile flag.
 * scheduleInit picks a thread. When AdSdkInitMgr allows this channel it uses a
 * DjThreadPool.execute3 worker, and otherwise it uses DjThreadPool.postToApp. Both tasks reach
 * initSdk, which rechecks AdUtil.canInitAdSdk and the flag before calling ATSDK.init and then
 * ATSDK.start.
 */
package com.torbedor.iReader.adThird;

import com.anythink.core.api.ATSDK;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.jetbrains.annotations.NotNull;

// 统一管理TakuSdk的初始化
public final class TakuAdHelper {
    @NotNull
    private static final String TAG = "TATUAdHelper";
    @NotNull
    private static final String APP_KEY = "YOUR_TAKU_APP_KEY";
    @NotNull
    private static final String APP_ID = "YOUR_TAKU_APP_ID";

    /**
     * Set only after the AdUtil gate passes. A call refused by that gate leaves it false, so a
     * later call can still initialize.
     */
    private static volatile boolean initialized = false;

    @NotNull
    public static final TakuAdHelper INSTANCE = new TakuAdHelper();

    private TakuAdHelper() {
    }

    @NotNull
    public final String getChannelName() {
        return   "TAKU";
    }



    private final void initSdk() {
        boolean printLog = PluginRely.isDebuggable();
        if (printLog) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (!AdUtil.canInitAdSdk( getChannelName() )) {
            LOG.E(TAG, "canInitAdSdk: false");
            return;
        }

        if (initialized) {
            return;
        }
        // Set before the SDK calls, so a repeat call returns early even if init or start throws.
        initialized = true;
        LOG.E(TAG, "init");
        ATSDK.setNetworkLogDebug(false);

        ATSDK.init(APP.getAppBaseContext(), APP_ID, APP_KEY);
        ATSDK.start();
    }




    public final void scheduleInit() {
        if (initialized) {
            return;
        }
        boolean canInitSdk = AdSdkInitMgr.getInstance().canInitSdk(getChannelName());
        if (canInitSdk) {
            DjThreadPool.execute3(TakuAdHelper::initSdkTaskFirst);
            return;
        }
        DjThreadPool.postToApp(TakuAdHelper::initSdkTaskSecond);
    }

    private static final void initSdkTaskFirst() {
        INSTANCE.initSdk();
    }

    private static final void initSdkTaskSecond() {
        INSTANCE.initSdk();
    }
}
