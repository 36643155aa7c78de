package com.vellelor.cata.zyts.config;

import com.torbedor.iReader.app.URL;

/**
 * Where the VIP pages are: the VIP page that the reader sends its readers to (from the DRM
 * dialog) is the store's VIP channel.
 */
public class VipUrlConfig {
    public static final String VIP_URL = URL.URL_CHANNEL_VIP;
}
