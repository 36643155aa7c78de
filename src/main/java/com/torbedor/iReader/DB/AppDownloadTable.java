/*
 * Builds the SQLite statement that creates the appdownload table, which keeps one row per
 * downloaded app file: its ids, final and temporary file paths, download URL, sizes, download
 * state, version and package data, and display fields. The column-name constants feed the create
 * statement and are the names other code uses to read and write these columns, so renaming one
 * changes the schema. buildCreateTableSql collects name/type pairs in order and joins them into
 * one statement. Because the statement uses "if not exists", running it on a database that already
 * has the table leaves that table unchanged.
 */
package com.torbedor.iReader.DB;

import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * 应用下载数据库表
 *
 */
public final class AppDownloadTable {

	public static final String TABLE_NAME = "appdownload";
	
	/**
	 * _id from BaseColumns, the row-key name Android cursor adapters expect; here it is the
	 * autoincrement primary key.
	 */
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_APP_ID  = "app_id";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_FILE_PATH_NAME = "file_path_name";
	public static final String COLUMN_FILE_PATH_NAME_TEMP = "file_path_name_temp";
	public static final String COLUMN_FILE_DOWNLOAD_URL = "file_download_url";
	/**
	 * Declared as an integer column, unlike file_size, which is declared text.
	 */
	public static final String COLUMN_FILE_TOTAL_SIZE = "file_total_size";
	public static final String COLUMN_FILE_DOWNLOAD_STATE = "file_download_state";
	public static final String COLUMN_FILE_VERSION_NAME = "file_version_name";
	public static final String COLUMN_FILE_VERSION_CODE = "file_version_code";
	public static final String COLUMN_FILE_PACKAGE_NAME = "file_package_name";
	public static final String COLUMN_FILE_PACKAGE_TYPE = "file_package_type";
	public static final String COLUMN_FILE_DES = "file_des";
	public static final String COLUMN_FILE_SIZE = "file_size";
	public static final String COLUMN_FILE_IMAGE_ICON = "file_image_icon";
	public static final String COLUMN_CALLBACK_URL = "callback_url";
	public static final String COLUMN_SOFT_NAME = "soft_name";
	public static final String COLUMN_CLASSIFY_ID = "classify_id";
	public static final String COLUMN_IS_GIVE = "is_give";
	public static final String COLUMN_VIRTURL_COUNT = "virturl_count";
	public static final String COLUMN_P2 = "p2";
	public static final String COLUMN_P3 = "p3";
	
	
	/**
	 * Returns "create table if not exists appdownload (_id integer primary key
	 * autoincrement,app_id text,...,p3 text);". The order of the list is the column order of the
	 * table.
	 */
	public static String buildCreateTableSql(){
		
		ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();

		columns.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
		columns.add(new ColumnDef(COLUMN_APP_ID, "text"));//应用ID
		columns.add(new ColumnDef(COLUMN_FILE_NAME, "text"));//下载应用文件名字
		columns.add(new ColumnDef(COLUMN_FILE_PATH_NAME, "text"));//下载应用文件路径
		columns.add(new ColumnDef(COLUMN_FILE_PATH_NAME_TEMP, "text"));//下载应用临时文件路径
		columns.add(new ColumnDef(COLUMN_FILE_DOWNLOAD_URL, "text"));//下载应用链接
		columns.add(new ColumnDef(COLUMN_FILE_TOTAL_SIZE, "integer"));//下载应用总大小
		columns.add(new ColumnDef(COLUMN_FILE_DOWNLOAD_STATE, "integer"));	//下载状态
		columns.add(new ColumnDef(COLUMN_FILE_VERSION_NAME, "text"));//下载应用版本名字
		columns.add(new ColumnDef(COLUMN_FILE_VERSION_CODE, "integer"));//下载应用版本号
		columns.add(new ColumnDef(COLUMN_FILE_PACKAGE_NAME, "text"));//下载应用包名
		columns.add(new ColumnDef(COLUMN_FILE_PACKAGE_TYPE, "text"));//下载package类型
		columns.add(new ColumnDef(COLUMN_FILE_DES, "text"));//下载应用描述
		columns.add(new ColumnDef(COLUMN_FILE_SIZE, "text"));//下载应用大小
		columns.add(new ColumnDef(COLUMN_FILE_IMAGE_ICON, "text"));//下载应用图标
		columns.add(new ColumnDef(COLUMN_CALLBACK_URL, "text"));//下载回调链接
		columns.add(new ColumnDef(COLUMN_SOFT_NAME, "text"));//下载应用名字
		columns.add(new ColumnDef(COLUMN_CLASSIFY_ID, "text"));//下载应用分类ID
		columns.add(new ColumnDef(COLUMN_IS_GIVE, "text"));//是否赠书
		columns.add(new ColumnDef(COLUMN_VIRTURL_COUNT, "text"));
		columns.add(new ColumnDef(COLUMN_P2, "text"));
		columns.add(new ColumnDef(COLUMN_P3, "text"));

		final StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME).append(" (");

		final int len = columns.size();
		// A comma follows every entry except the one at the last index, so n columns get n-1
		// separators; null entries are skipped.
		for (int i = 0; i < len; ++i) {
			final ColumnDef column = columns.get(i);
			if (column == null) {
				continue;
			}
			sb.append(column.columnName).append(" ").append(column.columnType);
			if (i != len - 1) {
				sb.append(",");
			}
		}
		sb.append(");");

		return sb.toString();
	}
	
	/**
	 * Name/type pair; columnType is pasted verbatim after the name, so it may carry constraints
	 * such as primary key.
	 */
	static class ColumnDef {
		public String columnName;
		public String columnType;

		public ColumnDef(String columnName, String columnType) {
			this.columnName = columnName;
			this.columnType = columnType;
		}

	}
	
	
	
	
}
