package com.vellelor.cata.zyts.calendar;

import java.util.List;

/**
 * Reminders that go into the system calendar as one repeating event (CalendarEventHelper): its
 * title and description, the key it is remembered under, its kind (0: sign-in, 1 to 3: the kinds
 * whose key is reported) and its days, in order.
 */
public class CalendarEventGroup {
    public String title;
    public String description;
    public String groupKey;
    public int type;
    public List<CalendarEvent> events;
}
