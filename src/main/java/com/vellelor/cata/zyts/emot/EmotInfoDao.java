/*
 * Stores editor emot entries in the SQLite table "zyeditoremot" through the shared DBAdapter,
 * building on BaseDao. parseCursor and toContentValues convert between a row and an EmotInfo, with
 * the validity flag kept in the ext1 text column. queryAll, update and delete all go through
 * getDatabase(). queryAll returns only rows whose ext1 is not '0', ordered for display, while
 * update and delete match rows by id. Failures are caught inside each method and become null, an
 * empty list, 0 or -1 instead of being thrown.
 */
package com.vellelor.cata.zyts.emot;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellelor.cata.zyts.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

public class EmotInfoDao extends BaseDao<EmotInfo> {
    public static final String ID = "id";
    public static final String PACK_ID = "pack_id";
    public static final String NAME = "name";
    public static final String ORDER = "show_order";
    public static final String STICKER_URL = "sticker_url";
    public static final String STYLE = "style";
    public static final String ROW = "row";
    public static final String STICKER_STR = "sticker_str";
    public static final String UPDATED_TIME = "updated_time";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";

    /**
     * Created eagerly when the class loads, so every caller of getInstance() shares one DAO.
     */
    private static EmotInfoDao instance = new EmotInfoDao();

    public static EmotInfoDao getInstance() {
        return instance;
    }

    /**
     * Reads each column by name, so the column order in the table does not matter. Any exception
     * while reading is printed and yields null, which queryAll skips instead of adding.
     */
    @Override
    protected EmotInfo parseCursor(Cursor cursor) {
        try {
            EmotInfo emotInfo = new EmotInfo();
            emotInfo.id = cursor.getInt(cursor.getColumnIndex(ID));
            emotInfo.pack_id = cursor.getInt(cursor.getColumnIndex(PACK_ID));
            emotInfo.name = cursor.getString(cursor.getColumnIndex(NAME));
            emotInfo.order = cursor.getInt(cursor.getColumnIndex(ORDER));
            emotInfo.sticker_url = cursor.getString(cursor.getColumnIndex(STICKER_URL));
            emotInfo.style = cursor.getInt(cursor.getColumnIndex(STYLE));
            emotInfo.row = cursor.getInt(cursor.getColumnIndex(ROW));
            emotInfo.sticker_str = cursor.getString(cursor.getColumnIndex(STICKER_STR));
            emotInfo.updated_time = cursor.getLong(cursor.getColumnIndex(UPDATED_TIME));
            String valid = cursor.getString(cursor.getColumnIndex(EXT1));
            // ext1 holds "0" for invalid entries; anything else counts as valid
            emotInfo.valid = !StringUtil.isEmpty(valid) && "0".equals(valid) ? 0 : 1;

            return emotInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors parseCursor: valid goes into the ext1 text column. A valid of 0 is stored as '0' and
     * filtered out by queryAll, and a valid of 1 reads back as 1. ext2 is never written.
     */
    @Override
    protected ContentValues toContentValues(EmotInfo item) {
        ContentValues values = new ContentValues();
        values.put(ID, item.id);
        values.put(PACK_ID, item.pack_id);
        values.put(NAME, item.name);
        values.put(ORDER, item.order);
        values.put(STICKER_URL, item.sticker_url);
        values.put(STYLE, item.style);
        values.put(ROW, item.row);
        values.put(STICKER_STR, item.sticker_str);
        values.put(UPDATED_TIME, item.updated_time);
        values.put(EXT1, item.valid);
        return values;
    }

    public ArrayList<EmotInfo>  queryAll() {
        StringBuilder builder = new StringBuilder();
        ArrayList<EmotInfo> retList = new ArrayList<>();
        Cursor cursor = null;

        // Builds: select * from zyeditoremot where ext1 is null or ext1!='0' order by pack_id,
        // show_order, id. A null ext1 passes the filter, matching parseCursor, which maps null to
        // valid 1. Sorting by id last keeps entries with the same pack and order in id order.
        builder.append("select *").append(" from ").append(getTableName());
        builder.append(" where ").append(EXT1).append(" is null or ").append(EXT1).append("!='0' ");
        builder.append(" order by ").append(PACK_ID).append(", ").append(ORDER).append(", ").append(ID);

        try {
            cursor = getDatabase().execRawQuery(builder.toString());
            // No rows, a null cursor or an exception all end with an empty list, never null. The
            // finally block closes the cursor on every path.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotInfo emotInfo = parseCursor(cursor);
                    if (emotInfo != null) {
                        retList.add(emotInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;

    }


    @Override
    public ArrayList<DBAdapter.TableColumn> getTableColumns() {
        ArrayList<DBAdapter.TableColumn> columns = new ArrayList<DBAdapter.TableColumn>();
        // Schema used to create the table. ext1 and ext2 are text, and id is an autoincrement
        // primary key, which is the key that delete and update match on.
        columns.add(new DBAdapter.TableColumn(ID, "integer primary key autoincrement"));
        columns.add(new DBAdapter.TableColumn(PACK_ID, "integer"));
        columns.add(new DBAdapter.TableColumn(NAME, "text"));
        columns.add(new DBAdapter.TableColumn(ORDER, "integer"));
        columns.add(new DBAdapter.TableColumn(STICKER_URL, "text"));
        columns.add(new DBAdapter.TableColumn(STYLE, "integer"));
        columns.add(new DBAdapter.TableColumn(ROW, "integer"));
        columns.add(new DBAdapter.TableColumn(STICKER_STR, "text"));
        columns.add(new DBAdapter.TableColumn(UPDATED_TIME, "integer"));
        columns.add(new DBAdapter.TableColumn(EXT1, "text"));
        columns.add(new DBAdapter.TableColumn(EXT2, "text"));
        return columns;
    }

    @Override
    public String getTableName() {
        return "zyeditoremot";
    }


    @Override
    protected AbsDBAdapter getDatabase() {
        return DBAdapter.getInstance();
    }

    /**
     * Returns the adapter's delete result, or -1 if anything throws, including for a null item.
     */
    @Override
    public long delete(EmotInfo item) {
        try {
            return getDatabase().delete(getTableName(), ID + "=?", new String[]{String.valueOf(item.id)});
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * Writes every mapped column of the row whose id equals item.id. Returns 0 for a null item or
     * on failure, otherwise whatever the adapter's update returns.
     */
    @Override
    public long update(EmotInfo item) {
        long retId = 0;
        if (item == null) return 0;
        try {
            ContentValues v = toContentValues(item);
            retId = getDatabase().update(getTableName(), v, ID + "=?", new String[]{String.valueOf(item.id)});
 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retId;
    }
}
