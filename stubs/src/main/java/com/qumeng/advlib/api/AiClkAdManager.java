// Stand-in for the Qumeng ad SDK manager (init takes no callback; nothing starts).
package com.qumeng.advlib.api;

import com.qumeng.advlib.core.QMConfig;

public class AiClkAdManager {
    private static final AiClkAdManager INSTANCE = new AiClkAdManager();

    public static AiClkAdManager getInstance() {
        return INSTANCE;
    }

    public void init(QMConfig config) {
    }
}
