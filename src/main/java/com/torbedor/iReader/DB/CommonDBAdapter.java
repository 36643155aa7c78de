/*
 * Stores several unrelated kinds of small records in one "common" table behind a single shared
 * adapter, telling them apart by the type column. Each kind reuses the txt, txt1, int and ts
 * columns in its own way, and most lookups sort by ts descending so the newest matching row wins.
 * Every read wraps its query in beginTransaction, setTransactionSuccessful and endTransaction
 * inside a finally block, so the transaction is closed even on an early return. Calling close
 * clears the shared instance, so the next getInstance builds a new adapter and opens the database
 * again.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.ui.bean.ChapterBean2;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * common 表的数据库操作类
 */
public class CommonDBAdapter extends AbsDBAdapter {

    private static final String TAG = "CommonDBAdapter";

    private static final String TABLE_COMMON = "common";

    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TXT = "txt";
    private static final String COLUMN_TXT1 = "txt1";
    private static final String COLUMN_INT = "int";
    private static final String COLUMN_TS = "ts";

    /**
     * Column use by type: 1 keeps title in txt, content in txt1 and btime in int; 2 keeps bookId
     * in txt, chapterId in txt1 and the time in ts; 3 keeps the count in int; 4 keeps the chapter
     * name in txt and the index in txt1; 5 keeps the event id in txt.
     */
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_SOURCE = 2;
    private static final int TYPE_COUNTER = 3;
    private static final int TYPE_CHAPTER = 4;
    private static final int TYPE_EVENT = 5;


    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static CommonDBAdapter instance;

    private CommonDBAdapter() {
        super();
        // The database is opened as soon as the adapter is built, so the shared instance is ready
        // for queries once getInstance returns.
        init();
    }

    /**
     * These private overloads fix the table name, so every operation in this class touches only
     * "common".
     */
    private long insert(String nullColumnHack, ContentValues initialValues) {
        return super.insert(TABLE_COMMON, nullColumnHack, initialValues);
    }

    public static CommonDBAdapter getInstance() {
        if (instance == null) {
            synchronized (CommonDBAdapter.class) {
                if (instance == null) {
                    instance = new CommonDBAdapter();
                }
            }
        }
        return instance;
    }


    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return super.query(TABLE_COMMON, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return super.query(TABLE_COMMON, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    private int update(ContentValues values, String whereClause, String[] whereArgs) {
        return super.update(TABLE_COMMON, values, whereClause, whereArgs);
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing the field makes the next getInstance build a fresh adapter. A reference taken
        // before close keeps pointing at this adapter, now without a database.
        instance = null;
        mDB = null;
    }

    @Override
    public void init() {
        // Any Throwable while opening is swallowed, so mDB stays as it was (unset on first init)
        // instead of the constructor failing.
        SQLiteOpenHelper dbHelper = new CommonDbHelper(IreaderApplication.getInstance());
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    /**
     * 插入一条类型 1 的记录
     *
     * @return 新行的 id，失败为 -1
     */
    public long insertRecord(String title, String content, long btime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_RECORD);
        initialValues.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        initialValues.put(COLUMN_TXT, title);
        initialValues.put(COLUMN_TXT1, content);
        initialValues.put(COLUMN_INT, btime);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return insert(null, initialValues);
    }

    /**
     * 按 txt1 查询最新一条类型 1 记录的 int 值
     *
     * @return 没有记录时返回 -1
     */
    public int getRecordInt(String title) {
        Cursor cursor = null;
        try {
            beginTransaction();
            // The argument is matched against txt1, the column insertRecord fills from content,
            // and only type 1 rows are searched.
            cursor = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT1 + "=?", new String[]{String.valueOf(TYPE_RECORD), title}, null, null, COLUMN_TS + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return -1;
            }
            cursor.moveToFirst();
            // With newest-first ordering, rows (ts 100, int 5) and (ts 200, int 7) give 7.
            return cursor.getInt(cursor.getColumnIndex(COLUMN_INT));
        } finally {
            Util.close(cursor);
            // Runs even after the early return of -1, so the read transaction is always marked
            // successful and ended.
            setTransactionSuccessful();
            endTransaction();
        }
    }

    public int updateRecord(String title, String content, long btime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_RECORD);
        initialValues.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        initialValues.put(COLUMN_TXT, title);
        initialValues.put(COLUMN_INT, btime);
        // Matches type 1 rows whose txt1 equals content and rewrites txt, int and ts on all of
        // them. It returns the number of rows changed, so 0 means no such record exists yet.
        return update(initialValues, COLUMN_TYPE + "=? and " + COLUMN_TXT1 + "=?",
                new String[]{String.valueOf(TYPE_RECORD), content});
    }

