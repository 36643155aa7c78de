/*
 * Keeps a per-user record of coin tasks in the CoinTask table of the gold database, which is
 * opened writable as soon as an instance is built. Callers store a task with insert or overwrite
 * it with update, keyed by user id and task type, and each write stamps the row with the current
 * server-or-phone time. queryTask and hasTask only see rows for that user and type whose status
 * column holds 1 and whose time is after the start of today, so entries from earlier days drop out
 * of reads, and deleteByUid removes them. Every statement runs in its own transaction on the
 * shared mDB handle.
 */
package com.vellelor.cata.zyts.gold;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellelor.cata.zyts.db.GoldDbHelper;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;
import java.util.Date;

public class CoinTaskDb extends AbsDBAdapter
{

    /**
     * Public names mapping task fields onto the table's generically named columns; queryTask reads
     * cursor columns through these names.
     */
    public static final String COLUMN_GROUP_ID     = "int";
    public static final String COLUMN_ID           = "_id";
    public static final String COLUMN_INT1         = "int1";
    public static final String COLUMN_REMAIN_COUNT = "int4";
    public static final String COLUMN_STATUS       = "int5";
    public static final String COLUMN_TIME         = "txt1";
    public static final String COLUMN_TOTAL_COUNT  = "int3";
    public static final String COLUMN_TXT2         = "txt2";
    public static final String COLUMN_TXT3         = "txt3";
    public static final String COLUMN_TXT4         = "txt4";
    public static final String COLUMN_TXT5         = "txt5";
    public static final String COLUMN_TYPE         = "int2";
    public static final String COLUMN_UID          = "txt";
    public static final int    DB_VERSION      = 1;
    public static final String DATABASE_NAME   = "gold2.db";
    public static final String INVALID_ID      = "-1";
    public static final String TABLE_NAME      = "CoinTask";
    public static final String VALUE_ONE       = "1";

    /**
     * Private aliases carrying the same column names as the public constants; most SQL strings are
     * built from these, so a column rename has to change both sets.
     */
    private static final String COLUMN_GROUP = "int";
    private static final String COLUMN_INT1_ALT = "int1";
    private static final String COLUMN_REMAIN_ALT = "int4";
    private static final String COLUMN_STATUS_ALT = "int5";
    private static final String COLUMN_TIME_ALT = "txt1";
    private static final String COLUMN_TOTAL_COUNT_ALT = "int3";
    private static final String COLUMN_TYPE_ALT = "int2";
    private static final String COLUMN_UID_ALT = "txt";

    /**
     * Opens the database at once, so a new instance can run queries without a separate call to
     * open.
     */
    public CoinTaskDb()
    {
        init();
    }

    /**
     * Returns local midnight of the current server-or-phone day in milliseconds, the cut-off that
     * the readers and deleteByUid compare row times against.
     */
    private long getTodayStartMillis()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND; zeroing them and the
        // milliseconds turns 15:42:10.500 into 00:00:00.000 of the same day in the device time
        // zone.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // Doubles single quotes so the value is safe inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // For example a'b becomes a''b; null stays null, which StringBuilder then appends as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public synchronized void close()
    {
        super.close();
        // Clears the handle after closing so later calls do not reuse the closed database.
        mDB = null;
    }

    @Override
    public void init()
    {
        SQLiteOpenHelper helper;
        // The helper is built on the application context; if opening fails the error is only
        // logged and mDB is not assigned.
        helper = new GoldDbHelper(IreaderApplication.getInstance());
        try {
            mDB = helper.getWritableDatabase();
            LOG.I("gold2", mDB.toString());
        }
        catch(Throwable e) {
            LOG.e(e);
        }
    }

    public boolean insert(String uid, GoldTasknd task, int status)
    {
        boolean flag;
        String sql;
        // A null task returns false without touching the database.
        if(task == null) {
            flag = false;
        } else {
            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append("insert into CoinTask (");
            sqlStr.append(COLUMN_UID).append(" ,");
            sqlStr.append(COLUMN_GROUP).append(" ,");
            sqlStr.append(COLUMN_INT1_ALT).append(" ,");
            sqlStr.append(COLUMN_TYPE_ALT).append(" ,");
            sqlStr.append(COLUMN_TOTAL_COUNT_ALT).append(" ,");
            sqlStr.append(COLUMN_REMAIN_ALT).append(" ,");
            sqlStr.append(COLUMN_STATUS_ALT).append(" ,");
            sqlStr.append(COLUMN_TIME_ALT);
            sqlStr.append(") VALUES (");
            // Values follow the column order above: the status argument goes into int1 while the
            // task's own status goes into int5, the column the readers filter on; every value is
            // quoted, numbers included.
            sqlStr.append('\'').append(escapeSql(uid)).append("\',");
            sqlStr.append('\'').append(task.getGroupId()).append("\',");
            sqlStr.append('\'').append(status).append("\',");
            sqlStr.append('\'').append(task.getType()).append("\',");
            sqlStr.append('\'').append(task.getTotalCount()).append("\',");
            sqlStr.append('\'').append(task.getRemainCount()).append("\',");
            sqlStr.append('\'').append(task.getStatus()).append("\',");
            // This timestamp is what queryTask and hasTask compare against today's start.
            sqlStr.append('\'').append(Util.getServerTimeOrPhoneTime()).append("\'");
            sqlStr.append(')');
            sql = sqlStr.toString();
            // The transaction is marked successful whatever execSQL returns, so the outcome
            // reaches the caller only through flag.
            beginTransaction();
            flag = execSQL(sql);
            LOG.I("Gold2", (new StringBuilder()).append("db insert,任务:").append(task.toString()).toString());
            setTransactionSuccessful();
            endTransaction();
        }
        return flag;
    }
    /**
     * Deletes this user's rows stamped before today's midnight and keeps today's; a null uid is
     * written into the SQL as the text null.
     */
    boolean deleteByUid(String uid) {
        boolean flag;
        String sql;
        StringBuilder sb = new StringBuilder();
        sb.append("delete from  CoinTask where ");
        sb.append(COLUMN_UID_ALT).append("=\'").append(escapeSql(uid)).append("\' and ").append(COLUMN_TIME_ALT);
        sb.append("<\'").append(getTodayStartMillis()).append("\'");
        sql = sb.toString();
        beginTransaction();
        flag = execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return flag;
    }

