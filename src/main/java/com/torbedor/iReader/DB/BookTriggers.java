/*
 * Holds the SQL for two SQLite triggers that fire after each row deleted from booklist and remove
 * that book's dependent rows. One deletes the highlight2 rows whose bookid equals the deleted
 * row's id, and the other deletes the marklist rows whose markbookid equals it. createTriggers
 * runs both statements on the database it is given. Both use "if not exists", so running them
 * again on a database that already has the triggers changes nothing.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库触发器
 */
public final class BookTriggers {
	private static BookTriggers instance;
	/**
	 * 自动删除图书时 删除书签表
	 */
	private static String bookMarkTriggerName = "BookMarkTrigger";

	/**
	 * 自动删除图书时 删除高亮表
	 */
	private static String bookHightExtTriggerName = "BookHightEXTTrigger";
	private static String bookHightTriggerName = "BookHightTrigger";

	/**
	 * 自动删除图书时 删除书签表
	 */
	public static String bookMarkTriggerSql = "CREATE TRIGGER IF NOT EXISTS "
			+ bookMarkTriggerName + " AFTER DELETE ON " + "booklist"
			+ " FOR EACH ROW " + " BEGIN DELETE FROM" + " "
			+ "marklist" + " " + "WHERE " + "markbookid= old."
			+ "id" + " ;" + " END";

	/**
	 * 自动删除图书时 删除高亮表
	 */
	public static String bookHightTriggerSql = "CREATE TRIGGER IF NOT EXISTS "
			+ bookHightTriggerName + " AFTER DELETE ON " + "booklist"
			+ " FOR EACH ROW " + " BEGIN DELETE FROM" + " "
			+ "highlight2" + " " + "WHERE " + "bookid= old."
			+ "id" + " ;" + " END";

	private BookTriggers() {
	}

	/**
	 * Builds the instance lazily, without locking.
	 */
	public static BookTriggers getInstance() {
		if (instance == null) {
			instance = new BookTriggers();
		}
		return instance;
	}

	/**
	 * 创建触发器
	 * 
	 * @param db
	 */
	public void createTriggers(SQLiteDatabase db) {
		db.execSQL(bookHightTriggerSql);// 自动删除图书时 删除高亮表
		db.execSQL(bookMarkTriggerSql);// 自动删除图书 时删除书签表
	}

	public void dropTriggers(SQLiteDatabase db) {

	}

}
