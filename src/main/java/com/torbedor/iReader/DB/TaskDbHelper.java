/*
 * Opens the task-system SQLite database at schema version 4. getInstance gives a shared task.db,
 * and the public constructor gives a per-user file. All table DDL comes from ReadHistoryDb, so
 * this class only decides when the tables are created or dropped. onCreate and onUpgrade run the
 * four create statements, while onDowngrade first drops the seven named task tables. The upgraded
 * flag records that onUpgrade ran.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

/*
任务系统DatabaseHelper
 */
public class TaskDbHelper extends SQLiteOpenHelper {

    public boolean            upgraded = false;
    private static TaskDbHelper instance;

    private TaskDbHelper() {
        super(IreaderApplication.getInstance(), "task.db", null, 4);
    }

    public TaskDbHelper(String userName) {
        // An empty name falls back to task.db. Otherwise the name is prefixed, so user "abc" opens
        // abctask.db. Helpers built here are separate from the cached singleton.
        super(IreaderApplication.getInstance(), StringUtil.isEmpty(userName) ? "task.db" : (userName + "task.db"), null, 4);
    }

    public static TaskDbHelper getInstance() {
        // Lazily builds the shared task.db helper. The second check inside the lock stops two
        // threads from each constructing one.
        if (instance == null) {
            synchronized (TaskDbHelper.class) {
                if (instance == null) {
                    instance = new TaskDbHelper();
                }
            }
        }
        return instance;
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists featuretask");
        db.execSQL("drop table if exists todayReadTask");

        db.execSQL("drop table if exists histroyReadTime");
        db.execSQL("drop table if exists todayAccumalateReadTime");

        db.execSQL("drop table if exists todayDuration");
        db.execSQL("drop table if exists histroyDuration");
        db.execSQL("drop table if exists todayAccumalateDuration");

    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(ReadHistoryDb.getInstance().getCreateTaskTableSql());
        db.execSQL(ReadHistoryDb.getInstance().getCreateReadTaskTableSql());
        db.execSQL(ReadHistoryDb.getInstance().getCreateReadTimeTableSql());
        db.execSQL(ReadHistoryDb.getInstance().getCreateDurationTableSql());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
        LOG.E("TaskMgr", "onDowngrade " + "\noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        // The tables are dropped first so the create statements start from an empty schema when
        // the stored version is newer than 4.
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        LOG.E("TaskMgr", "onUpgrade " + "\noldVersion = " + oldVersion + ", newVersion =" + newVersion);
        createTables(db);
        // The framework calls onUpgrade while opening the database, so this flag becomes true only
        // after the first getReadableDatabase or getWritableDatabase call on an older file.
        upgraded = true;
    }

}
