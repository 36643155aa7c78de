/*
 * Opens a small chapter-vote database at version 1, stored as "chapvote.db" or, when a prefix is
 * given, as that prefix followed by "chapvote.db". Creating and upgrading both run the same two
 * statements from ChapVoteDatabase; downgrading does nothing.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.bean.BaseDatabaseHelper;
import com.torbedor.iReader.tools.StringUtil;

public class ChapVoteDBHelper extends BaseDatabaseHelper {

    public ChapVoteDBHelper(String fileName) {
        // For example, "u1" gives the file "u1chapvote.db", while an empty name gives the plain
        // "chapvote.db".
        super(IreaderApplication.getInstance(), (StringUtil.isEmpty(fileName) ? "chapvote.db" : (fileName + "chapvote.db")), null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade just reruns the create statements rather than altering existing tables.
        createTables(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 创建或升级表
     */
    private void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ChapVoteDatabase.getInstance().buildChapVoteSql());
        sqLiteDatabase.execSQL(ChapVoteDatabase.getInstance().buildFailVoteSql());

    }

}
