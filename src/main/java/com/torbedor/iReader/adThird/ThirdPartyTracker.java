package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * Shelf events with the page, block, position, content and button they happened on.
 */
public class ThirdPartyTracker {

    /** A tap on an item: the page, block, position, content and button it was in. */
    public static void trackItemClick(String page, String block, String position, String content, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsTracker.page, page);
            json.put(SensorsTracker.block, block);
            json.put(SensorsTracker.position, position);
            json.put(SensorsTracker.content, content);
            json.put(SensorsTracker.button, button);
            SensorsTracker.track(SensorsTracker.clickItem, json);
        } catch (Exception e) {
        }
    }

    /** eventName on page, with content naming what was done. */
    public static void trackEvent(String eventName, String page, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsTracker.page, page);
            json.put(SensorsTracker.content, content);
            SensorsTracker.track(eventName, json);
        } catch (Exception e) {
        }
    }
}
