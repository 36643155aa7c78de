/*
 * Keeps per-book read time in the experience_book_read table of experience.db through one
 * singleton that wraps a single writable SQLiteDatabase. Construction calls init, which gets the
 * database from ExperienceDBHelper and then calls open; the helper's onCreate in turn asks this
 * class for getCreateTableSql. recordReadTime adds time per book path, getTotalReadTime sums it,
 * queryAll exposes the raw rows, and clearRecords subtracts an uploaded amount per row id. Every
 * public method locks on the instance, so recordReadTime's query-then-write cannot interleave with
 * another call.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.torbedor.iReader.task.ReadTimeItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * 体验版阅读记录数据库
 */
public class ExperienceBookDB extends AbsDBAdapter {
	// 体验版体验数据库
	private ExperienceDBHelper dbHelper;
	// 数据库实例
	private SQLiteDatabase database;

	private static ExperienceBookDB instance;

	public static final String TABLE_NAME = "experience_book_read";
	public static final String COLUMN_KEY_ID = "id";
	public static final String COLUMN_BOOK_ID = "bookid";
	public static final String COLUMN_BOOK_NAME = "bookname";
	public static final String COLUMN_BOOK_PATH = "bookpath";
	public static final String COLUMN_READ_TIME = "readtime";
	public static final String COLUMN_PARAMS1 = "params1";
	public static final String COLUMN_PARAMS2 = "params2";
	public static final String COLUMN_PARAMS3 = "params3";
	public static final String COLUMN_PARAMS4 = "params4";
	
	/**
	 * Resolves to "_accumulatetime", the alias getTotalReadTime gives the sum so it can look up
	 * that column by name.
	 */
	public static final String ALIAS_ACCUMULATE_TIME = "_" + "accumulatetime";
	public static final String COLUMN_ID = BaseColumns._ID;
	
	/**
	 * 数据库版本号
	 */
	public static final int DB_VERSION = 1;

	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "experience.db";

	private ExperienceBookDB() {

		init();
	}

	public static ExperienceBookDB getInstance() {
		if (instance == null) {
			synchronized (ExperienceBookDB.class) {
				if (instance == null) {
					instance = new ExperienceBookDB();
				}
			}
		}
		return instance;
	}

	/**
	 * Clearing instance after closing makes the next getInstance build a fresh adapter whose init
	 * opens a new connection. If no database was ever obtained, the call does nothing.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
			instance = null;
		}

	}

	/**
	 * The helper is fetched once, and the database only while the field is null. Any failure while
	 * opening is swallowed, leaving database null; queryAll and clearRecords check for that.
	 */
	@Override
	public synchronized void init() {
		if (dbHelper == null) {
			dbHelper = ExperienceDBHelper.getInstance();
		}
		try {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			open();
		} catch (Throwable e) {

		}

	}

	@Override
	public synchronized boolean isOpen() {
		return (database != null && database.isOpen());
	}

	/**
	 * Takes the uploaded read time (by row id) off its rows: a row unchanged since is deleted, one
	 * that reading added to after the upload's query keeps the time added.
	 */
	public synchronized void clearRecords(Map<String, String> uploaded) {

		if (database != null) {

			for (Map.Entry<String, String> row : uploaded.entrySet()) {
				// Example: row 5 was uploaded as "30". If row 5 still holds 30, it is deleted and
				// the update below matches nothing; if reading raised it to 45, the delete misses
				// and the update leaves 15. The delete must run first, because otherwise the
				// update would turn 30 into 0 and the delete would no longer match.
				database.delete(TABLE_NAME, COLUMN_KEY_ID + "=? and " + COLUMN_READ_TIME + "=?",
						new String[] { row.getKey(), row.getValue() });
				database.execSQL("update " + TABLE_NAME + " set " + COLUMN_READ_TIME + "=("
						+ COLUMN_READ_TIME + "- ?) where " + COLUMN_KEY_ID + "=?",
						new Object[] { row.getValue(), row.getKey() });
			}

		}

	}

