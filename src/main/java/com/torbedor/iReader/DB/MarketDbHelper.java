/*
 * Lazily created singleton SQLiteOpenHelper for market.db at schema version 10, built on the
 * context from APP.getAppContext(). When the file is first created, it runs the statement from
 * AppDownloadTable.buildCreateTableSql().
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

public class MarketDbHelper extends SQLiteOpenHelper{
    private static MarketDbHelper instance;

    private MarketDbHelper(){
        super(APP.getAppContext(), "market.db", null, 10);
    }

    public static MarketDbHelper getInstance(){
        if(instance == null){
            synchronized (MarketDbHelper.class){
                if(instance == null){
                    instance = new MarketDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String appDownLoadTableSql =  AppDownloadTable.buildCreateTableSql();
        db.execSQL(appDownLoadTableSql);
    }

    /**
     * Does nothing, so an existing file keeps its old schema when the version number changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overriding this with an empty body also stops SQLiteOpenHelper's default, which throws when
     * opening at a lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
