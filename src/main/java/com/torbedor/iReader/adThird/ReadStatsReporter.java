/*
 * Every report goes through track, which hands the event name and properties to the shared
 * SensorsDataAPI instance; flush asks that instance to send what it holds. init only sets the flag
 * that report adds to each account-state event, so a report made before init carries false.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Reading and launch statistics for the ad-attribution side, recorded through the app's analytics
 * SDK (the attribution service itself is outside and not here).
 */
public class ReadStatsReporter {

    private static boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static void track(String event, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    /**
     * Reports the account state of the given type (1: the account is ready).
     */
    public static void report(int type) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", type);
            props.put("initialized", initialized);
        } catch (Exception e) {
            // A failed put is only logged; the event still goes out with whatever was put before
            // it.
            LOG.e(e);
        }
        track("read_stats_report", props);
    }

    public static void flush() {
        SensorsDataAPI.sharedInstance().flush();
    }

    public static void onNewUser() {
        // No properties: the event name alone marks the new user.
        track("read_stats_new_user", new JSONObject());
    }

    public static void reportLaunch(String launchType, String source) {
        JSONObject props = new JSONObject();
        try {
            props.put("launch_type", launchType);
            props.put("source", source);
        } catch (Exception e) {
            LOG.e(e);
        }
        track("read_stats_launch", props);
    }

    public static void reportReadStats(long time, String readType, String bookId, String bookName, int chapterId) {
        JSONObject props = new JSONObject();
        try {
            props.put("time", time);
            props.put("read_type", readType);
            props.put("book_id", bookId);
            props.put("book_name", bookName);
            // The chapter goes out as a number, the book id as a string.
            props.put("chapter_id", chapterId);
        } catch (Exception e) {
            LOG.e(e);
        }
        track("read_stats_read", props);
    }
}
