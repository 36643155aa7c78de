package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.DB.SPHelper;

import java.util.HashMap;

/**
 * Records each app launch as a behaviour event, with how many launches there were so far and how
 * long it is since the last one.
 */
public class BehaviorCollector {

    static final String KEY_LAUNCH_COUNT = "behavior_launch_count";
    static final String KEY_LAST_LAUNCH = "behavior_last_launch";

    public static void collect() {
        SPHelper sp = SPHelper.getInstance();
        int count = sp.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        long now = System.currentTimeMillis();
        long last = sp.getLong(KEY_LAST_LAUNCH, 0);
        sp.setInt(KEY_LAUNCH_COUNT, count);
        sp.setLong(KEY_LAST_LAUNCH, now);

        HashMap<String, String> values = new HashMap<>();
        values.put("launch_count", String.valueOf(count));
        values.put("since_last_ms", last == 0 ? "-1" : String.valueOf(now - last));
        BEvent.event("app_launch", values);
    }
}
