/*
 * Maps EmotPackInfo objects to rows of a six-column table keyed by an integer id. BaseDao builds
 * the create statement and batch insert from getTableColumns, toContentValues, getTableName and
 * getDatabase. This class adds queryAll, delete and update, each selecting by id. Failures are
 * absorbed: a row that fails to parse is skipped, delete returns -1 and update returns 0.
 */
package com.vellelor.cata.zyts.emot;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellelor.cata.zyts.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

/**
 * Reads and writes EmotPackInfo rows (without their stickers, kept by EmotInfoDao) in table
 * zyeditoremotpack through the shared DBAdapter. One instance is shared through getInstance.
 */
public class EmotPackDao extends BaseDao<EmotPackInfo> {
    /**
     * These names serve the create statement, the written values, the cursor reads and the where
     * clauses. Because the table is created with "if not exists", a renamed column does not change
     * a table that already exists.
     */
    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String PACK_URL = "pack_url";
    public static final String IS_FREE = "is_free";
    public static final String OWN = "own";
    public static final String UPDATED_TIME = "updated_time";

    private static EmotPackDao instance = new EmotPackDao();

    public static EmotPackDao getInstance() {
        return instance;
    }

    @Override
    protected EmotPackInfo parseCursor(Cursor cursor) {
        try {
            EmotPackInfo pack = new EmotPackInfo();
            pack.id = cursor.getInt(cursor.getColumnIndex(ID));
            pack.icon = cursor.getString(cursor.getColumnIndex(ICON));
            pack.pack_url = cursor.getString(cursor.getColumnIndex(PACK_URL));
            pack.is_free = cursor.getInt(cursor.getColumnIndex(IS_FREE));
            pack.own = cursor.getInt(cursor.getColumnIndex(OWN));
            pack.updated_time = cursor.getLong(cursor.getColumnIndex(UPDATED_TIME));
            return pack;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected ContentValues toContentValues(EmotPackInfo item) {
        ContentValues values = new ContentValues();
        // The caller's id is written, so a second insert with the same id hits the primary key;
        // update writes the id back unchanged.
        values.put(ID, item.id);
        values.put(ICON, item.icon);
        values.put(PACK_URL, item.pack_url);
        values.put(IS_FREE, item.is_free);
        values.put(OWN, item.own);
        values.put(UPDATED_TIME, item.updated_time);
        return values;
    }

    /** Every stored pack by id; empty when none is stored or the query fails. */
    public ArrayList<EmotPackInfo> queryAll() {
        ArrayList<EmotPackInfo> retList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().execRawQuery("select * from " + getTableName() + " order by " + ID);
            // A null cursor skips the loop and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                EmotPackInfo pack = parseCursor(cursor);
                if (pack != null) {
                    retList.add(pack);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, even when the query or a read fails.
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    @Override
    public ArrayList<DBAdapter.TableColumn> getTableColumns() {
        ArrayList<DBAdapter.TableColumn> columns = new ArrayList<DBAdapter.TableColumn>();
        // In SQLite an "integer primary key" column is the rowid alias.
        columns.add(new DBAdapter.TableColumn(ID, "integer primary key"));
        columns.add(new DBAdapter.TableColumn(ICON, "text"));
        columns.add(new DBAdapter.TableColumn(PACK_URL, "text"));
        columns.add(new DBAdapter.TableColumn(IS_FREE, "integer"));
        columns.add(new DBAdapter.TableColumn(OWN, "integer"));
        columns.add(new DBAdapter.TableColumn(UPDATED_TIME, "integer"));
        return columns;
    }

    @Override
    public String getTableName() {
        return "zyeditoremotpack";
    }

    @Override
    protected AbsDBAdapter getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public long delete(EmotPackInfo item) {
        try {
            // The id is bound as an argument. A null item throws inside the try and returns -1.
            return getDatabase().delete(getTableName(), ID + "=?", new String[]{String.valueOf(item.id)});
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public long update(EmotPackInfo item) {
        // A null item returns 0 here, where delete gives -1.
        if (item == null) return 0;
        try {
            return getDatabase().update(getTableName(), toContentValues(item), ID + "=?", new String[]{String.valueOf(item.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
