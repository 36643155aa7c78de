package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on the device's time zone. Day strings are "yyyy-MM-dd".
 */
public class DATE {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * MINUTE_MILLIS;

    /** Day time (for light themes) runs from 6:00 to 18:00. */
    private static final int LIGHT_BEGIN_HOUR = 6;
    private static final int LIGHT_END_HOUR = 18;

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getDateYMD() {
        return getDateYMD(System.currentTimeMillis());
    }

    public static String getDateYMD(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String getDateYMDHM(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String getDateYMDHMS(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** Compares two day strings: negative, 0 or positive as a is before, on or after b. */
    public static int compareYMD(String a, String b) {
        String x = a == null ? "" : digits(a);
        String y = b == null ? "" : digits(b);
        return x.compareTo(y);
    }

    private static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Whether a day string ("yyyy-MM-dd" or "yyyyMMdd") names today. */
    public static boolean isSameDate(String date) {
        if (date == null) {
            return false;
        }
        String d = digits(date);
        return d.length() >= 8 && d.substring(0, 8).equals(format("yyyyMMdd", System.currentTimeMillis()));
    }

    public static boolean isSameDayOfMillis(long a, long b) {
        return getDayStart(a) == getDayStart(b);
    }

    private static long getDayStart(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getTodayStartTime() {
        return getDayStart(System.currentTimeMillis());
    }

    public static long getDayBegin() {
        return getTodayStartTime();
    }

    /** The last millisecond of today. */
    public static long getDayEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTodayStartTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis() - 1;
    }

    /** Start of the current week (Monday, 0:00). */
    public static long getWeekStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTodayStartTime());
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int back = (dow + 5) % 7; // days since Monday
        cal.add(Calendar.DAY_OF_MONTH, -back);
        return cal.getTimeInMillis();
    }

    /** Start of the current month (1st, 0:00). */
    public static long getMonthStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTodayStartTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    /** Number of calendar days between the two times, whichever comes first. */
    public static int getOffsetDay(long a, long b) {
        long da = getDayStart(a);
        long db = getDayStart(b);
        return (int) Math.round(Math.abs(da - db) / (double) DAY_MILLIS);
    }

    /** Minutes from b to a (negative when a is earlier). */
    public static int getOffsetMinutes(long a, long b) {
        return (int) ((a - b) / MINUTE_MILLIS);
    }

    public static long currDateLong() {
        return System.currentTimeMillis();
    }

    /** The current time, corrected to the server's clock when that is known. */
    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    /** Whether it is day time now (6:00 to 18:00). */
    public static boolean isLightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= LIGHT_BEGIN_HOUR && hour < LIGHT_END_HOUR;
    }
}
