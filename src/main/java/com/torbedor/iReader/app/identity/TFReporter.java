package com.torbedor.iReader.app.identity;

/**
 * Reports the identity milestones of a launch (the OAID obtained, the account id obtained) for the
 * ad-delivery ("toufang") attribution, through the identity part's callback to the app. Each
 * milestone is reported once per process.
 */
public class TFReporter {

    private static final java.util.Set<String> sReported = new java.util.HashSet<>();

    public static void report(String milestone) {
        synchronized (sReported) {
            if (!sReported.add(milestone)) {
                return;
            }
        }
        IdentityInitHelper.IdentityCallback callback = IdentityInitHelper.getIdentityCallback();
        if (callback != null) {
            callback.captureMessage("Identity-TFReporter-" + milestone);
        }
    }
}
