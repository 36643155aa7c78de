/*
 * Gathers app, device and account details for behavior reports and turns them into request data.
 * buildClientData calls the getters here to fill one clientData map; signParams hashes such a map
 * and buildQueryString turns one into a URL query. Device identifiers are read only after the
 * privacy dialog is agreed. Many getters catch their own failures and return an empty string, -1
 * or "2" instead of throwing. generateSessionId also stores each new id in SPHelperTemp, and
 * isDeviceAllowed checks this device against ReportConfig.allowedDevices.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.permission.FeatureSwitch;
import com.vellelor.cata.zyts.logupload.LogTopics;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ReportDataUtil {
    /**
     * Operator codes, which getOperatorType returns as strings; OPERATOR_UNKNOWN's "2" covers a
     * SIM that is not ready, an empty operator code and any error.
     */
    public static final int OPERATOR_MOBILE = 0;
    public static final int OPERATOR_TELECOM = 3;
    public static final int OPERATOR_UNICOM = 1;
    public static final int OPERATOR_UNKNOWN = 2;

    /**
     * The class holds only static helpers; the constructor throws, so even a reflective call
     * cannot create an instance.
     */
    private ReportDataUtil() {
        throw new AssertionError();
    }

    // "-1" allows every device; otherwise the device key must be in the comma-separated list
    public static boolean isDeviceAllowed() {
        if (ReportConfig.allowedDevices.equals(ReportConfig.DEFAULT_DEVICE_FILTER)) {
            return true;
        }
        String deviceKey = String.valueOf(Device.getDeviceKey());
        // String.split drops trailing empty strings, so a filter made only of commas gives length
        // 0 and the whole filter is compared instead.
        String[] split = ReportConfig.allowedDevices.split(",");
        int length = split == null ? 0 : split.length;
        if (length == 0) {
            return ReportConfig.allowedDevices.equalsIgnoreCase(deviceKey);
        }
        // Entries are compared case-insensitively but not trimmed, so the filter "12,34" with
        // device key 34 returns true, while "12, 34" does not.
        for (int index = 0; index < length; index++) {
            if (split[index].equalsIgnoreCase(deviceKey)) {
                return true;
            }
        }
        return false;
    }

    // Joins the sorted non-empty entries as key=value pairs, reversing the value of reversedKey, and hashes them
    public static String signParams(Map<String, String> map, String reversedKey) {
        // Sorting the keys makes the hash independent of the map's iteration order.
        List<String> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList);
        StringBuilder sb = new StringBuilder();
        for (String key : keyList) {
            // Empty keys and null values are skipped without adding an "&", so they do not affect
            // the hash at all.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = map.get(key);
            CharSequence appended = value;
            if (appended == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            // Only the value is reversed; for example {b:"xy", a:"1"} with reversedKey "b" hashes
            // "a=1&b=yx".
            if (key.equals(reversedKey)) {
                appended = new StringBuffer(value).reverse();
            }
            sb.append(appended);
        }
        return MD5.getMD5(sb.toString());
    }

    /**
     * Returns the URL-encoded UTDID only after privacy consent; before consent, or if reading or
     * encoding throws, returns an empty string.
     */
    public static String getDeviceId(Context context) {
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            try {
                return Util.urlEncode(UTDevice.getUtdid(context));
            } catch (Exception e) {
                LOG.e("Could not get device id");
                return "";
            }
        }
        return "";
    }

    /**
     * Reports the screen as "longxshort", so a 1080×1920 portrait screen gives "1920x1080".
     * getRealMetrics is looked up by reflection, and if that call fails the getMetrics values
     * already filled in are used. A null window service leaves both metrics at zero, giving "0x0".
     */
    public static String getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            DisplayMetrics realMetrics = new DisplayMetrics();
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(defaultDisplay, realMetrics);
            return String.format(Locale.US, "%dx%d", Integer.valueOf(Math.max(realMetrics.widthPixels, realMetrics.heightPixels)), Integer.valueOf(Math.min(realMetrics.widthPixels, realMetrics.heightPixels)));
        } catch (Exception unused) {
            return String.format(Locale.US, "%dx%d", Integer.valueOf(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)), Integer.valueOf(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)));
        }
    }

    /**
     * Returns an empty string unless privacy is agreed, FeatureSwitch grants READ_PHONE_STATE and
     * the no_collect_iccid resource does not contain the channel id. Otherwise it passes on
     * whatever TelephonyManager returns, which can be null; buildClientData replaces null with an
     * empty string.
     */
    public static String getSimSerialNumber2(Context context) {
        try {
            return (!PrivacyDialogHelper.isPrivacyAgreed() || !FeatureSwitch.hasPermission("android.permission.READ_PHONE_STATE") || APP.getString(R.string.no_collect_iccid).contains(Device.CHANNEL_ID)) ? "" : ((TelephonyManager) context.getSystemService("phone")).getSimSerialNumber();
        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
            return "";
        }
    }

    public static String getOperatorType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            // Any state other than SIM_STATE_READY reports "2".
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simOperator = telephonyManager.getSimOperator();
                if (simOperator.length() > 0) {
                    // Listed operator codes map to "0" (mobile), "1" (unicom) or "3" (telecom);
                    // any other non-empty code is returned unchanged, and an empty one falls
                    // through to "2".
                    return (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) ? "0" : simOperator.equals("46001") ? "1" : (simOperator.equals("46003") || simOperator.equals("46005") || simOperator.equals("46011")) ? "3" : simOperator;
                }
            }
        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
        }
        return "2";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Appends keys as-is and values through the single-argument URLEncoder.encode, in the map's
     * iteration order. Empty keys and null values are skipped.
     */
    public static String buildQueryString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && value != null) {
                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }
        }
        String query = sb.toString();
        // Cuts the trailing "&": {a:"x y"} builds "a=x+y&" and returns "a=x+y", while an empty map
        // returns "".
        return query.length() < 1 ? "" : query.substring(0, query.length() - 1);
    }

    /**
     * Returns -1 when the context is null or the package lookup throws; getClientDataSign and
     * buildClientData use this value unchanged.
     */
    public static Integer getVersionCode(Context context) {
        if (context != null) {
            try {
                return Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                LOG.e("Could not get versionCode:", e);
            }
        }
        return -1;
    }

    // -1 means the current date
    public static int getDateInt(long timeMillis) {
        // Formats the time as the eight digits yyyyMMdd, so later days give larger ints. Passing
        // -1 uses the current time.
        return Integer.parseInt(DateFormat.format("yyyyMMdd", timeMillis == -1L ? new Date() : new Date(timeMillis)).toString());
    }

    /**
     * Hashes the update version, channel id and version code, followed by the user name. An empty
     * account name falls back to the UserName saved in SPHelper, and any exception gives an empty
     * string.
     */
    public static String getClientDataSign(Context context) {
        try {
            String prefix = Device.APP_UPDATE_VERSION + Device.CHANNEL_ID + getVersionCode(context);
            String userName = Account.getInstance().getUserName();
            if (TextUtils.isEmpty(userName)) {
                userName = SPHelper.getInstance().getString("UserName", "");
            }
            return MD5.getMD5(prefix + userName);
        } catch (Exception e) {
            LOG.e("Could not get clientdata sign");
            return "";
        }
    }

    /**
     * Only NameNotFoundException is caught; any other failure reaches the caller.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException unused) {
            LOG.e("Could not get app name");
            return "";
        }
    }

    /**
     * Builds yyMMddHHmmss from the current clock plus six random digits, then hashes the user
     * name, "_" and that string with MD5. A failure yields "unknown". Either way, the finally
     * block saves the returned id in SPHelperTemp under session_id.
     */
    @SuppressLint({"DefaultLocale"})
    public static String generateSessionId(Context context) {
        String sessionId = null;
        try {
            sessionId = "";
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
            // MINUTE and SECOND. MONTH counts from 0, so one is added.
            int year = calendar.get(1);
            int month = calendar.get(2) + 1;
            int day = calendar.get(5);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            int second = calendar.get(13);
            // The Random is seeded with the current millis; % 1000000 keeps at most six digits,
            // and %06d pads them to six.
            int randomPart = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 1000000;
            sessionId = String.format("%02d%02d%02d%02d%02d%02d%06d", Integer.valueOf(year % 100), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(randomPart));
            sessionId = MD5.getMD5(Account.getInstance().getUserName() + "_" + sessionId);
            LOG.d("sessionId::" + sessionId);
        } catch (Exception e) {
            sessionId = "unknown";
            LOG.e("generateSession::" + e);
        } finally {
            SPHelperTemp.getInstance().setString("session_id", sessionId);
        }
        return sessionId;
    }

    /**
     * Reads every value through BEvent's application context and returns a fresh map tagged with
     * type clientData and the clientDataEvent topic.
     */
    public static ArrayMap<String, String> buildClientData() {
        String packageName = getPackageName(BEvent.getAppContext());
        int intValue = getVersionCode(BEvent.getAppContext()).intValue();
        String versionName = getVersionName(BEvent.getAppContext());
        String resolution = getResolution(BEvent.getAppContext());
        // The imei_key flag is set before the device id is read, so it becomes true even when the
        // privacy check leaves the id empty.
        SPHelperTemp.getInstance().setBoolean("imei_key", true);
        String deviceId = getDeviceId(BEvent.getAppContext());
        String operatorType = getOperatorType(BEvent.getAppContext());
        String simSerialNumber2 = getSimSerialNumber2(BEvent.getAppContext());
        int netAndApnType = DeviceInfor.getNetAndApnType(BEvent.getAppContext());
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("type", "clientData");
        arrayMap.put("package_name", packageName);
        arrayMap.put("app_version", Device.APP_UPDATE_VERSION);
        arrayMap.put("device_id", deviceId);
        arrayMap.put("user_id", Account.getInstance().getUserName());
        arrayMap.put("rgt", "7");
        arrayMap.put("channel_id", Device.CHANNEL_ID);
        arrayMap.put("channel_id2", "");
        arrayMap.put("channel_inner", "");
        arrayMap.put("os_version", Build.VERSION.RELEASE);
        arrayMap.put("app_platform", "501656");
        arrayMap.put("resolution", resolution);
        arrayMap.put("network", "" + netAndApnType);
        arrayMap.put("version_code", "" + intValue);
        arrayMap.put("version_name", versionName);
        arrayMap.put("device_manufacturer", Build.MANUFACTURER);
        arrayMap.put("device_brand", Build.BRAND);
        arrayMap.put("device_model", Build.MODEL);
        arrayMap.put("phone_apn", operatorType);
        // getSimSerialNumber2 can pass on null from TelephonyManager, so this keeps sim_num a
        // string.
        if (simSerialNumber2 == null) {
            simSerialNumber2 = "";
        }
        arrayMap.put("sim_num", simSerialNumber2);
        arrayMap.put("phone_num", "");
        arrayMap.put("topic", LogTopics.clientDataEvent);
        return arrayMap;
    }

    /**
     * Returns an empty string when the context is null or the package lookup throws.
     */
    public static String getVersionName(Context context) {
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                LOG.e("Could not get versionName:", e);
                return "";
            }
        }
        return "";
    }
}
