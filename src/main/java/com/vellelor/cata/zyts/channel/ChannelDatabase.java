/*
 * Keeps the channel list bean as one row of table channel through DBAdapter. createTable builds
 * the table from ChannelListJsonBean's column keys, and the other methods expect that table to
 * exist. insert empties the table and writes the bean inside one transaction. queryBean reads back
 * the row with the highest id, and delete empties the table.
 */
package com.vellelor.cata.zyts.channel;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookLibrary.model.ChannelListJsonBean;
import com.torbedor.iReader.tools.Util;

/**
 * Table channel of the shelf database: the channel list that ChannelManager keeps
 * (ChannelListJsonBean), as its raw JSON strings. It holds one bean: insert replaces the one
 * stored.
 */
public class ChannelDatabase {

    public static final String TABLE_NAME = "channel";

    private static final ChannelDatabase instance = new ChannelDatabase();

    private ChannelDatabase() {
    }

    public static ChannelDatabase getInstance() {
        return instance;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public String getCreateTableSql() {
        // The column names are ChannelListJsonBean's keys, the same ones that insert and queryBean
        // use. Because of "if not exists", calling createTable again does no harm. The
        // autoincrement id lets queryBean find the newest row.
        return "create table if not exists " + TABLE_NAME + " ("
                + "id integer primary key autoincrement,"
                + ChannelListJsonBean.MY_CHANNEL_JSON_KEY + " text,"
                + ChannelListJsonBean.MORE_CHANNEL_JSON_KEY + " text,"
                + ChannelListJsonBean.ACTIVITY_KEY + " text,"
                + ChannelListJsonBean.EXT1_KEY + " text,"
                + ChannelListJsonBean.PREFERENCE_KEY + " text,"
                + ChannelListJsonBean.NAV_LIST_KEY + " text,"
                + ChannelListJsonBean.TIMESTAMP_KEY + " integer,"
                + ChannelListJsonBean.TIME_KEY + " integer,"
                + ChannelListJsonBean.LAST_SUPPORT_VERSION_KEY + " integer)";
    }

    public boolean createTable() {
        return DBAdapter.getInstance().createTB(getCreateTableSql());
    }

    /** Stores the bean in place of the one stored; returns its row id, -1 on failure. */
    public long insert(ChannelListJsonBean bean) {
        if (bean == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(ChannelListJsonBean.MY_CHANNEL_JSON_KEY, bean.myChannelStr);
        values.put(ChannelListJsonBean.MORE_CHANNEL_JSON_KEY, bean.moreChannelStr);
        values.put(ChannelListJsonBean.ACTIVITY_KEY, bean.activityChannelStr);
        // ext1 holds the activity channels that the user put away.
        values.put(ChannelListJsonBean.EXT1_KEY, bean.activityGarbage);
        values.put(ChannelListJsonBean.PREFERENCE_KEY, bean.preferenceKey);
        values.put(ChannelListJsonBean.NAV_LIST_KEY, bean.navList);
        values.put(ChannelListJsonBean.TIMESTAMP_KEY, bean.timestamp);
        values.put(ChannelListJsonBean.TIME_KEY, bean.time);
        values.put(ChannelListJsonBean.LAST_SUPPORT_VERSION_KEY, bean.lastSupportVersion);
        DBAdapter db = DBAdapter.getInstance();
        // The delete and the insert share one transaction. If the insert throws, the transaction
        // is never marked successful, so endTransaction rolls back the delete and the earlier bean
        // stays stored.
        db.beginTransaction();
        try {
            // A null where clause deletes every row, so after a committed insert the table holds
            // only this bean.
            db.delete(TABLE_NAME, null, null);
            long id = db.insert(TABLE_NAME, null, values);
            // Without this mark, endTransaction would roll back both the delete and the insert.
            db.setTransactionSuccessful();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // This runs on both the success path and the error path. It commits only when the
            // transaction was marked successful.
            db.endTransaction();
        }
    }

    /** Deletes the stored bean (whatever bean is given, null included). */
    public int delete(ChannelListJsonBean bean) {
        // A null where clause removes all rows; the return value is the number of rows deleted.
        return DBAdapter.getInstance().delete(TABLE_NAME, null, null);
    }

    /** The stored bean; null when none is stored. */
    public ChannelListJsonBean queryBean() {
        Cursor cursor = null;
        try {
            // Sorting by id desc and then calling moveToFirst picks the last inserted row, even if
            // more than one row is present.
            cursor = DBAdapter.getInstance().query(TABLE_NAME, null, null, null, null, null, "id desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ChannelListJsonBean bean = new ChannelListJsonBean();
            bean.myChannelStr = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.MY_CHANNEL_JSON_KEY));
            bean.moreChannelStr = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.MORE_CHANNEL_JSON_KEY));
            bean.activityChannelStr = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.ACTIVITY_KEY));
            bean.activityGarbage = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.EXT1_KEY));
            bean.preferenceKey = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.PREFERENCE_KEY));
            bean.navList = cursor.getString(cursor.getColumnIndex(ChannelListJsonBean.NAV_LIST_KEY));
            bean.timestamp = cursor.getLong(cursor.getColumnIndex(ChannelListJsonBean.TIMESTAMP_KEY));
            bean.time = cursor.getLong(cursor.getColumnIndex(ChannelListJsonBean.TIME_KEY));
            bean.lastSupportVersion = cursor.getLong(cursor.getColumnIndex(ChannelListJsonBean.LAST_SUPPORT_VERSION_KEY));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This closes the cursor on every path, including the early return when no row exists.
            Util.close(cursor);
        }
    }
}
