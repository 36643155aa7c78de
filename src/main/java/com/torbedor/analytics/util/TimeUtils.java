package com.torbedor.analytics.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time-zone field of the analytics events.
 */
public class TimeUtils {

    /**
     * Minutes to add to local time to get UTC now (UTC+8 gives -480), null when unknown.
     */
    public static Integer getZoneOffset() {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            int offsetMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            return -offsetMillis / (1000 * 60);
        } catch (Exception e) {
            return null;
        }
    }
}
