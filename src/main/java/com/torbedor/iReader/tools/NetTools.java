package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.torbedor.iReader.app.APP;

import java.net.InetAddress;
import java.util.List;

/**
 * Network facts for the network diagnosis.
 */
public class NetTools {

    /**
     * The address of the first DNS server of the active network, or "" when there is none or it
     * can't be read.
     */
    public static String getDnsServer() {
        try {
            ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            List<InetAddress> servers = properties == null ? null : properties.getDnsServers();
            if (servers != null) {
                for (InetAddress server : servers) {
                    if (server != null) {
                        return server.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return "";
    }
}
