package com.vellelor.cata.zyts.gold;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timed gold tasks a user has done (GoldHelper.saveTask), kept until the server has been told
 * (GoldHelper.pushTask): each row is one task of one user on one day. Today's rows keep a task from
 * being timed again; rows already pushed are dropped once their day is over.
 */
public class GoldTaskStore {
    static final String DB_NAME = "gold_task.db";
    static final String TABLE = "gold_task";

    private static volatile GoldTaskStore instance;
    private final SQLiteOpenHelper helper;

    public static GoldTaskStore getInstance() {
        if (instance == null) {
            synchronized (GoldTaskStore.class) {
                if (instance == null) {
                    instance = new GoldTaskStore(APP.getAppContext());
                }
            }
        }
        return instance;
    }

    GoldTaskStore(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " usr TEXT, task_id TEXT, incr_id TEXT, coin INTEGER, time INTEGER, type INTEGER,"
                        + " timing_type TEXT, ts INTEGER, pushed INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static long todayStart() {
        return DATE.getTodayStartTime();
    }

    /** The task was already done today by this user. */
    public synchronized boolean isSaved(String usr, GoldTask task) {
        if (task == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().rawQuery("SELECT _id FROM " + TABLE
                            + " WHERE usr=? AND task_id=? AND incr_id=? AND ts>=?",
                    new String[]{String.valueOf(usr), String.valueOf(task.getId()), String.valueOf(task.getIncrId()),
                            String.valueOf(todayStart())});
            return c.moveToFirst();
        } finally {
            Util.close(c);
        }
    }

    /** Records the task as done now; false when it could not be written. */
    public synchronized boolean insert(String usr, GoldTask task) {
        if (task == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("usr", usr);
        v.put("task_id", task.getId());
        v.put("incr_id", task.getIncrId());
        v.put("coin", task.getGoldNum());
        v.put("time", task.getDurationMinutes());
        v.put("type", task.getType());
        v.put("timing_type", task.getTimingType());
        v.put("ts", Util.getServerTimeOrPhoneTime());
        try {
            return helper.getWritableDatabase().insert(TABLE, null, v) != -1;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** The ids of the tasks of config entry incrId that this user did today. */
    public synchronized List<String> loadExcludedIds(String usr, String incrId) {
        List<String> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().rawQuery("SELECT task_id FROM " + TABLE
                            + " WHERE usr=? AND incr_id=? AND ts>=?",
                    new String[]{String.valueOf(usr), String.valueOf(incrId), String.valueOf(todayStart())});
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            Util.close(c);
        }
        return ids;
    }

    /**
     * The done tasks of this user not yet pushed, as the push sends them: {_id, id, incrId, coin,
     * time, type}.
     */
    public synchronized JSONArray loadPending(String usr) throws JSONException {
        JSONArray array = new JSONArray();
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().rawQuery("SELECT _id, task_id, incr_id, coin, time, type FROM " + TABLE
                    + " WHERE usr=? AND pushed=0 ORDER BY _id", new String[]{String.valueOf(usr)});
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("_id", c.getString(0));
                o.put("id", c.getString(1));
                o.put("incrId", c.getString(2));
                o.put("coin", c.getInt(3));
                o.put("time", c.getInt(4));
                o.put("type", c.getInt(5));
                array.put(o);
            }
        } finally {
            Util.close(c);
        }
        return array;
    }

    /** Marks the rows with these _ids as pushed. */
    public synchronized void setIds(String[] rowIds) {
        if (rowIds == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("pushed", 1);
        for (String id : rowIds) {
            db.update(TABLE, v, "_id=?", new String[]{id});
        }
    }

    /** After a push for this user: the rows already pushed from before today are no longer needed. */
    public synchronized void recordUser(String usr) {
        helper.getWritableDatabase().delete(TABLE, "usr=? AND pushed=1 AND ts<?",
                new String[]{String.valueOf(usr), String.valueOf(todayStart())});
    }
}
