/*
 * Builds the properties of one exposure and sends them under the SensorsTracker.getItem event name
 * through EventTracker.track.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Reports that an item was exposed on screen (the analytics "get_Item" event).
 */
public class ExposeTracker {

    public static void trackExpose(String itemId, String showLocation, String itemType, int bookSource) {
        JSONObject props = new JSONObject();
        try {
            props.put("item_id", itemId);
            props.put("position", showLocation);
            props.put("item_type", itemType);
            props.put("book_source", bookSource);
        } catch (Exception e) {
            // A failed put is only logged; the event is still sent with the properties put before
            // it.
            LOG.e(e);
        }
        EventTracker.track(SensorsTracker.getItem, props);
    }
}
