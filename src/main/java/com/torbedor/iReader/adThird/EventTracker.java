package com.torbedor.iReader.adThird;

import com.torbedor.analytics.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Sends an analytics event with its properties through the app's analytics SDK (SensorsDataAPI).
 * track2 is the name the gold tasks' debug events use.
 */
public class EventTracker {

    public static void track(String event, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    public static void track2(String event, JSONObject properties) {
        track(event, properties);
    }
}
