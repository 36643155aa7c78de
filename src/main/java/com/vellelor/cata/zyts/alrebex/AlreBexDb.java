/*
 * Keeps each account's cloud-shelf book list in one SQLite file, with one table per user named by
 * the prefix plus the current account's user name. A single lazily created instance opens a
 * writable database through AlreBexDbHelper as soon as it is built. close() clears that instance
 * so the next getInstance() builds and opens a new one, while open() re-runs init() on the
 * existing instance when isOpen() is false. saveBooks and replaceBook write rows with
 * insert-or-replace keyed by the unique bookid, and markBooksDeleted soft-deletes rows by setting
 * status to 1. The list queries skip status-1 rows and turn rows into books through cursorToBook,
 * which also resolves each book's file path against local files.
 */
package com.vellelor.cata.zyts.alrebex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.AlreBex;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class AlreBexDb extends AbsDBAdapter {

    /**
     * Passed to the helper as the schema version; the helper's onUpgrade body is empty, so
     * changing this value runs no migration on an existing file.
     */
    public static final int DB_VERSION = 10;
    /**
     * The helper opens this name, and getDbFilePath appends it to a directory path.
     */
    public static final String DB_FILE_NAME = "cloud.db";
    /**
     * The table name is this prefix plus the account's user name, and findUserId strips the prefix
     * back off to recover the user name.
     */
    public static final String TABLE_PREFIX = "alrebex_";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "bookid";
    /**
     * The stored column name is spelled differently from the constant. saveBooks and replaceBook
     * also spell every column out literally in their SQL, so renaming a column needs matching
     * edits there.
     */
    public static final String COLUMN_LATEST_CID = "lastestcid";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_PINYIN = "pinyin";
    public static final String COLUMN_PINYIN_ALL = "pinyinall";
    /**
     * ext_txt1 and ext_txt2 are declared as text, but this class writes them with bindLong and
     * reads them back with getInt.
     */
    public static final String COLUMN_EXT_TXT1 = "ext_txt1";
    public static final String COLUMN_EXT_TXT2 = "ext_txt2";
    public static final String COLUMN_EXT_TXT3 = "ext_txt3";
    public static final String COLUMN_EXT_TXT4 = "ext_txt4";
    public static final String COLUMN_EXT_TXT5 = "ext_txt5";

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AlreBexDb instance;

    private AlreBexDb() {
        this.init();
    }

    /**
     * Builds the create statement from the current account's table name, so it targets whichever
     * user is signed in when it runs.
     */
    public static String getSQLCreateBookList() {
        List<ColumnDef> columns = new ArrayList<ColumnDef>();
        columns.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new ColumnDef(COLUMN_BOOK_ID, "integer UNIQUE"));
        columns.add(new ColumnDef(COLUMN_NAME, "text"));
        columns.add(new ColumnDef(COLUMN_PATH, "text"));
        columns.add(new ColumnDef(COLUMN_AUTHOR, "text"));
        columns.add(new ColumnDef(COLUMN_UPDATE_TIME, "text"));
        columns.add(new ColumnDef(COLUMN_LATEST_CID, "integer"));
        columns.add(new ColumnDef(COLUMN_TYPE, "text"));
        columns.add(new ColumnDef(COLUMN_STATUS, "text"));
        columns.add(new ColumnDef(COLUMN_PINYIN, "text")); // 拼音
        columns.add(new ColumnDef(COLUMN_PINYIN_ALL, "text")); // 拼音全拼
        columns.add(new ColumnDef(COLUMN_EXT_TXT1, "text")); // 云书架格式epub 本地缓存epub
        columns.add(new ColumnDef(COLUMN_EXT_TXT2, "text")); // asset present
        columns.add(new ColumnDef(COLUMN_EXT_TXT3, "text"));
        columns.add(new ColumnDef(COLUMN_EXT_TXT4, "text"));
        columns.add(new ColumnDef(COLUMN_EXT_TXT5, "text"));

        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(getTableName());
        builder.append(" (");
        int columnCount = columns.size();
        ColumnDef column;
        // Puts a comma after every column except the last: with 16 columns, indices 0 to 14 get a
        // comma and index 15 does not.
        for (int i = 0; i < columnCount; i++) {
            column = columns.get(i);
            if (column != null) {
                builder.append(column.name);
                builder.append(" ");
                builder.append(column.type);
                if (i != columnCount - 1) {
                    builder.append(",");// 前 column.size() - 1 个字段以逗号隔开
                }
            }
        }
        builder.append(");");
        return builder.toString();
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. Columns are
     * looked up by name, so the cursor must come from a select that includes them all.
     */
    public static AlreBex cursorToBook(Cursor cursor) {
        AlreBex book = new AlreBex();
        book.mBookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        book.mAuthor = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
        book.mLastestCid = cursor.getInt(cursor.getColumnIndex(COLUMN_LATEST_CID));
        book.mResType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        book.mUpdateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));

        book.setBookName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        book.setPinYinAll(cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN_ALL)));

        book.mEpubSerial = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT1));
        book.mIsAsset = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT2));

        String filePath = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        // Example: type 1, not serial, path "/d/abc.epub" missing on disk. The flag becomes 1 and
        // the path becomes the serialized directory for the book id plus "abc.zyepub".
        if (book.mResType == 1 && !book.isEpubSerial()) {
            if (!FILE.isExist(filePath)) {
                // 标识为epub ,且path所在的本地文件不存在
                book.mEpubSerial = 1;
                filePath = PATH.getSerializedEpubBookDir(book.mBookId) + FILE.getNameNoPostfix(filePath) + ".zyepub";
            }
        }
        // This runs after the step above, so a book just marked serial is checked at once. If the
        // book directory holds "abc.epub", the flag is reset to 0 and that file's path is used
        // instead.
        if (book.isEpubSerial()) {
            // 判定下载到云书架的书是否已下载到书架
            String bookPath = PATH.getBookDir() + FILE.getNameNoPostfix(filePath) + ".epub";
            if (FILE.isExist(bookPath)) {
                book.mEpubSerial = 0; // 书籍已在书架
                filePath = bookPath;
            }
        }
        book.setFilePath(filePath);

        return book;
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows. Reading
     * starts from the cursor's current position, and the cursor is left open for the caller.
     */
    public static List<AlreBex> cursorToBookList(Cursor cursor) {
        List<AlreBex> bookList = null;
        if (cursor != null && cursor.getCount() > 0) {
            bookList = new ArrayList<AlreBex>();
            while (cursor.moveToNext()) {
                bookList.add(cursorToBook(cursor));
            }
        }

        return bookList;
    }

    /**
     * Double-checked locking: only the first caller, or the first caller after close(), creates
     * the instance.
     */
    public static AlreBexDb getInstance() {
        if (instance == null) {
            synchronized (AlreBexDb.class) {
                if (instance == null) {
                    instance = new AlreBexDb();
                }
            }
        }
        return instance;
    }

    /**
     * Computed on every call, so after an account switch each later query and write goes to the
     * new user's table.
     */
    public static String getTableName() {
        return TABLE_PREFIX + Account.getInstance().getUserName();
    }

    /**
     * Plain concatenation: bookPath must already end with a separator.
     */
    public static String getDbFilePath(String bookPath) {
        return bookPath + DB_FILE_NAME;
    }

    @Override
    public synchronized void close() {
        // Clearing the singleton first means a later getInstance() builds a fresh adapter instead
        // of handing back this one with a null database.
        instance = null;
        if (mDB != null) {
            mDB.close();
        }
        mDB = null;
    }

    @Override
    public Cursor execRawQuery(String sql) {
        try {
            return rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void init() {
        // If getWritableDatabase throws, mDB keeps its previous value; open() calls init() again
        // whenever isOpen() reports false.
        SQLiteOpenHelper helper = new AlreBexDbHelper();
        try {
            mDB = helper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    /**
     * Uses only the first table found with the prefix: "alrebex_abc" gives "abc". Returns null
     * when no table is found or on error.
     */
    public String findUserId() {
        String userId = null;
        Cursor cursor = null;
        try {
            String sql = "select name from sqlite_master where name like ?";
            cursor = rawQuery(sql, new String[]{TABLE_PREFIX + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                final int nPrefix = TABLE_PREFIX.length();
                userId = cursor.getString(cursor.getColumnIndex("name"));
                userId = userId.substring(nPrefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return userId;
    }

    /**
     * Matches on both the object type and the exact name; any matching row gives true, and a query
     * error gives false.
     */
    public boolean tableExists(String tableName) {
        String sql = "select * from sqlite_master where type=? and name=?";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, new String[]{"table", tableName});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return false;
    }

    /**
     * bookIds is a comma-separated id list placed straight into the IN clause, e.g. "12,34" gives
     * "bookid in (12,34)". Rows are kept and only flagged with status 1; the result is true when
     * at least one row changed.
     */
    public boolean markBooksDeleted(String bookIds) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, 1);
        String where = COLUMN_BOOK_ID + " in (" + bookIds + ")";
        int count = update(getTableName(), values, where, null);
        return count > 0;
    }

    /**
     * Scans every row, including soft-deleted ones. An empty table yields a NULL max, which
     * getLong reads as 0, and a failed query also returns 0.
     */
    public long getLastUpdateTime() {
        long max = 0;
        Cursor cursor = null;
        try {
            String sql = "select max(" + COLUMN_UPDATE_TIME + ") from " + getTableName();
            cursor = rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                max = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return max;
    }

    /**
     * Returns null when no live rows exist; rows come back in pinyin order.
     */
    public List<AlreBex> getBooksByPinyin() {
        List<AlreBex> bookList = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS + " <> 1"
                    + " order by " + COLUMN_PINYIN;
            cursor = rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookList = new ArrayList<AlreBex>();
                AlreBex book;
                while (cursor.moveToNext()) {
                    book = cursorToBook(cursor);
                    bookList.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return bookList;
    }

    /**
     * 取得本地服务器书籍。
     * 按最新更新时间排序。
     */
    public Cursor queryBooksByUpdateTime() {
        // The returned cursor is not closed here, so the caller owns it and must close it.
        String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS + " <> 1"
                + " order by " + COLUMN_UPDATE_TIME + " desc";
        return rawQuery(sql, null);
    }

    /**
     * The whole list is written in one transaction with one compiled statement that is reused for
     * each book. A null or empty list does nothing, and null entries are skipped.
     */
    public void saveBooks(List<AlreBex> list) {
        if (list != null && !list.isEmpty()) {
            String sql = "insert or replace into "
                    + getTableName()
                    + " (bookid,name,path,author,updatetime,lastestcid,type,status,pinyin,pinyinall,ext_txt1,ext_txt2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
            AlreBex alreBex = null;
            SQLiteStatement statement = null;
            int count;
            beginTransaction();
            try {
            statement = compileStatement(sql);
            count = list.size();
            StringBuilder bookDeleteSb = null;
            for (int i = 0; i < count; i++) {
                if ((alreBex = list.get(i)) != null) {
                    // The bind positions 1 to 12 must follow the column order written in the
                    // insert SQL above.
                    statement.bindLong(1, (long) alreBex.mBookId);
                    statement.bindString(2, StringUtil.safeString(alreBex.getBookName()));
                    statement.bindString(3, StringUtil.safeString(alreBex.getFilePath()));
                    statement.bindString(4, StringUtil.safeString(alreBex.mAuthor));
                    statement.bindLong(5, alreBex.mUpdateTime);
                    statement.bindLong(6, (long) alreBex.mLastestCid);
                    statement.bindLong(7, (long) alreBex.mResType);
                    statement.bindLong(8, (long) alreBex.mStatus);
                    statement.bindString(9, StringUtil.safeString(alreBex.getPinYin()));
                    statement.bindString(10, StringUtil.safeString(alreBex.getPinYinALL()));
                    statement.bindLong(11, (long) alreBex.mEpubSerial);
                    statement.bindLong(12, (long) alreBex.mIsAsset);
                    statement.execute();
                    // Collects related ids for deletion, e.g. books with mRelEbkId 7 and 9 give
                    // "7,9".
                    if (alreBex.mRelEbkId > 0) {
                        if (bookDeleteSb == null) {
                            bookDeleteSb = new StringBuilder();
                            bookDeleteSb.append(alreBex.mRelEbkId);
                        } else {
                            bookDeleteSb.append(",");
                            bookDeleteSb.append(alreBex.mRelEbkId);
                        }
                    }
                }
            }

            // The delete runs after every insert, so a related id that matches a book inserted in
            // this same batch removes that row as well.
            if (bookDeleteSb != null) {
                // 实际为强制删除云书架中的信息
                String where = COLUMN_BOOK_ID + " in (" + bookDeleteSb.toString() + ")";
                delete(getTableName(), where, null);
            }

            // Reached only when no exception was thrown; otherwise endTransaction rolls back both
            // the inserts and the delete.
            setTransactionSuccessful();
            } finally {
                if (statement != null) {
                    statement.close();
                }
                endTransaction();
            }
        }
    }

    /**
     * 删除需要彻底删除的云书架图书 <br/>
     * 注. 删除取得的最大更新时间 小于本次更新获得的最大更新时间
     */
    public void clearStaleDeletedBooks() {
        Cursor cursor = null;
        try {
            String table = AlreBexDb.getTableName();
            String query = "select max(" + AlreBexDb.COLUMN_UPDATE_TIME + ")" + " from " + table + " where "
                    + AlreBexDb.COLUMN_STATUS + " = 1";
            // With no deleted rows, max() returns NULL, which reads as 0; no status-1 row exists
            // then, so the delete removes nothing.
            cursor = rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Keeps only the deleted rows that carry the newest time. Example: deleted times
                // 100, 200 and 200 give a max of 200, so only the row at 100 is removed. Ties are
                // kept, and getLastUpdateTime still sees the latest deletion time.
                query = "delete from " + table + " where "
                        + AlreBexDb.COLUMN_STATUS + " = 1 and "
                        + AlreBexDb.COLUMN_UPDATE_TIME + " <> " + cursor.getLong(0);
                execSQL(query);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Deletes the row under bookId, then inserts the book keyed by book.mBookId, so the two ids
     * may differ and the row is moved. A null book leaves the table untouched.
     */
    public void replaceBook(int bookId, AlreBex book) {
        if (book == null)
            return;

        String sql = "insert or replace into "
                + getTableName()
                + " (bookid,name,path,author,updatetime,lastestcid,"
                + "type,status,pinyin,pinyinall,ext_txt1,ext_txt2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
        String deleteSql = "delete from " + getTableName() + " where " + COLUMN_BOOK_ID + "=" + bookId;

        execSQL(deleteSql);

        SQLiteStatement statement = compileStatement(sql);
        statement.bindLong(1, (long) book.mBookId);
        statement.bindString(2, StringUtil.safeString(book.getBookName()));
        statement.bindString(3, StringUtil.safeString(book.getFilePath()));
        statement.bindString(4, StringUtil.safeString(book.mAuthor));
        statement.bindLong(5, book.mUpdateTime);
        statement.bindLong(6, (long) book.mLastestCid);
        statement.bindLong(7, (long) book.mResType);
        statement.bindLong(8, (long) book.mStatus);
        statement.bindString(9, StringUtil.safeString(book.getPinYin()));
        statement.bindString(10, StringUtil.safeString(book.getPinYinALL()));
        statement.bindLong(11, (long) book.mEpubSerial);
        statement.bindLong(12, (long) book.mIsAsset);
        statement.execute();
        statement.close();
    }

    /**
     * 取得是或者不是内置asset类书籍。
     * 按最新更新时间排序。
     */
    public Cursor queryBooksByAssetFlag(boolean isAsset) {
        String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS + " <> 1" +
                " and " + COLUMN_EXT_TXT2 + " == " + (isAsset ? 1 : 0) +
                " order by " + COLUMN_UPDATE_TIME + " desc";
        return rawQuery(sql, null);
    }

    /**
     * Pages over live rows, newest update first: offset 20 with limit 10 returns rows 21 to 30.
     * Returns null when the page is empty or the query fails.
     */
    public List<AlreBex> getBooksPage(int offset, int limit) {
        List<AlreBex> bookList = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS + " <> 1"
                    + " order by " + COLUMN_UPDATE_TIME + " desc limit " + limit
                    + " offset " + offset;
            cursor = rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookList = new ArrayList<AlreBex>();

                AlreBex book;
                while (cursor.moveToNext()) {
                    book = cursorToBook(cursor);
                    bookList.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return bookList;
    }

    @Override
    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }
}
