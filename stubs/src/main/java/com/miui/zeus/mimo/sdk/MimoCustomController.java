// Stand-in for the Xiaomi Mimo ad SDK's privacy controller; apps override the answers they restrict.
package com.miui.zeus.mimo.sdk;

public abstract class MimoCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public MimoLocation getMimoLocation() {
        return null;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }
}
