package com.vellelor.cata.zyts.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a database adapter, with rows of type T. A subclass names the table and its
 * columns (through getColumns or getTableColumns), turns a T into a row and a row back into a T
 * (cursorToTask or parseCursor), and says which row a T is for delete and update.
 */
public abstract class BaseDao<T> {

    protected abstract AbsDBAdapter getDatabase();

    public abstract String getTableName();

    protected abstract ContentValues toContentValues(T item);

    public abstract long delete(T item);

    public abstract long update(T item);

    /** The T of the cursor's current row; null when the subclass reads rows with parseCursor. */
    protected T cursorToTask(Cursor cursor) {
        return null;
    }

    /** The T of the cursor's current row; by default the one cursorToTask reads. */
    protected T parseCursor(Cursor cursor) {
        return cursorToTask(cursor);
    }

    /** The table's columns; empty when the subclass names them through getTableColumns. */
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        return new ArrayList<DBAdapter.ColumnDef>();
    }

    /** The table's columns; by default those of getColumns. */
    public ArrayList<? extends DBAdapter.ColumnDef> getTableColumns() {
        return getColumns();
    }

    /** "create table if not exists NAME (COLUMN TYPE,...)" for the columns of getTableColumns. */
    public String getCreateTableSql() {
        StringBuilder sb = new StringBuilder("create table if not exists ");
        sb.append(getTableName()).append(" (");
        List<? extends DBAdapter.ColumnDef> columns = getTableColumns();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(columns.get(i).name).append(" ").append(columns.get(i).type);
        }
        return sb.append(")").toString();
    }

    public boolean createTable() {
        return getDatabase().execSQL(getCreateTableSql());
    }

    /** Stores the item as a new row; returns its row id, -1 on failure. */
    private long insertRow(T item) {
        if (item == null) {
            return -1;
        }
        try {
            return getDatabase().insert(getTableName(), null, toContentValues(item));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Stores the items as new rows, in one transaction. */
    public void insert(ArrayList<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        AbsDBAdapter db = getDatabase();
        db.beginTransaction();
        try {
            for (T item : items) {
                insertRow(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
