/*
 * Writes a group of daily events into the Android calendar provider as one repeating event with a
 * reminder, and deletes events again by title. addCalendarEventGroup checks the feature switch and
 * that the events table can be queried, then finds or creates a calendar row. It picks the first
 * event that has a positive length and has not yet ended. addGroupEvents then compares the group's
 * date span with existing repeating events of the same title, and insertEvent writes the event,
 * its reminder and preference entries. deleteSignInEvent reads back the title that insertEvent and
 * addGroupEvents save in preferences, and the add and delete paths each repeat the enabled and
 * calendar-id checks themselves.
 */
package com.vellelor.cata.zyts.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.vellelor.cata.zyts.config.FeatureSwitch;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 添加到日历--通过系统日历接口访问日历
 */
public class CalendarEventHelper {
    private static final String TAG = "dev_calendar";
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static String ACCOUNT_TYPE = "com.vellelor.cata.zyts";
    /**
     * These prefixes and time suffixes build RRULE strings and also parse end dates back out of
     * existing rules; insertEvent writes only the COUNT form, while addGroupEvents reads both
     * forms.
     */
    private static String RRULE_COUNT_PREFIX = "FREQ=DAILY;COUNT=";
    private static String RRULE_UNTIL_PREFIX = "FREQ=DAILY;UNTIL=";
    private static String RRULE_TIME_9AM = "T090000Z";
    private static String CALENDAR_DISPLAY_NAME = "jibendisplayname";
    private static String RRULE_TIME_END = "T235959Z";
    private static String ACCOUNT_NAME = "jibenaccountname";
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";
    private static String EVENTS_URI = "content://com.android.calendar/events";
    private static String CALENDAR_NAME = "jiben";
    /**
     * Only addGroupEvents uses this projection, and it still looks columns up by name rather than
     * by the listed positions.
     */
    private static final String[] EVENT_PROJECTION = new String[]{   //日历表的列
            CalendarContract.Events._ID, // (0)
            CalendarContract.Events.TITLE, // (1)
            CalendarContract.Events.DTSTART, // (2)
            CalendarContract.Events.DTEND, // (3)
            CalendarContract.Events.RRULE, // (4)
    };

    /**
     * 创建日历账户
     * 返回新账户ID，失败返回-1
     *
     * @param context
     * @return
     */
    private static long createCalendar(Context context) {
        // 时区
        TimeZone timeZone = TimeZone.getDefault();
        // 内容
        ContentValues value = new ContentValues();
        // The name, account name and account type written here match the query parameters appended
        // below, so the provider files the new calendar under that account.
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDARS_URI);
        // The provider accepts calendar inserts only from a sync adapter, so the URI declares
        // CALLER_IS_SYNCADAPTER together with the same account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // The new row id is the last path segment of the returned URI; a null URI, meaning the
        // insert was refused, becomes -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * A null context returns false, meaning "not null", so the enabled check passes and the
     * callers' own context checks reject it afterwards.
     */
    private static boolean isEventCursorNull(Context context) {
        if (context == null) {
            return false;
        }
        Cursor eventCursor = null;
        try {
            // A query that throws, for example without calendar permission, is treated the same as
            // one that returns no cursor.
            eventCursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, " (" + CalendarContract.Events.DELETED + " != 1)", null, null);
            if (eventCursor == null) {
                return true;
            }
        } catch (Exception e) {
            LOG.D(TAG, "isNoCursor：  " + e.getMessage());
            return true;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return false;
    }

