package com.vellelor.cata.zyts.calendar;

/**
 * One reminder of a calendar event group (CalendarEventHelper): when it starts and ends
 * (milliseconds) and its day, "yyyy-MM-dd".
 */
public class CalendarEvent {
    public long startTime;
    public long endTime;
    public String date;
}
