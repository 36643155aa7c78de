/*
 * Initializes the JADYunSdk once per process. initAsync is the public entry: it returns if isInit
 * is set, otherwise posts init to DjThreadPool.postToApp when AdSdkInitMgr allows the JD code, or
 * to execute3 when it does not. Either task reaches initSdk, which checks isInit and
 * AdUtil.canInitAdSdk again before calling syncInit. The config carries APP_ID, logging off and a
 * privacy controller from buildPrivateController. isInit is volatile, so a flag written on a pool
 * thread is visible to the check in initAsync.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.jd.ad.sdk.bl.initsdk.JADInitCallback;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class JdAdHelper {

    private static final String APP_ID = "JD_APP_ID_PLACEHOLDER";
    private static volatile boolean isInit;
    private static final String TAG = "ad_SdkInit_JADLog";

    /**
     * Package-private; it runs on the calling thread, while outside callers go through initAsync.
     */
    static void init(Context context) {
        initSdk(context);
    }

    private static JADPrivateController buildPrivateController() {
        // Location, phone state and IP are not handed to the SDK
        return new JADPrivateController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public JADLocation getLocation() {
                return null;
            }

            @Override
            public String getImei() {
                // IMEI and OAID are the device identifiers supplied, both read from DeviceInfor
                // whenever the SDK asks.
                return DeviceInfor.getOriginIMEI2();
            }

            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseIP() {
                return false;
            }

            @Override
            public String getIP() {
                return "";
            }
        };
    }


    private static void initSdk(Context context) {
        // In debuggable builds it logs which thread runs the init, which shows the pool initAsync
        // chose.
        if(PluginRely.isDebuggable()){
            LOG.I(TAG, "sdk_init_thread_info:"+ Util.getCurrentThreadInfo()+",是否已经初始化:" + isInit);
        }
        // initAsync checks isInit only before posting, so a task that runs after an earlier init
        // has finished returns here.
        if (isInit || !AdUtil.canInitAdSdk(getAdPlatform())) {
            return;
        }
        JADYunSdk.syncInit(
                context,
                new JADYunSdkConfig.Builder()
                        .setAppId(APP_ID)
                        .setEnableLog(false)
                        .setPrivateController(buildPrivateController())
                        .build(),
                new JADInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        LOG.I(TAG, "初始化成功");
                    }

                    @Override
                    public void onInitFailure(int code, String msg) {
                        LOG.I(TAG, "初始化失败 " + code + "," + msg);
                    }
                }
        );
        // Set after syncInit returns, even when onInitFailure was called, so a failed init is not
        // retried.
        isInit = true;
    }

    public static void initAsync(final Context context) {
        if (isInit) {
            return;
        }
        // AdSdkInitMgr only picks the executor here; the task is posted either way, and the
        // canInitAdSdk gate is applied later inside initSdk.
        if (AdSdkInitMgr.getInstance().canInitSdk(getAdPlatform())) {
            DjThreadPool.postToApp(new Runnable() {
                public void run() {
                    init(context);
                }
            });
        } else {
            DjThreadPool.execute3(new Runnable() {
                public void run() {
                    init(context);
                }
            });
        }

    }


    public static String getAdPlatform() {
        return AdPlatform.PLATFORM_JD;
    }
}