    public long insertCounter(int count) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_COUNTER);
        initialValues.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        // Counter rows leave txt and txt1 empty; getCounterTime finds them by the value stored in
        // int.
        initialValues.put(COLUMN_INT, count);
        return insert(null, initialValues);
    }

    public long insertEvent(String eid) {
        long now = Util.getServerTimeOrPhoneTime();
        return insertEventAt(eid, now);
    }

    public long insertEventAt(String eid, long now) {
        // An empty id is rejected with -1 before the database is touched.
        if (TextUtils.isEmpty(eid)) {
            return -1L;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_EVENT);
        initialValues.put(COLUMN_TXT, eid);
        initialValues.put(COLUMN_TS, now);
        try {
            return insert(null, initialValues);
        } catch (Throwable e) {
            throw e;
        }
    }

    public int countEventsToday(String eid) {
        // The three period counts differ only in the start time passed to countEventsSince.
        return countEventsSince(eid, DATE.getTodayStartTime());
    }

    public int getMonthCount(String eid) {
        return countEventsSince(eid, DATE.getMonthStartTime());
    }

    public int getWeekCount(String eid) {
        return countEventsSince(eid, DATE.getWeekStartTime());
    }

    public long insertSource(String bookId, String chapterId, long chapterTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_SOURCE);
        // Unlike the other inserts, ts comes from the caller's chapterTime rather than the current
        // time.
        initialValues.put(COLUMN_TS, chapterTime);
        initialValues.put(COLUMN_TXT, bookId);
        initialValues.put(COLUMN_TXT1, chapterId);
        return insert(null, initialValues);
    }

    public long getSourceTime(String bookId, String chapterId) {
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=? and " + COLUMN_TXT1 + "=?",
                    new String[]{String.valueOf(TYPE_SOURCE), bookId, chapterId}, null, null, COLUMN_TS + " DESC");

            // Returns the newest ts among matching type 2 rows. The fallthrough to -1 covers both
            // "no row" and any exception caught below.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex(COLUMN_TS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return -1;
    }

    public int updateSource(String bookId, String chapterId) {
        LOG.E("club_ad", "bookId: " + bookId + " -- chapterId: " + chapterId);
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_SOURCE);
        // Only ts is rewritten, with the current time, so a later getSourceTime returns the update
        // time instead of the original chapterTime.
        initialValues.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        return update(initialValues, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=? and " + COLUMN_TXT1 + "=?",
                new String[]{String.valueOf(TYPE_SOURCE), bookId, chapterId});
    }

    public long insertChapter(String chapterName, String chapterIndex) {
        long ts = Util.getServerTimeOrPhoneTime();
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TYPE, TYPE_CHAPTER);
        initialValues.put(COLUMN_TS, ts);
        initialValues.put(COLUMN_TXT, chapterName);
        initialValues.put(COLUMN_TXT1, chapterIndex);
        return insert(null, initialValues);
    }

    public int updateChapter(String chapterName, String chapterIndex) {
        long ts = Util.getServerTimeOrPhoneTime();
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TS, ts);
        initialValues.put(COLUMN_TXT1, chapterIndex);
            //更新数据
        return update(initialValues, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=?",
                new String[]{String.valueOf(TYPE_CHAPTER), chapterName});
    }

    /**
     * 获取 id 对应的最近一条章节记录
     *
     * @param BookId id
     */
    public ChapterBean2 getChapter(String BookId) {
        Cursor cursor = null;
        ChapterBean2 bean2 = null;
        try {
            beginTransaction();
            cursor = query(null, COLUMN_TYPE + "=? and " + COLUMN_TXT + "=?",
                    new String[]{String.valueOf(TYPE_CHAPTER), BookId}, null, null, COLUMN_TS + " DESC", "1");

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                bean2 = new ChapterBean2();

                bean2.chapterIndex = cursor.getString(cursor.getColumnIndex(COLUMN_TXT1));
                applyChapterDefaults(bean2);
                bean2.bookId = cursor.getString(cursor.getColumnIndex(COLUMN_TXT));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        // Returns null when there is no row or the query failed.
        return bean2;
    }

    private void applyChapterDefaults(ChapterBean2 bean2) {
        // chapIds is filled with the same string as chapterIndex.
        bean2.chapIds = bean2.chapterIndex;
    }

    public long getCounterTime(int type) {
        Cursor cursor = null;
        try {
            beginTransaction();
            // The type argument is compared with the int column, which for type 3 rows holds the
            // value given to insertCounter.
            cursor = query(null, COLUMN_TYPE + "=? and " + COLUMN_INT + "=?", new String[]{
                    String.valueOf(TYPE_COUNTER), String.valueOf(type)
            }, null, null, COLUMN_TS + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return -1;
            }
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(COLUMN_TS));
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
    }

    public void logEventStats(long start) {
        Cursor cursor = null;
        try {
            beginTransaction();
            StringBuilder sb = new StringBuilder();
            // Groups event rows at or after start by event id and counts each group, producing one
            // (id, count) pair per row.
            sb.append("SELECT ").append(COLUMN_TXT).append(",COUNT( ").append(COLUMN_TXT)
                    .append(") FROM ").append(TABLE_COMMON).append(" ")
                    .append("WHERE ").append(COLUMN_TYPE).append("==").append("? AND ").append(COLUMN_TS).append(">=")
                    .append("?").append("GROUP BY ").append(COLUMN_TXT);
            cursor = rawQuery(sb.toString(), new String[]{
                    String.valueOf(TYPE_EVENT), String.valueOf(start)
            });
            if (cursor != null) {
                LOG.D(TAG, "********************************************************");
                LOG.D(TAG, "*   event                                         |  num");
                LOG.D(TAG, "*-------------------------------------------------------");
                while (cursor.moveToNext()) {
                    String s = "*                                                       ";
                    String eid = cursor.getString(0);
                    int num = cursor.getInt(1);
                    StringBuilder sBuilder = new StringBuilder(s);
                    // The event id goes in at column 4, and the count goes in at 50 minus the id's
                    // length. For id "abc" and count 12, the id fills columns 4 to 6 and "12"
                    // starts at column 47. An id longer than 50 characters gives a negative index,
                    // which throws, and the catch below ends the listing.
                    sBuilder.insert(4, eid);
                    sBuilder.insert(50 - eid.length(), num);
                    LOG.D(TAG, sBuilder.toString());

                }
                LOG.D(TAG, "********************************************************");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
    }

    public List getEventTimes(String eventId, long day) {
        List times = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            StringBuilder sb = new StringBuilder();
            // Only type and txt are filtered, so every timestamp ever stored for this event id is
            // returned. With no ORDER BY clause, the order is whatever SQLite yields.
            sb.append("SELECT ").append(COLUMN_TS).append(" FROM ").append(TABLE_COMMON).append(" ")
                    .append("WHERE ").append(COLUMN_TYPE).append("== ? ").append("AND ").append(COLUMN_TXT).append("==?");
            cursor = rawQuery(sb.toString(), new String[]{
                    String.valueOf(TYPE_EVENT),
                    eventId});
            while (cursor != null && cursor.moveToNext()) {
                times.add(cursor.getLong(cursor.getColumnIndex(COLUMN_TS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }

        // Holds Long values; the list is empty when nothing matches or the query fails.
        return times;
    }

    public int countEventsSince(String eid, long start) {
        Cursor cursor = null;
        int sumAll = 0;
        try {
            beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT( ").append(COLUMN_TXT).append(") FROM ").append(TABLE_COMMON).append(" ")
                    .append("WHERE type==? AND txt==? AND ts>=?");
            cursor = rawQuery(sb.toString(), new String[]{
                    String.valueOf(TYPE_EVENT),
                    eid, String.valueOf(start)});
            if (cursor == null) {
                // A null cursor, or an exception caught below, makes the method return 0, the
                // unchanged value of sumAll.
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return sumAll;
    }

}
