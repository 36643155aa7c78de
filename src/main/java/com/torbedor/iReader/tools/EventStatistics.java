package com.torbedor.iReader.tools;

/**
 * Statistics of error events of requests; both names report through {@link ErrorReporter}.
 */
public class EventStatistics {

    public static void reportEvent(String event, String type, String url, String params, String data) {
        ErrorReporter.report(event, type, url, params, data);
    }

    public static void onEvent(String event, String type, String url, String params, String data) {
        ErrorReporter.report(event, type, url, params, data);
    }
}
