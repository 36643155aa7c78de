package com.vellelor.cata.zyts.calendar;

import android.content.Context;

/**
 * Defaults of the calendar reading reminder ("key_calendar_setting").
 */
public class CalendarSettings {

    /** The reminder is on only once the user turned it on, and only with the calendar allowed. */
    public static boolean getDefault(Context context) {
        return false;
    }
}
