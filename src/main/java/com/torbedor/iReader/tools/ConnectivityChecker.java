package com.torbedor.iReader.tools;

/**
 * Whether the device has a usable network now (asked of the system's ConnectivityManager).
 */
public class ConnectivityChecker {

    public static boolean isConnected() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }
}
