package com.torbedor.iReader.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;

import support.OaidHelper;

/**
 * What the app knows about the device: screen, network, system version and the device ids. The
 * ids (IMEI, Android id) are read only from initTelepone on, which the app calls once the user has
 * agreed to the privacy policy; until then they are empty.
 */
public class DeviceInfor {

    /** Network types: none, a mobile network, Wi-Fi. */
    public static final int NET_TYPE_NONE = -1;
    public static final int NET_TYPE_MOBILE = 0;
    public static final int NET_TYPE_WIFI = 3;

    public static final String mModelNumber = Build.MODEL;
    public static final String mBrand = Build.BRAND;
    public static final String mAndroidVersion = Build.VERSION.RELEASE;

    /** Screen diagonals, rounded down to whole inches (7 to 9 count as SEVEN, 10 and up as TEN). */
    public enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN
    }

    private static final String PREFS = "device_infor";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile String sIMEI = "";
    private static volatile String sIMEI2 = "";
    private static volatile String sAndroidId = "";
    private static String sDeviceId;

    private static Context context() {
        return APP.getAppContext();
    }

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? context() : context).getResources().getDisplayMetrics();
    }

    public static int DisplayWidth() {
        return metrics(null).widthPixels;
    }

    public static int DisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int DisplayHeight() {
        return metrics(null).heightPixels;
    }

    public static float displayDensity(Context context) {
        return metrics(context).density;
    }

    public static float getDensity() {
        return metrics(null).density;
    }

    public static float getScaledDensity() {
        return metrics(null).scaledDensity;
    }

    public static float getDensityDpiY() {
        return metrics(null).ydpi;
    }

    public static ScreenInch getScreenInch() {
        DisplayMetrics dm = metrics(null);
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        int inch = (int) Math.sqrt(w * w + h * h);
        if (inch <= 3) {
            return ScreenInch.THREE;
        } else if (inch == 4) {
            return ScreenInch.FOUR;
        } else if (inch == 5) {
            return ScreenInch.FIVE;
        } else if (inch == 6) {
            return ScreenInch.SIX;
        } else if (inch < 10) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    public static boolean isTabletDevice() {
        return (context().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen type code that the book-store requests send as p5. */
    public static int getLCDType() {
        return 16;
    }

    /** Immersive (hidden system bars) reading is offered from KitKat on. */
    public static boolean isCanImmersive(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Activity activity) {
        Context context = activity == null ? context() : activity;
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Object brand = clz.getMethod("getOsBrand").invoke(clz);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /** The system build ("ROM") the device runs, as the about screen shows it. */
    public static String getRomId() {
        return Build.DISPLAY;
    }

    /** Brand and model joined with one space. */
    public static String getDeviceInfo() {
        return mBrand + " " + mModelNumber;
    }

    /** The screen size in pixels, "width*height". */
    public static String getP33() {
        return DisplayWidth() + "*" + DisplayHeight();
    }

    public static String getApkPackageName() {
        return context().getPackageName();
    }

    /**
     * The app's version name ("" when unknown).
     */
    public static String getAppVersionName() {
        try {
            return nonNull(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The app's id: its package name.
     */
    public static String getAppId() {
        return getApkPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getNetType(Context context) {
        if (context == null) {
            return NET_TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_TYPE_WIFI;
        }
        return NET_TYPE_MOBILE;
    }

    public static int getNetType() {
        return getNetType(context());
    }

    /**
     * The network with the kind of mobile network: -1 none, 3 Wi-Fi, 0 mobile of unknown kind,
     * 2 for 2G, 4 for 3G, 5 for 4G, 6 for 5G.
     */
    public static int getNetAndApnType(Context context) {
        int type = getNetType(context);
        if (type != NET_TYPE_MOBILE) {
            return type;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 5;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 6;
            default:
                return NET_TYPE_MOBILE;
        }
    }

    /** The SIM's operator code (MCC+MNC), or "" without a SIM. */
    public static String getSimType() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Reads the device ids. Called once the user has agreed to the privacy policy; the IMEIs are
     * read only where the system still gives them (before Android 10, with READ_PHONE_STATE).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static synchronized void initTelepone(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sAndroidId = androidId == null ? "" : androidId;
        } catch (Throwable e) {
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sIMEI = nonNull(tm.getImei(0));
                    sIMEI2 = nonNull(tm.getImei(1));
                } else {
                    sIMEI = nonNull(tm.getDeviceId());
                }
            } catch (Throwable e) {
            }
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String getIMEI() {
        return sIMEI;
    }

    public static String getOriginIMEI() {
        return sIMEI;
    }

    public static String getOriginIMEI2() {
        return sIMEI2;
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    /**
     * An id for this install that stays the same: the IMEI, else the Android id (both once read),
     * else a random id kept in the preferences.
     */
    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(sIMEI)) {
            return sIMEI;
        }
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }
        if (sDeviceId == null) {
            SharedPreferences sp = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sDeviceId = sp.getString(KEY_DEVICE_ID, null);
            if (sDeviceId == null) {
                sDeviceId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, sDeviceId).apply();
            }
        }
        return sDeviceId;
    }

    /** The device id as requests carry it: hashed, never plain. */
    public static String getEncryptDeviceId() {
        return DeviceIdHasher.hash(getDeviceId());
    }

    /** The device parameters that signed requests append to their URL. */
    public static String getURL(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("p2=").append(Device.getP2());
        sb.append("&p3=").append(Device.APP_UPDATE_VERSION);
        sb.append("&p4=").append(Device.p4);
        sb.append("&p5=").append(getLCDType());
        sb.append("&p7=").append(getEncryptDeviceId());
        sb.append("&p9=").append(getSimType());
        sb.append("&p16=").append(urlEncode(mModelNumber));
        sb.append("&p21=").append(getNetAndApnType(context));
        sb.append("&p22=").append(urlEncode(mAndroidVersion));
        sb.append("&p25=").append(getAppVersionCode(context));
        return sb.toString();
    }

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The OAID library is loaded only where the app ships it for this device's ABI. */
    public static boolean forbidLoadOaid() {
        Context context = context();
        if (context == null) {
            return true;
        }
        String dir = context.getApplicationInfo().nativeLibraryDir;
        return dir == null || !new File(dir, "libmsaoaidsec.so").exists();
    }

    private static volatile OaidHelper.OaidListener sOaidListener;

    /**
     * The device's OAID as the OAID helper holds it (it keeps the last valid one under
     * "sp_key_valid_oaid" in the identity preferences), "" until it is known.
     */
    public static String getOaid() {
        if (TextUtils.isEmpty(OAIDHelper.getOAID()) && IdentityInitHelper.getApplication() != null) {
            OAIDHelper.restoreOAID();
        }
        String oaid = OAIDHelper.getOAID();
        return oaid == null ? "" : oaid;
    }

    /** The listener is told the OAID as soon as it is known (null: nobody is told). */
    public static void setOAIdsUpdater(OaidHelper.OaidListener listener) {
        sOaidListener = listener;
    }

    /**
     * Starts getting the OAID (the one stored from an earlier launch serves meanwhile); once it is
     * had, the listener set through setOAIdsUpdater is told.
     */
    public static void fetchTFReportOAID() {
        OAIDHelper.restoreOAID();
        OAIDHelper.initOAID(new OAIDHelper.OAIDUpdater() {
            @Override
            public void onOAIDFail(int errorCode, String msg) {
            }

            @Override
            public void onOAIDSuccess(String oaid) {
                OaidHelper.OaidListener listener = sOaidListener;
                if (listener != null && oaid != null) {
                    listener.onOaidValid(oaid);
                }
            }
        });
    }

    /** Reads the device ids, once the user has agreed to the privacy policy. */
    public static void fetchTFReportIMEI() {
        IdentityInitHelper.IdentityCallback callback = IdentityInitHelper.getIdentityCallback();
        if (callback != null && callback.isAgreePrivacy()) {
            initTelepone(context());
        }
    }
}