    /**
     * 查询第一个日历账户ID
     * 没有查到返回-1
     *
     * @param context
     * @return
     */
    private static int queryCalendarId(Context context) {
        // This returns the _ID of the first calendar row the provider lists, from any account, not
        // only the one createCalendar makes.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(CALENDARS_URI), null, null, null, null);
        if (userCursor == null) {
            return -1;
        }
        try {

            // An empty table falls through to -1, and so does a thrown exception after it is
            // logged; the finally block closes the cursor on every path.
            if (userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } catch (Exception e) {
            LOG.D(TAG, "checkCalendarAccount：  " + e.getMessage());
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取日历开关
     * 通过能否查询日历事件判断日历权限
     *
     * @param context
     * @return
     */
    public static boolean isCalendarEnabled(Context context) {
        boolean isSwitchOn = FeatureSwitch.isEnabled(FeatureSwitch.CALENDAR);
        // The switch is tested first, so when it is off the provider is never queried.
        if (!isSwitchOn || CalendarEventHelper.isEventCursorNull(context))
            return false;
        return true;
    }

    /**
     * 获取日历id
     *
     * @param context
     * @return
     */
    private static int getOrCreateCalendarId(Context context) {
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0)
            return calendarId;
        // After creating a calendar, the id is read back with a second query rather than from the
        // insert result; because the first query found no rows, the new calendar is then the first
        // row.
        long createCalendar = createCalendar(context);
        if (createCalendar < 0)
            return -1;
        return queryCalendarId(context);
    }

    /**
     * Types 1 and 2 share one parameter key, so whichever of them is written last overwrites the
     * other's value, while their flag keys below stay separate.
     */
    public static String getUploadParamKey(int type) {
        switch (type) {
            case 1:
            case 2:
                return "key_calendar_insert_upload_param2";
            case 3:
                return "key_calendar_insert_upload_param3";
            case 4:
                return "";
        }
        return "key_calendar_insert_upload_param";
    }

    public static String getUploadFlagKey(int type) {
        switch (type) {
            case 1:
                return "key_calendar_insert_upload2";
            case 2:
                return "key_calendar_insert_upload2_multipackage";
            case 3:
                return "key_calendar_insert_upload3";
            case 4:
                return "";
        }
        return "key_calendar_insert_upload";
    }

    private static String stripDashes(String str) {
        // Null or empty input gives an empty string, and a date written as yyyy-MM-dd becomes
        // yyyyMMdd, which addGroupEvents parses as an integer.
        return TextUtils.isEmpty(str) ? "" : str.replace("-", "");
    }

    /**
     * 删除打卡日历事件
     *
     * @return
     */
    public static boolean deleteSignInEvent() {
        Context context = APP.getAppContext();
        // This title is stored by insertEvent for type 0 groups and by addGroupEvents when a new
        // group is already covered, so nothing is deleted before one of those has run.
        String signInTitle = SPHelper.getInstance().getString("key_calendar_sign_in_event_title", null);
        if (context != null && !TextUtils.isEmpty(signInTitle)) {
            return deleteEvents(context, signInTitle, 0);
        }

        return false;
    }

    public static boolean deleteEventsByTitle(Context context, String title) {
        return deleteEvents(context, title, 0);
    }

    /**
     * A startTime of 0 deletes every event with a matching title; any other value also requires
     * DTSTART to equal it exactly.
     */
    public static boolean deleteEvents(Context context, String title, long startTime) {
        if (!isCalendarEnabled(context))
            return false;
        if (context == null)
            return false;
        if (getOrCreateCalendarId(context) < 0)
            return false;
        // This query has no DELETED filter, unlike the other event queries in this class, so rows
        // already marked deleted are also visited.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, null, null, null);
        if (eventCursor == null)
            return false;
        try {
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                while (!eventCursor.isAfterLast()) {
                    String t = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    long tempStartTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    // An empty or null title matches no row, so the loop then deletes nothing and
                    // still returns true.
                    if (!TextUtils.isEmpty(title) && title.equals(t)) {
                        if (startTime == 0 || startTime == tempStartTime) {

                            int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                            Uri uri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id);
                            int rows = context.getContentResolver().delete(uri, null, null);
                            if (rows == -1) {
                                return false;
                            }
                        }

                    }
                    //游标下移一位
                    eventCursor.moveToNext();
                }
            }
            // True is returned whether or not any row matched; only a delete result of -1 gives
            // false.
            return true;
        } catch (Exception e) {
            LOG.D(TAG, "deletedCalendarEventList：  " + e.getMessage());
        } finally {
            eventCursor.close();
        }
        return true;
    }

