/*
 * Keeps one shared SQLite helper for the main "iReader.db" database at schema version 17. A fresh
 * install creates every table and trigger, adds the extra booklist columns, and then copies books
 * over from an older "iReader" database file if one exists, mapping its old type codes to new
 * ones. An upgrade drops the triggers first and then runs each schema step whose threshold is
 * above the old version, in ascending order. The booklist ALTER helpers must each run once per
 * database, either from onCreate or from a single upgrade step.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellelor.cata.zyts.bookTrack.BookTrack;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.vellelor.cata.zyts.idea.CloudAnnotationManager;
import com.vellelor.cata.zyts.idea.IdeaTableSetup;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.logic.DownloadTaskDao;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

public class BookDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built helper.
     */
    private static volatile BookDatabaseHelper instance;

    private BookDatabaseHelper() {

        // Uses the application context and no cursor factory. The version passed here must stay in
        // step with the literal 17 checked in onUpgrade, or no upgrade step will run.
        super(IreaderApplication.getInstance(), "iReader.db", null, 17);
    }

    public static BookDatabaseHelper getInstance() {

        // The first null check skips the lock once the helper exists; the second check, inside the
        // lock, stops two racing threads from each building one.
        if (instance == null) {
            synchronized (BookDatabaseHelper.class) {
                if (instance == null) {
                    instance = new BookDatabaseHelper();
                }
            }
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install creates every table, then the triggers, then adds the same columns the
        // upgrade path adds, so new and upgraded databases end up with the same booklist columns.
        // It then imports any old-format books.
        db.execSQL(DBAdapter.getSQLCreateBookList());
        db.execSQL(DBAdapter.getSQLCreateMarkList());
        db.execSQL(DBAdapter.getSQLCreateHighLightList());
        db.execSQL(DBAdapter.getSQLCreateDownloadList());
        db.execSQL(DBAdapter.getSQLCreateHistoryList());
        db.execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        db.execSQL(DBAdapter.getInstance().getSQLCreateTxtUploadTable());
        db.execSQL(IdeaTableSetup.getInstance().getCreateTableSql());
        db.execSQL(CloudAnnotationManager.getInstance().getCreateTableSql());
        db.execSQL(ChannelDatabase.getInstance().getCreateTableSql());
        db.execSQL(DownloadTaskDao.getInstance().getCreateTableSql());
        db.execSQL(DBAdapter.getSQLCreateRecordList());
        db.execSQL(BookTrack.getCreateTableSql());
        // Triggers are created only after every table statement above has run.
        BookTriggers.getInstance().createTriggers(db);
        // SQLite rejects ADD COLUMN for a column that already exists, so the booklist statement
        // from DBAdapter must not already define these columns.
        addBookChapterColumns(db);
        addHasReadColumn(db);
        addChapShowFirstCoinColumn(db);
        addKocValueColumn(db);
        // Runs last because insertBookItem writes curChapName and tatalChapCount, which exist only
        // after addBookChapterColumns has run.
        importOldBooks(db);// 导入老版本书籍

    }

    /**
     * Left empty so that a downgrade keeps the existing schema and data instead of taking the
     * default SQLiteOpenHelper path, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade starts by dropping the triggers, before any column or table changes.
        BookTriggers.getInstance().dropTriggers(db);
        // Each step is gated by the version that brought it, so the steps add up. For example,
        // oldVersion 12 skips the chapter and hasRead columns, then adds hasChapShowFirstCoin, the
        // highlight table, the record table, the BookTrack table and kocValue, in that order.
        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 11) {
            addBookChapterColumns(db);
        }
        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 12) {
            addHasReadColumn(db);
        }
        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 13) {
            addChapShowFirstCoinColumn(db);
        }
        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 14) {
            db.execSQL(DBAdapter.getSQLCreateHighLightList());
        }
        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 15) {
            db.execSQL(DBAdapter.getSQLCreateRecordList());
        }

        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 16) {
            db.execSQL(BookTrack.getCreateTableSql());
        }

        if (newVersion > oldVersion && newVersion == 17 && oldVersion < 17) {
            addKocValueColumn(db);
        }

    }

    /**
     * 旧版本导入书籍
     *
     * @param db SQLiteDatabase
     */
    private synchronized void importOldBooks(SQLiteDatabase db) {

        // The old database is a file named "iReader" in the database directory. If it is missing,
        // there is nothing to import and the new database stays empty.
        String oldDB = PATH.getDataBaseDir() + "iReader";
        if (!FILE.isExist(oldDB)) {
            return;
        }

        Cursor cursor = null;
        SQLiteDatabase oldReadableDb = null;
        try {
            // 以只读方式打开旧数据库
            oldReadableDb = SQLiteDatabase.openDatabase(oldDB, null, SQLiteDatabase.OPEN_READONLY);
            // ---------------------------书架数据库---------------------------
            cursor = oldReadableDb.query("booklist", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                BookItem item = new BookItem();
                // Columns are looked up by name. If a column is missing, getColumnIndex returns
                // -1, the read throws, and the catch below ends the import; rows already inserted
                // stay.
                item.mName = cursor.getString(cursor.getColumnIndex("name"));
                item.mFile = cursor.getString(cursor.getColumnIndex("path"));
                item.mCharset = cursor.getString(cursor.getColumnIndex("charset"));
                item.mCoverPath = cursor.getString(cursor.getColumnIndex("cover"));
                item.mReadPosition = cursor.getString(cursor.getColumnIndex("last_page"));
                item.mReadTime = cursor.getLong(cursor.getColumnIndex("last_date"));
                // long_data3 有非 0 值的记录不导入
                if (cursor.getColumnIndex("long_data3") != -1) {
                    boolean isNull = cursor.isNull(cursor.getColumnIndex("long_data3"));
                    int category = cursor.getInt(cursor.getColumnIndex("long_data3"));
                    if (!isNull && category != 0) {
                        continue;
                    }
                }
                // 验证路径
                resolveBookPath(item);
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // Old codes map to new ones: 1→3 with the read position cleared, 2→1, 4→2, 10→5,
                // 12→8, and 14→9 and 15→10, which both take their summary from last_page_title. A
                // row with any other code is read but never inserted.
                switch (type) {
                    case 1:
                        item.mType = 3;
                        item.mReadPosition = "";
                        insertBookItem(db, item);
                        break;
                    case 2:
                        item.mType = 1;
                        insertBookItem(db, item);
                        break;
                    case 4:
                        item.mType = 2;
                        insertBookItem(db, item);
                        break;
                    case 10:
                        item.mType = 5;
                        insertBookItem(db, item);
                        break;
                    case 12:
                        item.mType = 8;
                        insertBookItem(db, item);
                        break;
                    case 14:
                        item.mType = 9;
                        item.mReadSumary = cursor.getString(cursor.getColumnIndex("last_page_title"));
                        insertBookItem(db, item);
                        break;
                    case 15:
                        item.mType = 10;
                        item.mReadSumary = cursor.getString(cursor.getColumnIndex("last_page_title"));
                        insertBookItem(db, item);
                        break;
                }

            }

        } catch (Exception e) {
            // Any failure stops the loop; rows inserted before it are not rolled back here.
            e.printStackTrace();
        } finally {
            // Both the cursor and the old database are closed whether the import finished or
            // failed.
            Util.close(cursor);
            if (oldReadableDb != null) {
                oldReadableDb.close();
            }
        }
    }


    /**
     * 自动修复路径
     *
     * @param item BookItem
     */
    private synchronized void resolveBookPath(BookItem item) {

        if (item == null) {
            return;
        }
        try {
            String strFile = item.mFile;
            String mPath = StorageUtil.getStoragePath();
            // Takes the storage path up to its second slash; for example, "/storage/emulated/0"
            // gives "/storage". If there is no second slash, indexOf returns -1 and substring
            // throws, which the catch absorbs and leaves the item unchanged.
            final String configSDcardRoot = mPath.substring(0,
                    mPath.indexOf("/", 1));
            if (configSDcardRoot != null && !configSDcardRoot.equals("")) {
                // Prepends the root to the stored path; for example, "/storage" +
                // "/emulated/0/a.txt" gives "/storage/emulated/0/a.txt".
                strFile = configSDcardRoot + strFile;
            }
            File file = new File(strFile);
            // The item's path is replaced only when the prefixed file exists; otherwise the old
            // stored path is kept.
            if (file != null && file.exists()) {
                item.mFile = strFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private synchronized void insertBookItem(SQLiteDatabase db, BookItem book) {

        // Copies BookItem fields one by one into booklist columns. Fields the import never set go
        // in with whatever defaults BookItem has.
        ContentValues values = new ContentValues();
        values.put("name", book.mName);
        values.put("path", book.mFile);
        values.put("type", book.mType);

        values.put("coverpath", book.mCoverPath);
        values.put("coverusedef", book.mIsUserDefCover);
        values.put("charset", book.mCharset);
        values.put("pinyin", book.mPinYin);

        values.put("readposition", book.mReadPosition);
        values.put("readpercent", book.mReadPercent);
        values.put("readlasttime", book.mReadTime);
        values.put("readtotaltime", book.mReadPosition);
        values.put("readsummary", book.mReadSumary);

        values.put("readzoom", book.mReadZoom);
        values.put("readoffsetx", book.mReadOffsetX);
        values.put("readoffsety", book.mReadOffsetY);

        values.put("author", book.mAuthor);
        values.put("bookid", book.mBookID);
        values.put("isbn", book.mISBN);
        values.put("pubisher", book.mPublisher);
        values.put("publishdate", book.mDRMToken);

        values.put("class", book.mClass);
        values.put("tags", book.mTags);
        values.put("downstatus", book.mDownStatus);
        values.put("downtotalsize", book.mDownTotalSize);
        values.put("downurl", book.mDownUrl);

        values.put("shelfcandel", book.mIsDeleteable);
        values.put("shelfweight", book.mShelfOrderWeight);
        values.put("shelfhide", book.mShelfHide);

        values.put("newchapcount", book.mNewChapCount);
        values.put("autoorder", book.mAutoOrder);
        //章节字段
        values.put("curChapName", book.mCurChapName);
        // The key must match the column name spelled exactly as addBookChapterColumns creates it.
        values.put("tatalChapCount", book.mTotalChapCount);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
        // result is ignored, so a failed row is dropped silently.
        db.insert("booklist", null, values);
    }

    /**
     * Adds three columns, but only curChapName and tatalChapCount are written by insertBookItem;
     * curChapIndex is left null on imported rows.
     */
    private void addBookChapterColumns(SQLiteDatabase db) {
        String sql = "alter table booklist add column curChapName text";
        db.execSQL(sql);
        String sql2 = "alter table booklist add column tatalChapCount text";
        db.execSQL(sql2);
        String sql3 = "alter table booklist add column curChapIndex integer";
        db.execSQL(sql3);
    }

    private void addHasReadColumn(SQLiteDatabase db) {
        String sql = "alter table booklist add column hasRead integer";
        db.execSQL(sql);
    }

    private void addChapShowFirstCoinColumn(SQLiteDatabase db) {
        String sql = "alter table booklist add column hasChapShowFirstCoin integer";
        db.execSQL(sql);
    }

    private void addKocValueColumn(SQLiteDatabase db) {
        String sql = "alter table booklist add column kocValue text";
        db.execSQL(sql);
    }
}
