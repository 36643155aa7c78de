/*
 * Logs how each share ended under the same tag Share uses: one line when WeChat took it, one with
 * WeChat's error code.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.LOG;

/**
 * Keeps the log of how a share ended.
 */
public class ShareStatusListener extends ShareListener {

    private static final String TAG = "Share";

    @Override
    public void onShareSuccess() {
        LOG.I(TAG, "share done");
    }

    @Override
    public void onShareStatus(int errCode) {
        LOG.I(TAG, "share ended, WeChat code " + errCode);
    }
}
