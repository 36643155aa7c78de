// Stand-in for the Huawei HMS Ads kit entry point (no callback is given; nothing starts).
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
