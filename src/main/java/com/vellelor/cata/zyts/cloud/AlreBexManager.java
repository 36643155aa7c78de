/*
 * A lazily created singleton that wraps AlreBexDb queries on the cloud book table. It runs LIKE
 * searches over author, name and pinyin, lists and pages rows, and counts or probes rows whose
 * status is not 1. It also takes away the books whose ids appear in DBAdapter's booklist table.
 * refresh drops a cloud.db that lacks the table, clears stale deleted books and rebuilds
 * searchQuery with newest-first ordering, so a search made before the first refresh comes back
 * unordered. The list builders here return null rather than an empty list. Each cursor they open
 * is closed through Util.close, except the one getBooksCursor hands to its caller.
 */
package com.vellelor.cata.zyts.cloud;

import android.database.Cursor;

import com.vellelor.cata.zyts.cache.CacheManager;
import com.vellelor.cata.zyts.alrebex.AlreBexDb;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.AlreBex;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlreBexManager {

    /**
     * Set by getInstance and cleared by release, so a getInstance after release builds a fresh
     * manager.
     */
    private static AlreBexManager instance;
    /**
     * A String.format template in which each %%%s%% becomes %value%, giving a contains-match. Its
     * five slots take the key four times and then one more value. It holds the unordered form
     * until refresh replaces it.
     */
    private String searchQuery = "select * from " + AlreBexDb.getTableName()
            + " where status <> 1"
            + " and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))";

    private AlreBexManager() {
    }

    /**
     * Copies the live database file to a per-user path under the backup directory. The AlreBexDb
     * connection is closed before the copy and before cloud.db is deleted through the app context.
     */
    private void backupDatabase(File dbFile) {
        File backupFile = new File(PATH.getBackupDir()
                + AlreBexDb.getDbFilePath(AlreBexDb.getInstance().findUserId()));
        AlreBexDb.getInstance().close();

        new CacheManager().copyFile(dbFile, backupFile);
        APP.getAppContext().deleteDatabase("cloud.db");
    }

    /**
     * Double-checked locking: the class lock is taken only while instance is still null.
     */
    public static AlreBexManager getInstance() {
        if (instance == null) {
            synchronized (AlreBexManager.class) {
                if (instance == null) {
                    instance = new AlreBexManager();
                }
            }
        }
        return instance;
    }

    /**
     * When a backup exists for the account user, it is copied over dbFile. If that copy succeeds
     * but the restored database has no cloud table, the database and the backup are both deleted,
     * so a later restore finds no backup.
     */
    private void restoreDatabase(File dbFile) {
        File backupFile = new File(PATH.getBackupDir()
                + AlreBexDb.getDbFilePath(Account.getInstance().getUserName()));
        if (backupFile.exists() == false) {
            return;
        }

        if (new CacheManager().copyFile(backupFile, dbFile) == true
                && AlreBexDb.getInstance().tableExists(AlreBexDb.getTableName()) == false) {
            AlreBexDb.getInstance().close();
            APP.getAppContext().deleteDatabase("cloud.db");

            backupFile.delete();
        }
    }

    public void refresh() {
        File dbFile = new File(PATH.getDataBaseDir() + "cloud.db");
        // A cloud.db file that exists without the table is closed and deleted before the stale-row
        // cleanup runs. An absent file is left alone.
        if (dbFile.exists() == true
                && AlreBexDb.getInstance().tableExists(AlreBexDb.getTableName()) == false) {
            AlreBexDb.getInstance().close();
            APP.getAppContext().deleteDatabase("cloud.db");
        }
        AlreBexDb.getInstance().clearStaleDeletedBooks();
        // Only the ordering is added; the five format slots stay the same, so searchBooks needs no
        // change.
        searchQuery = "select * from " + AlreBexDb.getTableName()
                + " where status <> 1"
                + " and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))"
                + " order by updatetime desc";
    }

    public void saveBooks(List<AlreBex> books) {
        AlreBexDb.getInstance().saveBooks(books);
    }

    /**
     * 搜索
     */
    public List<AlreBex> searchBooks(String key) {
        // A null or empty key returns null without touching the database.
        if (key == null || "".equals(key)) {
            return null;
        }
        Cursor cursor = null;

        try {
            // Double single quotes so the key stays inside the SQL string literals
            String escapedKey = key.replace("'", "''");
            // The fifth slot takes only the first character, which pinyin must contain while
            // pinyinall contains the whole key. For example, key "ab" adds the test pinyinall like
            // '%ab%' and pinyin like '%a%'.
            String escapedFirst = String.valueOf(key.charAt(0)).replace("'", "''");
            String sql = String.format(searchQuery, escapedKey, escapedKey, escapedKey, escapedKey, escapedFirst);
            cursor = AlreBexDb.getInstance().execRawQuery(sql);
            List<AlreBex> books = AlreBexDb.cursorToBookList(cursor);
            // An empty result and an exception both fall through to the null below.
            if (books != null && books.size() > 0) {
                return books;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    public List<AlreBex> queryBooks(boolean isAsset) {
        // isAsset selects the rows through queryBooksByAssetFlag. The rows are read by absolute
        // position 0..count-1 into a list sized to the count. A null or empty cursor leaves books
        // null.
        List<AlreBex> books = null;
        Cursor cursor = AlreBexDb.getInstance().queryBooksByAssetFlag(isAsset);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }

        if (count > 0) {
            books = new ArrayList<AlreBex>(cursor.getCount());
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                books.add(AlreBexDb.cursorToBook(cursor));
            }
        }

        Util.close(cursor);
        return books;
    }

    /**
     * Cloud books not on the shelf. The probe books carry only mBookId, so removal depends on
     * AlreBex's equals. An empty booklist returns the whole cloud list, and no cloud books
     * returns null.
     */
    public List<AlreBex> getUnshelvedBooks() {
        Cursor cursor = null;
        List<AlreBex> unshelvedBooks = null;
        try {
            // The full cloud list is loaded before booklist is queried. So if that query throws,
            // for example when booklist is missing, the list comes back unfiltered.
            unshelvedBooks = getInstance().loadBookList();
            cursor = DBAdapter.getInstance().execRawQuery("select bookid from booklist");
            if (cursor != null && cursor.getCount() > 0) {
                List<AlreBex> shelvedBooks = new ArrayList<AlreBex>();
                while (cursor.moveToNext()) {
                    AlreBex book = new AlreBex();
                    book.mBookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                    shelvedBooks.add(book);
                }

                if (unshelvedBooks != null)
                    unshelvedBooks.removeAll(shelvedBooks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return unshelvedBooks;
    }

    public List<AlreBex> getBooks() {
        return AlreBexDb.getInstance().getBooksByPinyin();
    }

    public Cursor getBooksCursor() {
        return AlreBexDb.getInstance().queryBooksByUpdateTime();
    }

    public List<AlreBex> getBooksPage(int offset, int pageSize) {
        return AlreBexDb.getInstance().getBooksPage(offset, pageSize);
    }

    /**
     * Returns null when the cursor is null or empty. Otherwise it returns one AlreBex per row, in
     * the updatetime order of queryBooksByUpdateTime.
     */
    public List<AlreBex> loadBookList() {
        List<AlreBex> books = null;
        Cursor cursor = AlreBexDb.getInstance().queryBooksByUpdateTime();
        if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
            Date updateDate = new Date();
            books = new ArrayList<AlreBex>(cursor.getCount());
            while (cursor.moveToNext()) {
                AlreBex book = AlreBexDb.cursorToBook(cursor);
                updateDate.setTime(book.mUpdateTime);
                books.add(book);
            }
        }
        Util.close(cursor);
        return books;
    }

    /**
     * Whether a book with this id is on the cloud shelf; rows with status 1 are excluded, as in
     * search. Returns false on error.
     */
    public boolean hasBook(String bookId) {
        Cursor cursor = null;
        try {
            // bookId is a bound argument, so unlike searchBooks it needs no quote escaping.
            String sql = "select count(*) from " + AlreBexDb.getTableName() + " where status <> 1 and bookid = ?";
            cursor = AlreBexDb.getInstance().rawQuery(sql, new String[]{bookId});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return false;
    }

    /**
     * Closes the database connection and drops the singleton. Code still holding the old reference
     * keeps using that instance.
     */
    public void release() {
        AlreBexDb.getInstance().close();
        instance = null;
    }

    public int countBooks() {
        Cursor cursor = null;
        try {
            // Counts the same status <> 1 rows that search and hasBook see. It returns 0 on an
            // empty cursor or an error.
            String sql = "select count(*) from " + AlreBexDb.getTableName() + " where status <> 1";
            cursor = AlreBexDb.getInstance().execRawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }

        return 0;
    }
}
