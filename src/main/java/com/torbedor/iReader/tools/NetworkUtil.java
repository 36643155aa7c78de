/*
 * Answers whether there is a connected active network: the Context form asks the
 * ConnectivityManager every call, the no-argument form answers from a Boolean cached on first use
 * that recheckNetwork overwrites, and isNetInvalid rechecks before answering.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.APP;

/**
 * Network state from the ConnectivityManager. The last answer is cached; {@link #recheckNetwork()}
 * (called on connectivity change broadcasts) refreshes it.
 */
public class NetworkUtil {

    /**
     * Null means not yet checked; volatile so a value written by recheckNetwork on one thread is
     * seen on others.
     */
    private static volatile Boolean sConnected;

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Read once into a local so a concurrent recheck cannot change it between the null test
        // and the return.
        Boolean connected = sConnected;
        if (connected == null) {
            connected = isNetworkAvailable(APP.getAppContext());
            sConnected = connected;
        }
        return connected;
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkUnavailable() {
        return !isNetworkAvailable();
    }

    /** No usable network now (checked afresh). */
    public static boolean isNetInvalid() {
        recheckNetwork();
        return !isNetworkAvailable();
    }

    public static void recheckNetwork() {
        sConnected = isNetworkAvailable(APP.getAppContext());
    }
}
