/*
 * networkType classifies the active connection in three steps: connected or not, then transport
 * type, then, for mobile only, the radio subtype mapped to a generation label.
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network field of the analytics events: "WIFI", "2G", "3G", "4G", "5G", "NULL" without a
 * network, "UNKNOWN" for any other.
 */
public class NetworkUtils {

    public static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or one that is not connected all give
        // NULL.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Transports other than Wi-Fi and mobile, such as ethernet, return UNKNOWN before any
        // subtype is looked at.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        // Each listed subtype maps to one generation, so NETWORK_TYPE_HSPAP gives 3G and
        // NETWORK_TYPE_LTE gives 4G; any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls
        // through to UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }
}
