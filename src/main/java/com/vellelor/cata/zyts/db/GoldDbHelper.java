/*
 * Opens the SQLite database gold2.db at schema version 1. On first creation it builds a single
 * CoinTask table of generic text and integer columns. The upgrade hook leaves the schema as it is.
 */
package com.vellelor.cata.zyts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoldDbHelper extends SQLiteOpenHelper {
    public GoldDbHelper(Context context) {
        super(context, "gold2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            // IF NOT EXISTS makes a repeated create a no-op. Any exception skips
            // setTransactionSuccessful, so endTransaction rolls the statement back and no table is
            // left half made.
            database.execSQL("CREATE TABLE IF NOT EXISTS CoinTask ( _id INTEGER PRIMARY KEY AUTOINCREMENT,txt VARCHAR, txt1 VARCHAR, txt2 VARCHAR, txt3 VARCHAR, txt4 VARCHAR, txt5 VARCHAR, int INTEGER, int1 INTEGER, int2 INTEGER, int3 INTEGER, int4 INTEGER, int5 INTEGER );");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // creation failure is ignored; the transaction is rolled back
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
