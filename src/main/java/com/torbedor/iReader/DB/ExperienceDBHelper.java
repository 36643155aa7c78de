/*
 * Singleton SQLiteOpenHelper for experience.db, opened with the application context at version 1.
 * onCreate builds the table from ExperienceBookDB's create statement. The empty downgrade handler
 * replaces the default one, which throws, so a file carrying a higher version is opened unchanged.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class ExperienceDBHelper extends SQLiteOpenHelper {
	/**
	 * 数据库版本号
	 */
	private static final int DB_VERSION = 1;
	/**
	 * 数据库名称
	 */
	private static final String DB_NAME = "experience.db";
	
	private static ExperienceDBHelper instance;
	
	private ExperienceDBHelper() {
		super(IreaderApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}
	
	
	public static ExperienceDBHelper getInstance() {
		if (instance == null) {
			synchronized (ExperienceDBHelper.class) {
				if (instance == null) {
					instance = new ExperienceDBHelper();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ExperienceBookDB.getInstance().getCreateTableSql());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
