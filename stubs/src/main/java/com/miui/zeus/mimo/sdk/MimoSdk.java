// Stand-in for the Xiaomi Mimo ad SDK entry point: the SDK is not in this build, so init reports failure.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class MimoSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, MimoCustomController controller, InitCallback callback) {
        if (callback != null) {
            callback.fail(-1, "Mimo ad SDK is not available in this build");
        }
    }

    public static void setDebugOn(boolean debugOn) {
    }
}