    /**
     * Returns the newest task with status 1 written today for this user and type, or null when
     * none matches or the query throws SQLiteException.
     */
    public GoldTasknd queryTask(String uid, int type)
    {
        Cursor cursor = null;
        GoldTasknd task = null;
        StringBuilder sb;
        String sql;
        try {
            beginTransaction();
            sb = new StringBuilder("select * from ");
            sb.append(TABLE_NAME);
            sb.append(" where ");
            sb.append(COLUMN_UID_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_TYPE_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_STATUS_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_TIME_ALT).append(">?");
            sb.append(" order by ");
            sb.append(COLUMN_TIME_ALT).append(" DESC ");
            sql = sb.toString();
            // Arguments bind in placeholder order: uid, the type as text (3 becomes "3"), the
            // status "1", and today's start in milliseconds.
            cursor = rawQuery(sql, (new String[] { uid, (new StringBuilder()).append("").append(type).toString(), (new StringBuilder()).append("").append(1).toString(), String.valueOf(getTodayStartMillis()) }));
            if(cursor != null) {
                // Only the first row of the DESC order, the newest one, is read, and only group
                // id, remaining and total counts are copied; type and status stay unset on the
                // returned task.
                if(cursor.moveToFirst()) {
                    task = new GoldTasknd();
                    task.setGroupId(cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_ID)));
                    task.setRemainCount(cursor.getInt(cursor.getColumnIndex(COLUMN_REMAIN_COUNT)));
                    task.setTotalCount(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_COUNT)));
                }
            }
        }
        catch(SQLiteException e) {
            // a failed query yields no task
        }
        finally {
            // Runs on both the success and the exception path, so the cursor is closed and the
            // transaction ended even after a failed query.
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return task;
    }

    /**
     * Runs the same filtered query as queryTask but only checks whether any row matches, logging
     * the result with the uid and type.
     */
    public boolean hasTask(String uid, int type) {
        String sql;
        boolean flag = false;
        Cursor cursor = null;
        try {
            beginTransaction();
            StringBuilder sb = new StringBuilder("select * from ");
            sb.append(TABLE_NAME);
            sb.append(" where ");
            sb.append(COLUMN_UID_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_TYPE_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_STATUS_ALT).append("=?");
            sb.append(" and ");
            sb.append(COLUMN_TIME_ALT).append(">?");
            sb.append(" order by ");
            sb.append(COLUMN_TIME_ALT).append(" DESC ");
            sql = sb.toString();
            cursor = rawQuery(sql, (new String[] { uid, (new StringBuilder()).append("").append(type).toString(), (new StringBuilder()).append("").append(1).toString(), String.valueOf(getTodayStartMillis()) }));
            if(cursor != null) {
                // Any matching row counts, so several rows for the same user and type still give
                // true.
                if(cursor.getCount() > 0) {
                    flag = true;
                }
            }
        }
        catch(SQLiteException e) {
            LOG.e(e);
        }
        finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        LOG.I("Gold2", (new StringBuilder()).append("db queryHasTask 结果:").append(flag).append(",uid=").append(uid).append(",type=").append(type).toString());
        return flag;
    }

    @Override
    public synchronized void open()
    {
        super.open();
    }

    /**
     * Overwrites the stored task for this user and the task's type, refreshing its counts, both
     * status columns and the timestamp; a null task returns false.
     */
    public boolean update(String uid, GoldTasknd task, int status) {
        boolean flag;
        flag = false;
        if(task != null) {
            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append("UPDATE ").append(TABLE_NAME).append(" SET ");
            sqlStr.append(COLUMN_GROUP_ID).append(" ='").append(task.getGroupId()).append("\',");
            sqlStr.append(COLUMN_INT1_ALT).append(" ='").append(status).append("\',");
            sqlStr.append(COLUMN_TOTAL_COUNT_ALT).append(" ='").append(task.getTotalCount()).append("\',");
            sqlStr.append(COLUMN_REMAIN_ALT).append(" ='").append(task.getRemainCount()).append("\',");
            sqlStr.append(COLUMN_STATUS_ALT).append(" ='").append(task.getStatus()).append("\',");
            sqlStr.append(COLUMN_TIME_ALT).append(" ='").append(Util.getServerTimeOrPhoneTime()).append("\' where ");
            // Matches on user id and type only, without the date or status filter, so a row from
            // an earlier day is rewritten and re-stamped with the current time; when no row
            // matches, nothing changes.
            sqlStr.append(" ( ").append(COLUMN_UID_ALT).append(" ='").append(escapeSql(uid)).append("\' and ").append(COLUMN_TYPE_ALT).append(" ='").append(task.getType()).append("\'");
            sqlStr.append(" ) ");
            String sql = sqlStr.toString();
            beginTransaction();
            flag = execSQL(sql);
            LOG.I("Gold2", (new StringBuilder()).append("db update ,任务:").append(task.toString()).toString());
            setTransactionSuccessful();
            endTransaction();
        }
        return flag;
    }

}
