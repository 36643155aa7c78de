package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.ReadTimeItem;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The task database ("task.db", opened through TaskDbHelper): which features were used on each
 * day (featuretask), what was read (todayReadTask: one row per stretch of reading or listening)
 * and how long each book was read on each day (histroyReadTime).
 * Times are in seconds, days are "yyyy-MM-dd" in local time.
 */
public class ReadHistoryDb extends AbsDBAdapter {

    public static final String TABLE_FEATURE = "featuretask";
    public static final String TABLE_READ_TASK = "todayReadTask";
    public static final String TABLE_READ_TIME = "histroyReadTime";
    public static final String TABLE_DURATION = "todayDuration";

    /** readtype of listening (TTS or audio) rather than reading. */
    public static final String READ_TYPE_LISTEN = "listen";

    /** Feature words kept per day, as the upload sends them. */
    public static final int FEATURE_SLOTS = 3;

    private static volatile ReadHistoryDb instance;

    private ReadHistoryDb() {
    }

    public static ReadHistoryDb getInstance() {
        if (instance == null) {
            synchronized (ReadHistoryDb.class) {
                if (instance == null) {
                    instance = new ReadHistoryDb();
                }
            }
        }
        return instance;
    }

    /**
     * Opened on first use rather than in getInstance: TaskDbHelper takes its create statements
     * from getInstance() while the database is being opened.
     */
    @Override
    public void init() {
        mDB = TaskDbHelper.getInstance().getWritableDatabase();
    }

    public String getCreateTaskTableSql() {
        return "create table if not exists featuretask (date text primary key,"
                + "feature1 integer default 0,feature2 integer default 0,feature3 integer default 0)";
    }

    public String getCreateReadTaskTableSql() {
        return "create table if not exists todayReadTask (id integer primary key autoincrement,"
                + "username text,date text,bookid text,bookname text,format text,restype text,"
                + "readtype text,time integer,ts integer)";
    }

    public String getCreateReadTimeTableSql() {
        return "create table if not exists histroyReadTime (username text,date text,bookid text,"
                + "bookname text,bookpath text,format text,restype text,readtype text,time integer,"
                + "primary key (username,date,bookid,readtype))";
    }

    public String getCreateDurationTableSql() {
        return "create table if not exists todayDuration (username text,date text,type text,"
                + "duration integer,primary key (username,date,type))";
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    static String today() {
        return day(new Date());
    }

    private String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        return strings;
    }

    // ------------------------------------------------------------------ features

