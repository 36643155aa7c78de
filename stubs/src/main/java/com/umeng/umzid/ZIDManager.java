// Stand-in for the Umeng ZID (device id) manager: no Umeng service here, so there is no ZID ("").
package com.umeng.umzid;

import android.content.Context;

public class ZIDManager {
    private static final ZIDManager INSTANCE = new ZIDManager();

    public static ZIDManager getInstance() {
        return INSTANCE;
    }

    public String getZID(Context context) {
        return "";
    }
}