    /**
     * Callers pass -1 as exceptId so that every listed id is deleted, because provider row ids are
     * not negative.
     */
    private static void deleteEventsExcept(ArrayList<Long> list, long exceptId) {
        if (Util.isEmpty(list)) {
            return;
        }
        for (long id : list) {
            if (id != exceptId) {
                Uri uri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id);
                APP.getAppContext().getContentResolver().delete(uri, null, null);
            }
        }
    }

    public static boolean addCalendarEventGroup(Context context, CalendarEventGroup group, int delay) {
        if (!isCalendarEnabled(context)) {
            return false;
        }
        // The null-context check comes after isCalendarEnabled because isEventCursorNull lets a
        // null context through.
        if (context == null || group == null || group.events == null || group.events.isEmpty()) {
            return false;
        }
        if (getOrCreateCalendarId(context) < 0)
            return false;
        CalendarEvent firstValidEvent = null;
        for (int i = 0; i < group.events.size(); i++) {
            CalendarEvent event = group.events.get(i);
            // Events are scanned in list order, and the first one that has a positive length and
            // ends after the current server or phone time is chosen; earlier, already-finished
            // events are skipped.
            if (event.startTime < event.endTime && event.endTime > PluginRely.getServerTimeOrPhoneTime()) {
                firstValidEvent = group.events.get(i);
                break;
            }
        }
        if (firstValidEvent == null) {
            return false;
        }
        return addGroupEvents(context, group, delay, firstValidEvent);
    }

    private static String formatDate(long time) {
        Date date = new Date(time);
        // Formatting uses the device's default time zone, and the yyyyMMdd output matches the
        // stripped group dates so all three values compare as integers.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     * 如果有日历册，不断累加
     * 没有则添加
     *
     * @param context
     * @param group
     * @param delay
     * @param firstValidEvent
     * @return
     */
    private static boolean addGroupEvents(Context context, CalendarEventGroup group, int delay, CalendarEvent firstValidEvent) {
        if (group == null || TextUtils.isEmpty(group.title))
            return false;
        // The span runs from the first valid event's date to the date of the last event in the
        // list, whether or not that last event is valid.
        String firstDate = stripDashes(firstValidEvent.date);
        String lastDate = stripDashes(group.events.get(group.events.size() - 1).date);
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(EVENTS_URI),
                EVENT_PROJECTION, CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DELETED + " !=?", new String[]{group.title, "1"}, CalendarContract.Events.DTSTART + " DESC");
        try {
            if (eventCursor != null && eventCursor.getCount() > 0) {
                ArrayList<Long> toDeleteIds = new ArrayList<>();
                CalendarEvent minEvent = null;
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    long id = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                    long startTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    String previousRrule = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.RRULE));
                    if (!TextUtils.isEmpty(previousRrule)) {
                        String previousEndDate;
                        if (previousRrule.startsWith(RRULE_COUNT_PREFIX)) {
                            previousEndDate = previousRrule.replace(RRULE_COUNT_PREFIX, "");
                            if (TextUtils.isEmpty(previousEndDate))
                                continue;
                            int previousNum;
                            try {
                                previousNum = Integer.parseInt(previousEndDate);
                            } catch (NumberFormatException ex) {
                                continue;
                            }
                            // A COUNT rule becomes an end date of DTSTART plus COUNT - 1 whole days,
                            // the date of its last occurrence, formatted as yyyyMMdd; a COUNT of 3
                            // adds 2 × 86,400,000 = 172,800,000 ms. The long multiplier keeps large
                            // counts from overflowing int.
                            previousEndDate = formatDate(startTime + ((previousNum - 1) * 24L * 60 * 60 * 1000L));
                        } else {
                            // Any rule that is not in COUNT form is treated as UNTIL: the prefix
                            // and either time suffix are removed, leaving the yyyyMMdd end date;
                            // text that is still not numeric fails the parse below and the row is
                            // skipped.
                            previousEndDate = previousRrule.replace(RRULE_UNTIL_PREFIX, "").replace(RRULE_TIME_9AM, "").replace(RRULE_TIME_END, "");
                            if (TextUtils.isEmpty(previousEndDate))
                                continue;
                        }
                        long preNum;
                        long nowNum;
                        long nowEndNum;
                        try {
                            // An eight-digit yyyyMMdd value fits in an int, and integer order
                            // matches date order, so plain comparisons below decide overlap.
                            preNum = Integer.parseInt(firstDate);
                            nowNum = Integer.parseInt(lastDate);
                            nowEndNum = Integer.parseInt(previousEndDate);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Rows whose series ends before the new group starts fail this test and
                        // are kept unchanged; only overlapping rows are merged or block the
                        // insert.
                        if (preNum <= nowEndNum) {
                            // The existing series already reaches the group's last date, so no
                            // event is inserted. Type 1 records the same groupKey;start;end;
                            // string that insertEvent would write and reports success, while every
                            // other type stores the title for deleteSignInEvent and reports false.
                            if (nowNum <= nowEndNum) {
                                if (group.type == 1) {
                                    String before = group.groupKey + ";" + firstValidEvent.startTime + ";" + firstValidEvent.endTime + ";";
                                    PluginRely.setSPString(getUploadParamKey(group.type), before);
                                    PluginRely.setSPBoolean(getUploadFlagKey(group.type), true);
                                    return true;
                                }
                                SPHelper.getInstance().setString("key_calendar_sign_in_event_title", group.title);
                                return false;
                            }
                            // The existing series ends before the group does, so it is replaced.
                            // The candidate starts at the old DTSTART and keeps the first valid
                            // event's length; for example, an old start at T with a 30-minute new
                            // event gives an end of T plus 1,800,000 ms.
                            CalendarEvent event = new CalendarEvent();
                            event.startTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                            event.endTime = firstValidEvent.endTime - firstValidEvent.startTime + event.startTime;
                            event.date = Util.getyyyy_MM_dd(event.startTime);
                            // Only the earliest-starting candidate is kept, so the replacement
                            // series begins where the oldest overlapping series began.
                            if (minEvent == null) {
                                minEvent = new CalendarEvent();
                                minEvent.startTime = event.startTime;
                                minEvent.endTime = event.endTime;
                                minEvent.date = event.date;
                            } else if (minEvent.startTime > event.startTime) {
                                minEvent.startTime = event.startTime;
                                minEvent.endTime = event.endTime;
                                minEvent.date = event.date;
                            }
                            // The old row is only recorded here; it is deleted after the loop,
                            // before the merged event is inserted.
                            toDeleteIds.add(id);
                        }

                    }
                }
                // If no row overlapped, the first valid event is used, as in the new-series branch
                // below.
                if (minEvent == null)
                    minEvent = firstValidEvent;
                // The rows are deleted through the application context, not the context passed in.
                deleteEventsExcept(toDeleteIds, -1);
                return insertEvent(context, group, delay, minEvent);
            } else {
                // Setting the cursor to null after closing it keeps the finally block from closing
                // it a second time.
                if (eventCursor != null) {
                    eventCursor.close();
                    eventCursor = null;
                }
                return insertEvent(context, group, delay, firstValidEvent);
            }
        } catch (Exception e) {
            // Any provider or parsing exception inside the block reports false, and the finally
            // block still closes the cursor.
            return false;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * 往日历事件表中插入一条事件
     *
     * @param context
     * @param group
     * @return
     */
    private static boolean insertEvent(Context context, CalendarEventGroup group, int delay, CalendarEvent calendarEvent) {
        // The calendar id is looked up again here, even though callers have already checked it, so
        // this method can also create the calendar if needed.
        int id = getOrCreateCalendarId(context);
        if (id < 0) {
            return false;
        }

        String group_key = group.groupKey + ";";
        long startTime = calendarEvent.startTime;
        long endTime = calendarEvent.endTime;

        ContentValues eventValue = new ContentValues();
        eventValue.put(CalendarContract.Events.TITLE, group.title);
        eventValue.put(CalendarContract.Events.DESCRIPTION, group.description);
        eventValue.put(CalendarContract.Events.CALENDAR_ID, id);
        eventValue.put(CalendarContract.Events.DTSTART, startTime);
        // The length is written in whole seconds, as an ISO 8601 duration; a 30-minute event of
        // 1,800,000 ms becomes P1800S, and any remainder under one second is dropped.
        eventValue.put(CalendarContract.Events.DURATION, "P" + (endTime - startTime) / 1000 + "S"); // 除以1000是为了秒为单位
        eventValue.put(CalendarContract.Events.HAS_ALARM, 1);
        // The event time zone is fixed to Asia/Shanghai and does not follow the device zone that
        // createCalendar records for the calendar.
        eventValue.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        CalendarEvent last = group.events.get(group.events.size() - 1);
        // The repeat count is the day offset from this start to the group's last event plus one, so
        // both days are included, clamped to at least 1 so the rule always has a positive COUNT.
        int days = DATE.getOffsetDay(last.startTime, startTime) + 1;
        if (days <= 0)
            days = 1;
        // With DTSTART and a COUNT rule, the provider expands the single row into one daily
        // occurrence per counted day, which is the form addGroupEvents later parses back.
        String rrule = RRULE_COUNT_PREFIX + String.valueOf(days);

        eventValue.put(CalendarContract.Events.RRULE, rrule);
        Uri eventuri = context.getContentResolver().insert(Uri.parse(EVENTS_URI), eventValue);
        if (eventuri == null) {
            return false;
        }
        // A delay of 1 gives 1,440 minutes, and a delay of 0 gives an alert at the start time
        // itself.
        int minutes = delay * 24 * 60;  // 提前delay天提醒
        ContentValues reminderValue = new ContentValues();
        // The reminder is tied to the new event through the id taken from the inserted event's
        // URI.
        reminderValue.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventuri));
        reminderValue.put(CalendarContract.Reminders.MINUTES, minutes);
        reminderValue.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri reminduri = context.getContentResolver().insert(Uri.parse(REMINDERS_URI), reminderValue);
        // If the reminder insert fails, the event row already written stays in the calendar, but
        // the method returns false and writes no preference entries.
        if (reminduri == null) {
            return false;
        }

        // Preferences are written only when both times are positive. Type 0 stores the title used
        // by deleteSignInEvent, types 1 to 3 store groupKey;start;end; plus a true flag, and any
        // other type stores nothing but still returns true.
        if (startTime > 0 && endTime > 0) {
            group_key = group_key + startTime + ";" + endTime + ";";
            if(group.type == 0) {
                SPHelper.getInstance().setString("key_calendar_sign_in_event_title", group.title);
            }else if(group.type == 1 ||
                    group.type == 2 || group.type == 3) {
                PluginRely.setSPString(getUploadParamKey(group.type), group_key);
                PluginRely.setSPBoolean(getUploadFlagKey(group.type), true);

            }
            return true;
        }
        return false;
    }
}