	/**
	 * 得到体验版所有时间
	 * 
	 * @return
	 */
	public synchronized int getTotalReadTime() {
		int totalTime = 0;
		Cursor cursor = null;
		String sum = "sum(" + COLUMN_READ_TIME + ")";
		// An aggregate without group by returns exactly one row, so only the first row is read.
		// Any failure leaves the result at 0.
		try {
			String sql = "select " + sum + " as " + ALIAS_ACCUMULATE_TIME
					+ " from " + TABLE_NAME;
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int accumulateTime = 0;
					int columnIndex = cursor
							.getColumnIndex(ALIAS_ACCUMULATE_TIME);
					if (columnIndex >= 0) {
						accumulateTime = cursor.getInt(columnIndex);
						totalTime += accumulateTime;
					} else {
						LOG.E("LOG", "字段错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				Util.close(cursor);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return totalTime;
	}

	/**
	 * 记录阅读时间
	 * 
	 * @param readTimeItem
	 */
	public synchronized void recordReadTime(ReadTimeItem readTimeItem) {
		if (readTimeItem == null) {
			return;
		}

		String bookPath = readTimeItem.getBookPath();

		// The increment is done inside SQL, so the stored value is never read into Java. It
		// applies to every row with this book path.
		String updateSql = "update " + TABLE_NAME + " set "
				+ COLUMN_READ_TIME + "=("
				+ COLUMN_READ_TIME + "+ ?) where "
				+ COLUMN_BOOK_PATH + "=?";
		
		String[] colums = new String[] { COLUMN_KEY_ID };
		String selection = COLUMN_BOOK_PATH + "=?";
		String[] selectionArgs = new String[] { bookPath };
		Object[] bindArgs = new Object[2];
		bindArgs[0] = readTimeItem.getReadTime();
		bindArgs[1] = bookPath;
		Cursor cursor = null;

		try {

			cursor = database.query(TABLE_NAME, colums, selection,
					selectionArgs, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				// 修改数据
				database.execSQL(updateSql, bindArgs);

			} else {
				// 插入数据
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_BOOK_ID, readTimeItem.getBookId());
				cv.put(COLUMN_BOOK_NAME, readTimeItem.getBookName());
				cv.put(COLUMN_BOOK_PATH, readTimeItem.getBookPath());
				cv.put(COLUMN_READ_TIME, Integer.valueOf(readTimeItem.getReadTime()));
				database.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}

	}

	/**
	 * Yields "create table if not exists experience_book_read (id integer primary key
	 * autoincrement,bookid integer,bookname text,bookpath text,readtime text default 0,params1
	 * text,...,params4 text);". Because readtime defaults to 0, the SQL additions have a starting
	 * value.
	 */
	public synchronized String getCreateTableSql() {

		ArrayList<AbsDBAdapter.ColumnDef> columns = new ArrayList<AbsDBAdapter.ColumnDef>();

		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_KEY_ID,
				"integer primary key autoincrement"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_BOOK_ID,
				"integer"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_BOOK_NAME,
				"text"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_BOOK_PATH,
				"text"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_READ_TIME,
				"text default 0"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_PARAMS1,
				"text"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_PARAMS2,
				"text"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_PARAMS3,
				"text"));
		columns.add(new AbsDBAdapter.ColumnDef(COLUMN_PARAMS4,
				"text"));
		

		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME)
				.append(" (");

		int len = columns.size();
		for (int i = 0; i < len; ++i) {
			AbsDBAdapter.ColumnDef column = columns.get(i);
			if (column == null) {
				continue;
			}
			sb.append(column.name).append(" ").append(column.type);
			if (i != len - 1) {
				sb.append(",");
			}

		}
		sb.append(");");

		return sb.toString();
	}

	/**
	 * Returns every column of every row, and the caller must close the cursor. Returns null when
	 * no database was opened.
	 */
	public synchronized Cursor queryAll() {
		if (database == null) {
			return null;
		}
		return database.query(TABLE_NAME, null, null, null, null, null, null);
	}

	@Override
	public synchronized void open() {
		if (!isOpen()) {
			database = null;
			init();
			dbHelper.getWritableDatabase();
		}
	}
}
