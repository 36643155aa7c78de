package com.torbedor.iReader.tools;

/**
 * Logs how long the launch init took since StartupTrace.start.
 */
public class InitTrace {

    public static void finish() {
        long start = StartupTrace.startTime;
        if (start > 0) {
            LOG.I("InitTrace", "launch init took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
