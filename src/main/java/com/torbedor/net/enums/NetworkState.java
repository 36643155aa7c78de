package com.torbedor.net.enums;

/**
 * The kind of connection the device has: none, Wi-Fi, or another (mobile) network.
 */
public enum NetworkState {
    NO,
    WIFI,
    MOBILE
}
