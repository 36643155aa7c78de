package com.vellelor.cata.zyts.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.torbedor.net.enums.NetworkState;

/**
 * Reads the state of the device's default network.
 */
public class NetworkStateHelper {

    /** NO without a connected default network, WIFI on Wi-Fi, MOBILE on any other transport. */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkState.NO;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null) {
            return NetworkState.NO;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkState.WIFI;
        }
        return NetworkState.MOBILE;
    }
}
