// Stand-in for ByteDance's Hume channel SDK, which reads the ad-delivery channel that the packer writes into the installed APK: the packages built here carry no such channel, so none is read (null).
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
