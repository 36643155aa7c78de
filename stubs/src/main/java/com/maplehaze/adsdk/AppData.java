// Stand-in for the Maplehaze ad SDK's app entry (name and package of an app handed to the SDK).
package com.maplehaze.adsdk;

public class AppData {
    public void setAppName(String appName) {
    }

    public void setPackageName(String packageName) {
    }
}
