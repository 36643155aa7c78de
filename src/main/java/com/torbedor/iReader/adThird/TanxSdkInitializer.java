/*
 * Configures and starts the TanxSdk for the "AL" channel. initInBackground returns if already
 * initialized. Otherwise it queues init on a DjThreadPool.execute3 worker when AdSdkInitMgr
 * permits the channel, and through DjThreadPool.postToApp when it does not. doInit then checks the
 * Android level, the initialized flag and AdUtil.canInitAdSdk. It builds a TanxConfig whose
 * device-id switches follow privacy consent and calls TanxSdk.init. The listener only logs the
 * SDK's success or failure.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class TanxSdkInitializer {
    private static final String TAG = "ad_SdkInit_TanXSdk";

    /**
     * Becomes true only once TanxSdk.init returns without throwing, and the listener's result does
     * not affect it. Any exception leaves it false, so a later call retries.
     */
    private static volatile boolean initialized;


    private static final String APP_KEY = "YOUR_TANX_APP_KEY";
    private static final String APP_ID ="YOUR_TANX_APP_ID";


    /**
     * Runs doInit on the calling thread; initInBackground is the path that chooses a thread.
     */
    static void init(Context context) {
        doInit(context);
    }

    private static void doInit(Context context) {
        boolean printLog = PluginRely.isDebuggable();
        if (printLog) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() +  ",是否已经初始化:" + initialized);
        }
        // Any Throwable in this block is caught and logged, including a ClassCastException from
        // the Application cast below, so a failure here does not reach the caller.
        try {
            if (!isAndroidVersionSupported()) {
                return;
            }

            if (initialized || !AdUtil.canInitAdSdk(getChannelName())) {
                return;
            }
            // 是否同意隐私政策
            boolean privacyAgreed = PrivacyDialogHelper.isPrivacyAgreed();
            // 获取OAID
            String oaid = PluginRely.getOaid();
            // 获取IMEI
            String imei = PluginRely.getIMEI( true);

            // 构造配置并初始化
            TanxConfig.Builder builder = new TanxConfig.Builder();
            // Without privacy consent the OAID, IMEI and all-id switches are off, yet the ids read
            // above are still passed to the builder when non-empty.
            builder.appName("com.vellelor.cata.zyts")
                    .appId(getAppId())
                    .appKey(getAppKey())
                    .oaidSwitch(privacyAgreed)
                    .imeiSwitch(privacyAgreed)
                    .idAllSwitch(privacyAgreed)
                    .netDebug(false)
                    .debug(false);
            // TextUtils.isEmpty covers null too, so a missing id is left out of the config rather
            // than set as a blank.
            if (!TextUtils.isEmpty(oaid)) {
                builder.oaid(oaid);
            }
            if (!TextUtils.isEmpty(imei)) {
                builder.imei(imei);
            }
            TanxConfig tanxConfig = builder.build();

            // The cast requires an Application context. An Activity or other Context throws here,
            // is caught below, and leaves initialized false.
            TanxSdk.init((Application) context, tanxConfig, new TanxInitListener() {
                @Override
                public void error(int tanxErrorCode, String msg) {
                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append("error:,code:");
                    sBuilder.append(tanxErrorCode);
                    sBuilder.append(",msg:");
                    sBuilder.append(msg);
                    sBuilder.append("id:");
                    sBuilder.append(getAppId());
                    sBuilder.append(",y:");
                    sBuilder.append(getAppKey());
                    LOG.E(TAG, sBuilder.toString() );
                }

                @Override
                public void succ() {
                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append("succ:");
                    sBuilder.append("id:");
                    sBuilder.append(getAppId());
                    sBuilder.append(",y:");
                    sBuilder.append(getAppKey());
                    LOG.I(TAG, sBuilder.toString() );
                }
            });
            // Logged once TanxSdk.init returns, whichever listener callback fires.
            LOG.I(TAG, "init:id:" + getAppId()+",y:" + getAppKey() );
            initialized = true;
        } catch (Throwable t) {
            LOG.e("TanXSdkManagerHolder 初始化异常：", t);
        }
    }

    /**
     * True on API 23 (Marshmallow) and above. On older devices doInit returns without setting the
     * flag, so every queued attempt ends there.
     */
    public static  boolean isAndroidVersionSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }


    /**
     * This early return only skips queuing; the queued task still rechecks every gate in doInit.
     */
    public static void initInBackground(final Context context) {
        if (initialized) {
            return;
        }
        boolean canInitSdk = AdSdkInitMgr.getInstance().canInitSdk(getChannelName());
        if (canInitSdk) {
            DjThreadPool.execute3(new Runnable() {
                @Override
                public void run() {
                    TanxSdkInitializer.init(context);
                }
            });
        } else {
            DjThreadPool.postToApp(new Runnable() {
                @Override
                public void run() {
                    TanxSdkInitializer.init(context);
                }
            });
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getChannelName() {
        return "AL";
    }

    public static String getAppKey() {
        return APP_KEY;
    }
}
