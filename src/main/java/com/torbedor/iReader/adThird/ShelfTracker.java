package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * The shelf's click events: taps on the shelf menu and on books, sent to the Sensors tracker.
 */
public class ShelfTracker {

    public static final String EVENT_BOOK_CLICK = "bookshelf_book_click";

    public static void trackClick(String eventName, String block, String content) {
        SensorsTracker.trackClick(eventName, block, content);
    }

    /** A book on the shelf was tapped: its id, where it was shown, its type and its source. */
    public static void trackBookClick(String itemId, String showLocation, String itemType, int bookSource) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsTracker.page, SensorsTracker.shelfPosition);
            json.put("item_id", itemId);
            json.put(SensorsTracker.position, showLocation);
            json.put("item_type", itemType);
            json.put("book_source", bookSource);
            SensorsTracker.track(EVENT_BOOK_CLICK, json);
        } catch (Exception e) {
        }
    }
}
