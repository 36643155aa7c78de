package com.torbedor.iReader.adThird;


import org.json.JSONObject;

/**
 * Sends an analytics event with its properties through the app's analytics (SensorsTracker.track,
 * which fills in the current page).
 * track2 is the name the gold tasks' debug events use.
 */
public class EventTracker {

    public static void track(String event, JSONObject properties) {
        SensorsTracker.track(event, properties == null ? new JSONObject() : properties);
    }

    public static void track2(String event, JSONObject properties) {
        track(event, properties);
    }
}
