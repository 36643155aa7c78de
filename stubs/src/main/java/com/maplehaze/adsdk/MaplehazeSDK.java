// Stand-in for the Maplehaze ad SDK entry point (init takes no callback; nothing starts).
package com.maplehaze.adsdk;

import android.content.Context;

public class MaplehazeSDK {
    private static final MaplehazeSDK INSTANCE = new MaplehazeSDK();

    public static MaplehazeSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MaplehazeAdConfig config) {
    }
}
