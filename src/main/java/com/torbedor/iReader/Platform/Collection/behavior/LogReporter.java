/*
 * Gathers the tag names that label client log categories and keeps a process-wide enabled switch.
 * Its static entry points take a tag and a payload, either text or JSON, plus a log level, a span
 * name or metric counts. It is used through static calls only and is never instantiated.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Application;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class LogReporter {
    private static final String REPORT_URL = "https://clog.app.example/client/logreport";

    public static final String METRIC_LOG = "MetricLog";
    public static final String NET_LOG = "NetLog";
    public static final String PAGE_LOG = "PageLog";

    public static final String PLUGIN_LOG = "PluginLog";
    public static final String TTS_LOG = "TTSLog";

    public static final String SPAN_LOG = "SpanLog";
    public static final String CODE_LOG = "CodeLog";
    public static final String EVENT_LOG = "EventLog";

    /**
     * Reuses the LOG class's default tag so unlabelled reports carry the same tag as local logs.
     */
    public static final String DEFAULT_TAG = LOG.sDefaultTagStr;
    public static final String OPTIONAL_LOG = "OptionalLog";

    public static int logCount = 0;
    /**
     * Starts false; only setEnabled changes it, and isEnabled is the private reader.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogReporter.enabled = enabled;
    }

    private static boolean isEnabled(){
        return enabled;
    }

    public static void init(Application app){
    }

    public static void logText(String tag, String message, LOG.LEVEL level) {
    }

    public static void logJson(String tag, JSONObject json, LOG.LEVEL level) {

    }

    public static void logSpan(String tag, JSONObject json, String spanName) {
    }

    /**
     * Static, so any pending object is shared by all callers in the process.
     */
    private static JSONObject pendingJson;

    private static void flushPending() {
    }

    public static void reportMetric(int type, int max, int total, int count, String method){


    }
}
