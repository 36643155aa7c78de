/*
 * Records behaviour events of the bookshelf, the permission prompt, the rest reminder and the
 * feature switch. Each public method builds key/value pairs and passes them to the private varargs
 * track, which turns them into a JSONObject and hands it to the SensorsDataAPI singleton. The
 * three click-style methods share trackClick, so all their events carry the same six properties
 * (button, page, block, position, content, content_id) and differ only in the event name. No state
 * is kept between calls.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Named behaviour events of the bookshelf, permissions and the rest reminder, recorded through the
 * app's analytics SDK.
 */
public class BehaviorTracker2 {

    /**
     * Arguments are read as key, value pairs; a trailing key without a value is dropped because of
     * i + 1 < length, so ("a", "1", "b") gives only {a: 1}. A call with exactly six strings
     * resolves to the public click_Item overload, not to this varargs one.
     */
    private static void track(String event, String... keysAndValues) {
        JSONObject props = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                props.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            // A failing put stops the loop, but the pairs already added are still tracked.
            LOG.e(e);
        }
        SensorsDataAPI.sharedInstance().track(event, props);
    }

    private static void trackClick(String event, String button, String page, String block, String position, String content, String id) {
        // Produces twelve strings, which only the varargs overload can take.
        track(event, "button", button, "page", page, "block", block, "position", position, "content", content, "content_id", id);
    }

    public static void track(String button, String page, String block, String position, String content, String id) {
        trackClick("click_Item", button, page, block, position, content, id);
    }

    /**
     * The button doubles as the event name, so each button becomes its own event.
     */
    public static void trackEvent(String button, String page, String block, String position, String content, String id) {
        trackClick(button, button, page, block, position, content, id);
    }

    public static void trackBookshelfClick(String button, String page, String block, String position, String content, String id) {
        trackClick("click_bookshelf", button, page, block, position, content, id);
    }

    public static void trackExposure(String bookId, String bookName) {
        track("get_bookshelf_book", "book_id", bookId, "book_name", bookName);
    }

    public static void trackPhoneStatePermission(boolean granted) {
        track("phone_state_permission", "granted", String.valueOf(granted));
    }

    public static void trackPermissionTipShow() {
        track("permission_tip_show");
    }

    public static void trackPermissionRequest() {
        track("permission_request");
    }

    public static void trackPermissionResult(boolean granted) {
        track("permission_result", "granted", String.valueOf(granted));
    }

    public static void reportRestMinderShow(String bookName, String bookId) {
        track("rest_minder_show", "book_name", bookName, "book_id", bookId);
    }

    public static void reportRestMinderClick(String bookName, String bookId, String noMore) {
        track("rest_minder_click", "book_name", bookName, "book_id", bookId, "no_more", noMore);
    }

    public static void onFeatureSwitchReady(boolean cached) {
        track("feature_switch_ready", "cached", String.valueOf(cached));
    }
}
