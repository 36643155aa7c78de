package com.torbedor.iReader.tools;

/**
 * Marks when the launch screen started; InitTrace measures the launch init from here.
 */
public class StartupTrace {

    static volatile long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
    }
}
