package com.torbedor.iReader.plugin.dync;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * The version of the app that plug-in pages are matched against: a page that a plug-in route
 * asks a version for opens only from that version of the app on.
 */
public class PluginVersionUtil {

    public static int getVersionCode() {
        return DeviceInfor.getAppVersionCode(APP.getAppContext());
    }
}
