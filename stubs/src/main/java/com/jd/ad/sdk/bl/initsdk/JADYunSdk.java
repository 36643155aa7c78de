// Stand-in for the JD ad SDK entry point: the SDK is not in this build, so init reports failure.
package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

public class JADYunSdk {
    public static void syncInit(Context context, JADYunSdkConfig config, JADInitCallback callback) {
        if (callback != null) {
            callback.onInitFailure(-1, "JD ad SDK is not available in this build");
        }
    }
}
