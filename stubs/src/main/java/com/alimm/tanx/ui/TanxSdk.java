// Stand-in for the Alimama Tanx ad SDK entry point: the SDK is not in this build, so init reports an error.
package com.alimm.tanx.ui;

import android.app.Application;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;

public class TanxSdk {
    public static void init(Application application, TanxConfig config, TanxInitListener listener) {
        if (listener != null) {
            listener.error(-1, "Tanx SDK is not available in this build");
        }
    }
}
