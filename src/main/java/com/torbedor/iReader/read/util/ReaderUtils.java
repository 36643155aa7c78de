package com.torbedor.iReader.read.util;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Helpers of the third-party authorizations started from the reader (withdrawals bind WeChat or
 * Alipay): their results may arrive on any thread, the follow-up work runs on the UI thread.
 */
public class ReaderUtils {

    /** Runs the follow-up of platform's authorization on the UI thread. */
    public static void postAuthAction(String platform, Runnable action) {
        PluginRely.runOnUiThread(action);
    }
}
