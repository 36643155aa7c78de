/*
 * Defines one SQLite table in common.db for generic rows, each with a type code, ten text slots,
 * ten integer slots and a ts value. SQLiteOpenHelper calls onCreate the first time the database is
 * opened. onCreate builds the table and an insert trigger in one transaction, and the trigger caps
 * the row count by ranking rows on ts.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>
 *   共有属性通用db
 *   用于放置共有属性，可以持久化的数据
 * </p>
 *
 * 目前会根据 COLUMN_TS 判断数据
 *
 */
public class CommonDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "common.db";
	public static final int VERSION = 1;
	public static final String TABLE_NAME = "common";
	public static final String ID_COLUMN = "_id";
	public static final String TRIGGER_DELETE_OLD = "trigger_delete_old";
	/**
	 * Row cap for the insert trigger. A row count of MAX_ROWS + 1 exists only briefly, inside the
	 * insert whose trigger deletes the extra row.
	 */
	public static final int MAX_ROWS = 20000;

	/**
	 * NULL 值是一个 NULL 值。
	 * INTEGER 值是一个带符号的整数，根据值的大小存储在 1、2、3、4、6 或 8 字节中。
	 * REAL 值是一个浮点值，存储为 8 字节的 IEEE 浮点数字。
	 * TEXT 值是一个文本字符串，使用数据库编码（UTF-8、UTF-16BE 或 UTF-16LE）存储。
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
			ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +	//id_column(key)
			"type INTEGER, " +	// 数据字段类型
			"txt VARCHAR, " +	//存储文本信息
			"txt1 VARCHAR, " +
			"txt2 VARCHAR, " +
			"txt3 VARCHAR, " +
			"txt4 VARCHAR, " +
			"txt5 VARCHAR, " +
			"txt6 VARCHAR, " +
			"txt7 VARCHAR, " +
			"txt8 VARCHAR, " +
			"txt9 VARCHAR, " +
			"int INTEGER, " +	//int类型
			"int1 INTEGER, " +
			"int2 INTEGER, " +
			"int3 INTEGER, " +
			"int4 INTEGER, " +
			"int5 INTEGER, " +
			"int6 INTEGER, " +
			"int7 INTEGER, " +
			"int8 INTEGER, " +
			"int9 INTEGER, " +
			"ts INTEGER );";

	/**
	 * These names must match the column names written out in CREATE_TABLE.
	 */
	public static final String COLUMN_INT = "int";
	public static final String COLUMN_INT1 = "int1";
	public static final String COLUMN_INT2 = "int2";
	public static final String COLUMN_INT3 = "int3";
	public static final String COLUMN_INT4 = "int4";
	public static final String COLUMN_INT5 = "int5";
	public static final String COLUMN_INT6 = "int6";
	public static final String COLUMN_INT7 = "int7";
	public static final String COLUMN_INT8 = "int8";
	public static final String COLUMN_INT9 = "int9";

	public static final String COLUMN_TXT = "txt";
	public static final String COLUMN_TXT1 = "txt1";
	public static final String COLUMN_TXT2 = "txt2";
	public static final String COLUMN_TXT3 = "txt3";
	public static final String COLUMN_TXT4 = "txt4";
	public static final String COLUMN_TXT5 = "txt5";
	public static final String COLUMN_TXT6 = "txt6";
	public static final String COLUMN_TXT7 = "txt7";
	public static final String COLUMN_TXT8 = "txt8";
	public static final String COLUMN_TXT9 = "txt9";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TS = "ts";

	/**
	 * A null cursor factory means default cursors are used. The file is opened only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public CommonDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL(CREATE_TABLE);
			// 删除2W条多与数据
			String sql = "CREATE TRIGGER " + TRIGGER_DELETE_OLD +
					" AFTER INSERT ON " + TABLE_NAME + " BEGIN delete from " + TABLE_NAME +
					" WHERE ( SELECT COUNT( " + ID_COLUMN + ") FROM " + TABLE_NAME + ") >" + MAX_ROWS + " AND " + ID_COLUMN + " IN ( SELECT " + ID_COLUMN +
					" FROM " + TABLE_NAME +
					" ORDER BY " + CommonDbHelper.COLUMN_TS + " DESC LIMIT " +
					"(SELECT COUNT( " + ID_COLUMN + " ) FROM " + TABLE_NAME + " ) OFFSET " + MAX_ROWS + " ); END;";
			// After each insert, the trigger deletes rows only when the count exceeds MAX_ROWS. It
			// orders rows by ts descending, skips the first MAX_ROWS and deletes the rest.
			// Example: with 20001 rows, LIMIT 20001 OFFSET 20000 selects the single row ranked
			// last by ts.
			db.execSQL(sql);

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// If either statement throws, the exception is swallowed and setTransactionSuccessful
			// is skipped. endTransaction then rolls back the table and the trigger together.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
