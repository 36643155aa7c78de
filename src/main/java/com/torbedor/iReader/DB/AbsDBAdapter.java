/*
 * Wraps one SQLiteDatabase held in mDB, which subclasses assign in init(). open() calls init()
 * only when isOpen() reports no usable database. Several pass-through methods check mDB for null
 * and return a neutral value instead (null cursor, 0 rows, -1 row id). The transaction and execSQL
 * wrappers catch exceptions and print the stack trace. Transactions follow the SQLiteDatabase
 * order on the same adapter: beginTransaction, setTransactionSuccessful, then endTransaction. The
 * generateCreateTableSql methods build create-table text from ColumnDef lists for subclasses.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public abstract class AbsDBAdapter {

    /**
     * Null until a subclass's init() assigns it; while it stays null, the null-guarded methods
     * return their default value.
     */
    protected SQLiteDatabase mDB;

    /**
     * Any Throwable is printed and swallowed, including the exception from a null mDB, so callers
     * get no signal that the transaction did not start.
     */
    public void beginTransaction() {
        try {
            mDB.beginTransaction();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Synchronized together with open(), so a close cannot interleave with init() on the same
     * instance. mDB is kept after closing, and isOpen() then reports false through mDB.isOpen().
     */
    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
        }
    }

    /**
     * Returns null rather than throwing when no database is set; a SQLException from compiling
     * still propagates to the caller.
     */
    public SQLiteStatement compileStatement(String sql) throws SQLException {
        if (mDB != null) {
            return mDB.compileStatement(sql);
        }
        return null;
    }

    /**
     * A return of 0 covers three cases alike: no database, an exception from the delete, and no
     * matching rows.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if (mDB == null) {
            return 0;
        }
        int i = 0;
        try {
            i = mDB.delete(table, whereClause, whereArgs);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return i;
    }

    /**
     * Must pair with beginTransaction. If setTransactionSuccessful was not called in between,
     * SQLite rolls the transaction back here.
     */
    public void endTransaction() {
        try {
            this.mDB.endTransaction();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Unlike rawQuery, this does not check mDB for null; the resulting exception is caught and
     * null is returned. The caller owns the returned cursor.
     */
    public Cursor execRawQuery(String sql) {
        Cursor cursor = null;
        try {
            cursor = this.mDB.rawQuery(sql, null);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns true only if execSQL completed without throwing.
     */
    public boolean execSQL(String sql) {
        try {
            this.mDB.execSQL(sql);
            return true;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * Null entries are skipped. A comma goes before every column except the first, found by
     * comparing the builder length with the position just after "(". Example: table t with columns
     * (a integer) and (b text) gives "create table if not exists t (a integer,b text);".
     */
    protected String generateCreateTableSql(String tableName,List<ColumnDef> colDefs){
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(tableName);
        sb.append(" (");
        final int count = colDefs.size();
        final int start = sb.length();
        for (int i=0;i<count;i++ ){
            final ColumnDef def = colDefs.get(i);
            if( def == null)
                continue;
            if( sb.length() != start){
                sb.append(",");
            }
            sb.append(def.name);
            sb.append(" ");
            sb.append(def.type);
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * The -1 returned for a missing database matches what SQLiteDatabase.insert returns on error,
     * so callers check for one value either way.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (mDB != null) {
            return mDB.insert(table, nullColumnHack, values);
        }
        return -1;
    }

    /**
     * Implementations must assign mDB. open() calls this and logs anything it throws.
     */
    public abstract void init();

    public boolean isOpen() {
        return (mDB != null && mDB.isOpen());
    }

    /**
     * Counts sqlite_master rows of type "table" with this name, with both values bound as
     * parameters. i starts at -1 and stays there if the query throws or returns no row, so those
     * cases report false; a count of 1 reports true.
     */
    public boolean isTBExist(String tableName) {
        boolean flag = false;
        Cursor cursor = null;
        int i = -1;
        try {
            cursor = rawQuery("select count(*) from sqlite_master where type == ? and name == ?",
                    new String[]{"table", tableName});

            if (cursor.moveToNext()) {
                i = cursor.getInt(0);
            }
        } catch (Exception x) {
            if (!StringUtil.isEmpty(x.getMessage())) {
                LOG.E("SQL", x.getMessage());
            }
        } finally {
            Util.close(cursor);
        }

        if (i <= 0) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Skips init() when a database is already open. Any Throwable from init() is logged, and mDB
     * is left however init() left it.
     */
    public synchronized void open() {
        if (isOpen())
            return;
        try {
            init();
        } catch (Throwable x) {
            LOG.E("AbsDBAdapter", x.getMessage(), x);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (mDB != null) {
            return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        return null;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (mDB != null) {
            return mDB.rawQuery(sql, selectionArgs);
        }
        return null;
    }

    /**
     * Marks the current transaction to commit at endTransaction; exceptions are printed and
     * dropped.
     */
    public void setTransactionSuccessful() {
        try {
            this.mDB.setTransactionSuccessful();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (mDB != null) {
            return mDB.update(table, values, whereClause, whereArgs);
        }
        return 0;
    }

    /**
     * Binds params to the ? placeholders in order. Failures, including a null mDB, are printed and
     * not reported to the caller.
     */
    public void execSQL(String sql, Object[] params) {
        try {
            mDB.execSQL(sql, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument query, plus a LIMIT clause such as "10".
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (mDB != null)
            return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        else
            return null;

    }

    /**
     * Column name and SQL type pair, appended verbatim as "name type".
     */
    public static class ColumnDef{
        public String name;
        public String type;

        public ColumnDef(String name,String type){
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Works like the two-argument version, then appends the conflict names as a composite primary
     * key. Example: table t, columns (a integer) and (b integer), conflict a and b gives "create
     * table if not exists t (a integer,b integer,primary key (a,b));". With no conflict names the
     * output is identical to the two-argument form.
     */
    protected String generateCreateTableSql(String tableName, List<ColumnDef> colDefs, String... conflict){
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(tableName);
        sb.append(" (");
        final int count = colDefs.size();
        final int start = sb.length();
        for (int i=0;i<count;i++ ){
            final ColumnDef def = colDefs.get(i);
            if( def == null)
                continue;
            if( sb.length() != start){
                sb.append(",");
            }
            sb.append(def.name);
            sb.append(" ");
            sb.append(def.type);
        }
        // The leading comma assumes at least one column was written before it.
        if(conflict.length>0){
            sb.append(",");
            sb.append("primary key (");
            for(int i=0;i<conflict.length;i++){
                if(i!=0){
                    sb.append(",");
                }
                sb.append(conflict[i]);
            }
            sb.append(")");
        }
        sb.append(");");
        return sb.toString();
    }

}
