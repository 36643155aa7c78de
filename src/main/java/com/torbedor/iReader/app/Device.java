package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import app.config.AppConfig;

/**
 * What the app says about itself in its requests: the channel it was published under (the "p2"
 * parameter), its version ("p3"), its platform ("p4"), the device id, and the network state
 * (-1: no network, 3: Wi-Fi, other values: a mobile network, see DeviceInfor.getNetType).
 */
public class Device {

    /** The channel this build is published under; SentryReporter keeps start-up breadcrumbs for it. */
    public static final String CHANNEL_ID = "321002";
    public static final String channelId = CHANNEL_ID;
    public static final String channel = CHANNEL_ID;
    public static final String CHANNEL = CHANNEL_ID;

    /** The version code as a string: WelcomeActivity stores it as iReader_version and parses it back as an int to compare with version codes. */
    public static final String APP_UPDATE_VERSION = "" + AppConfig.versionCode;
    public static final String appVersionName = AppConfig.versionName;
    /** The platform id that the reports send as app_platform. */
    public static final String APP_PLATFORM = "501656";
    public static final String p4 = APP_PLATFORM;
    public static final String clientSourcePrefix = AppConfig.bookChannel;
    public static final String modelCode = Build.MODEL;

    /** The device id, only as its one-way hash (DeviceIdHasher); filled in by init(). */
    public static String DEVICE_ID = "";

    public static void init() {
        DEVICE_ID = DeviceInfor.getEncryptDeviceId();
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    public static String getP2() {
        return CHANNEL_ID;
    }

    public static String getClientParam() {
        return CHANNEL_ID;
    }

    public static String getVersionId() {
        return APP_UPDATE_VERSION;
    }

    public static String getDeviceKey() {
        if (DEVICE_ID == null || DEVICE_ID.length() == 0) {
            init();
        }
        return DEVICE_ID;
    }

    public static int getNetType() {
        return DeviceInfor.getNetType(APP.getAppContext());
    }

    public static int getNetworkType() {
        return getNetType();
    }

    public static int getNetworkState() {
        return getNetType();
    }

    /** The kind of the connected network (ConnectivityManager.TYPE_*), or -1 with none. */
    public static int getActiveNetworkType() {
        Context context = APP.getAppContext();
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            return -1;
        }
        return cm.getActiveNetworkInfo().getType();
    }
}
