/*
 * Creates the database file with the current account's book table, using the application context
 * and the adapter's file name and version; onUpgrade leaves existing tables untouched.
 */
package com.vellelor.cata.zyts.alrebex;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class AlreBexDbHelper extends SQLiteOpenHelper {

    public AlreBexDbHelper() {
        super(IreaderApplication.getInstance().getAppContext(), AlreBexDb.DB_FILE_NAME, null, AlreBexDb.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AlreBexDb.getSQLCreateBookList());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
