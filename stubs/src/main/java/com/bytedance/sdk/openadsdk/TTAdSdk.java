// Stand-in for the Pangle (CSJ) ad SDK entry point: the SDK is not in this build, so init and start report failure.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final int CODE_NOT_AVAILABLE = -1;
    private static final String MSG_NOT_AVAILABLE = "Pangle SDK is not available in this build";

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.fail(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
        }
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.fail(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
        }
    }

    /**
     * The SDK never starts here, so there is no ad manager: returns null.
     */
    public static TTAdManager getAdManager() {
        return null;
    }
}
