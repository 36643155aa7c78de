// Stand-in for the Anythink (Taku) ad SDK entry point (init takes no callback; nothing starts).
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }
}