    /** Marks feature (1 to 64 in the first word, 65 to 128 in the second ...) as used today. */
    public synchronized void addFeature(int feature) {
        if (feature < 1 || feature > FEATURE_SLOTS * 64) {
            throw new IllegalArgumentException("FeatureBit Error");
        }
        open();
        long[] flags = getFeatureFlags();
        int slot = (feature - 1) / 64;
        flags[slot] |= 1L << ((feature - 1) % 64);
        ContentValues values = new ContentValues();
        values.put("date", today());
        for (int i = 0; i < FEATURE_SLOTS; i++) {
            values.put("feature" + (i + 1), flags[i]);
        }
        mDB.insertWithOnConflict(TABLE_FEATURE, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Today's feature words; all 0 when nothing was used. */
    public long[] getFeatureFlags() {
        open();
        long[] flags = new long[FEATURE_SLOTS];
        Cursor cursor = null;
        try {
            cursor = rawQuery("select feature1,feature2,feature3 from featuretask where date = ?", args(today()));
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < FEATURE_SLOTS; i++) {
                    flags[i] = cursor.getLong(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return flags;
    }

    // ------------------------------------------------------------------ reading time

    /**
     * Records seconds of reading (or of listening, when readType is "listen") of a book by the
     * user today: one row in todayReadTask, and the seconds added to the book's total for the day.
     */
    public synchronized void addReadTime(String userName, String bookId, String bookName, String bookPath,
                                         String format, String resType, String readType, int seconds) {
        if (seconds <= 0) {
            return;
        }
        open();
        String date = today();
        String type = readType == null ? "" : readType;
        ContentValues record = new ContentValues();
        record.put("username", userName);
        record.put("date", date);
        record.put("bookid", bookId);
        record.put("bookname", bookName);
        record.put("format", format);
        record.put("restype", resType);
        record.put("readtype", type);
        record.put("time", seconds);
        record.put("ts", System.currentTimeMillis());
        insert(TABLE_READ_TASK, null, record);

        execSQL("insert or ignore into histroyReadTime (username,date,bookid,bookname,bookpath,format,restype,readtype,time)"
                        + " values (?,?,?,?,?,?,?,?,0)",
                new Object[]{userName, date, bookId, bookName, bookPath, format, resType, type});
        execSQL("update histroyReadTime set time = time + ? where username = ? and date = ? and bookid = ? and readtype = ?",
                new Object[]{seconds, userName, date, bookId, type});
    }

    private int sum(String where, String[] whereArgs) {
        open();
        Cursor cursor = null;
        try {
            cursor = rawQuery("select sum(time) from histroyReadTime where " + where, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return 0;
    }

    /** Seconds the signed-in user read the book (not listened to) today. */
    public int getTodayReadTime(String bookId) {
        return sum("username = ? and date = ? and bookid = ? and readtype != ?",
                args(Account.getInstance().getUserName(), today(), bookId, READ_TYPE_LISTEN));
    }

    /** Seconds the signed-in user read (not listened) today, all books. */
    public int getTodayReadingTime() {
        return sum("username = ? and date = ? and readtype != ?", args(Account.getInstance().getUserName(), today(), READ_TYPE_LISTEN));
    }

    /** Seconds the signed-in user read (not listened) on this device, all days. */
    public int getLocalAllReadingTime() {
        return sum("username = ? and readtype != ?", args(Account.getInstance().getUserName(), READ_TYPE_LISTEN));
    }

    /** Seconds the signed-in user listened today, all books. */
    public int getTodayListenReadingTime() {
        return sum("username = ? and date = ? and readtype = ?", args(Account.getInstance().getUserName(), today(), READ_TYPE_LISTEN));
    }

    /** Seconds the signed-in user listened to the book today. */
    public int getTodayListenReadingTimeForBook(String bookId) {
        return sum("username = ? and date = ? and bookid = ? and readtype = ?",
                args(Account.getInstance().getUserName(), today(), bookId, READ_TYPE_LISTEN));
    }

    /**
     * Seconds each of these books was read over the last days (today included); a book not read
     * then is left out.
     */
    public HashMap<String, Integer> queryCountMap(int days, List<String> bookIds) {
        HashMap<String, Integer> counts = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1 - days);
        String from = day(calendar.getTime());
        for (String bookId : bookIds) {
            if (bookId == null) {
                continue;
            }
            int seconds = sum("date >= ? and bookid = ?", args(from, bookId));
            if (seconds > 0) {
                counts.put(bookId, seconds);
            }
        }
        return counts;
    }

    /** The user's reading today, one entry per book: {bid, format, time, resType}. */
    public JSONArray getReadHistory(String userName) {
        return toJson(queryReadTimes("username = ? and date = ?", args(userName, today())));
    }

    /** The user's stretches of reading of this read type today, in order: {bid, format, time, resType}. */
    public JSONArray getReadRecords(String userName, String readType) {
        open();
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = rawQuery("select bookid,format,time,restype from todayReadTask where username = ? and date = ?"
                    + " and readtype = ? order by id", args(userName, today(), readType));
            while (cursor != null && cursor.moveToNext()) {
                array.put(entry(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return array;
    }

    /** The user's reading per day, newest day first. */
    public Map<String, List<ReadTimeItem>> getReadTimeMap(String userName) {
        Map<String, List<ReadTimeItem>> map = new LinkedHashMap<>();
        for (ReadTimeItem item : queryReadTimes("username = ?", args(userName))) {
            List<ReadTimeItem> list = map.get(item.date);
            if (list == null) {
                list = new ArrayList<>();
                map.put(item.date, list);
            }
            list.add(item);
        }
        return map;
    }

    private List<ReadTimeItem> queryReadTimes(String where, String[] whereArgs) {
        open();
        List<ReadTimeItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("select date,bookid,bookname,bookpath,format,restype,sum(time) from histroyReadTime where "
                    + where + " group by date,bookid order by date desc,bookid", whereArgs);
            while (cursor != null && cursor.moveToNext()) {
                ReadTimeItem item = new ReadTimeItem();
                item.date = cursor.getString(0);
                item.bookId = cursor.getString(1);
                item.bookName = cursor.getString(2);
                item.bookPath = cursor.getString(3);
                item.format = cursor.getString(4);
                item.resType = cursor.getString(5);
                item.time = cursor.getInt(6);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return items;
    }

    private static JSONArray toJson(List<ReadTimeItem> items) {
        JSONArray array = new JSONArray();
        for (ReadTimeItem item : items) {
            array.put(entry(item.bookId, item.format, item.time, item.resType));
        }
        return array;
    }

    private static JSONObject entry(String bookId, String format, int time, String resType) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("format", format == null ? "" : format);
            json.put("time", time);
            json.put("resType", resType == null ? "" : resType);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return json;
    }
}
