package com.torbedor.iReader.adThird;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IPv4 address for the ad requests, read off the network interfaces in the
 * background at launch ("" when there is none).
 */
public class IpAddressManager {

    public static volatile String ip = "";

    public static void loadIp() {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                ip = readIp();
            }
        });
    }

    static String readIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            // no address
        }
        return "";
    }
}
