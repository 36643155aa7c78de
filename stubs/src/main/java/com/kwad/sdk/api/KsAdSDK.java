// Stand-in for the Kuaishou ad SDK entry point: the SDK is not in this build, so init and start report failure.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final int CODE_NOT_AVAILABLE = -1;
    private static final String MSG_NOT_AVAILABLE = "Kuaishou ad SDK is not available in this build";

    private static SdkConfig config;

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        if (sdkConfig != null && sdkConfig.initCallback != null) {
            sdkConfig.initCallback.onFail(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
        }
        return false;
    }

    public static void start() {
        if (config != null && config.startCallback != null) {
            config.startCallback.onFail(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
        }
    }

    /**
     * The SDK never starts here, so there is no load manager: returns null.
     */
    public static KsLoadManager getLoadManager() {
        return null;
    }
}
