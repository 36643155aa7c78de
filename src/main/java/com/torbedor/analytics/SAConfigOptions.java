/*
 * Holds the options SensorsDataAPI reads: serverUrl in flush and log in track. The setters return
 * this, so the options can be chained when built.
 */
package com.torbedor.analytics;

/**
 * Start-up options of SensorsDataAPI: where events are sent and what is collected.
 */
public class SAConfigOptions {

    /**
     * These fields are package-private and are read directly by SensorsDataAPI.
     */
    String serverUrl;
    int autoTrackEventType;
    boolean javaScriptBridge;
    boolean collectAndroidId;
    boolean log;
    boolean visualizedAutoTrack;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        this.autoTrackEventType = eventType;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        this.javaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions enableCollectAndroidId(boolean enable) {
        this.collectAndroidId = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        this.log = enable;
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        this.visualizedAutoTrack = enable;
        return this;
    }
}
