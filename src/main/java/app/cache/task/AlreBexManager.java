/*
 * Manages the per-user cloud bookshelf SQLite data through the CloudDatabase singleton:
 * openDatabase restores or rebuilds the file from a backup and ensures the schema, and the query
 * methods turn cursors into AlreBex lists. searchBooks uses the date-ordered query only after
 * openDatabase has rewritten searchSql. getBooksExcludingLocal removes books whose ids appear in
 * the local booklist table from the cloud list.
 */
package app.cache.task;

import android.database.Cursor;

import clouddb.CloudDatabase;

import fileutil.FileCopier;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.AlreBex;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云书架数据管理。
 */
public class AlreBexManager {
    /**
     * Shared instance created by getInstance; close sets it back to null.
     */
    public static AlreBexManager instance;

    /**
     * Five %s slots: the first four get the whole escaped keyword for author, name, pinyin and
     * pinyinall, and the fifth gets its first character; %% gives a literal % for LIKE. Rows with
     * status 1 are left out.
     */
    public String searchSql = "select * from " + CloudDatabase.getTableName()
            + " where status <> 1 and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))";

    /**
     * Double-checked creation. close nulls instance, so the next call builds a new manager.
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

    // ==================== 备份与恢复 ====================

    private void backupDatabase(File dbFile) {
        // Closes the database before copying the file into the backup directory under the database
        // user's backup name, then deletes the live cloud.db.
        String filename = CloudDatabase.getBackupFileName(CloudDatabase.getInstance().getUserName());
        File backup = new File(PATH.getBackupDir() + filename);
        CloudDatabase.getInstance().close();
        new FileCopier().copy(dbFile, backup);
        APP.getAppContext().deleteDatabase("cloud" + ".db");
    }

    /**
     * Copies the account user's backup over dbFile; when the restored file lacks the book table,
     * both the database and the backup are deleted, and openDatabase's ensureSchema builds a new
     * one.
     */
    private void restoreDatabase(File dbFile) {
        String filename = CloudDatabase.getBackupFileName(Account.getInstance().getUserName());
        File backupFile = new File(PATH.getBackupDir() + filename);
        if (backupFile.exists()) {//有备份
            if (new FileCopier().copy(backupFile, dbFile)) {//恢复成功
                if (!CloudDatabase.getInstance().hasTable(CloudDatabase.getTableName())) {
                    CloudDatabase.getInstance().close();
                    APP.getAppContext().deleteDatabase("cloud" + ".db");
                    backupFile.delete();
                }
            }
        }
    }

    // ==================== 数据库操作（委托给 CloudDatabase） ====================

    public void openDatabase() {
        // A missing file is restored from backup; a file without the book table is backed up,
        // deleted and restored; a file that has the table is kept. ensureSchema runs in every
        // case.
        String dbName = "cloud.db";
        File dbFile = new File(PATH.getDataBaseDir() + dbName);
        if (!dbFile.exists()) {
            restoreDatabase(dbFile);
        } else if (!CloudDatabase.getInstance().hasTable(CloudDatabase.getTableName())) {
            backupDatabase(dbFile);
            restoreDatabase(dbFile);
        }
        CloudDatabase.getInstance().ensureSchema();

        searchSql = "select * from " + CloudDatabase.getTableName()
                + " where status <> 1 and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%')) order by updatetime desc";
    }

    public void close() {
        CloudDatabase.getInstance().close();
        instance = null;
    }

    public List<AlreBex> getAllBooks() {
        return CloudDatabase.getInstance().queryAllBooks();
    }

    public List<AlreBex> getBooksPage(int startIndex, int pageSize) {
        return CloudDatabase.getInstance().queryBooksPage(startIndex, pageSize);
    }

    public Cursor queryAllBooksCursor() {
        return CloudDatabase.getInstance().queryAllCursor();
    }

    /**
     * Returns all rows in cursor order, or null when the cursor is null or empty; the cursor is
     * closed in both cases.
     */
    public List<AlreBex> getRecentBooks() {
        Cursor cursor = CloudDatabase.getInstance().queryAllCursor();
        List<AlreBex> books = null;
        if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
            Date date = new Date();
            books = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                AlreBex book = CloudDatabase.parseBook(cursor);
                date.setTime(book.mUpdateTime);
                books.add(book);
            }
        }
        Util.close(cursor);
        return books;
    }

    public void saveBooks(List<AlreBex> books) {
        CloudDatabase.getInstance().insertBooks(books);
    }

    public boolean hasBook(String fileName) {
        return CloudDatabase.getInstance().containsBook(fileName);
    }

    /**
     * Counts rows whose status is not 1; returns 0 when the query fails or returns no row.
     */
    public int countActiveBooks() {
        Cursor cursor = null;
        int result = 0;
        try {
            String sql = "select count(*) from " + CloudDatabase.getTableName() + " where status <> 1";
            cursor = CloudDatabase.getInstance().execRawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return result;
    }

    /**
     * 云书架中不在本地书架上的书籍
     */
    public List<AlreBex> getBooksExcludingLocal() {
        Cursor cursor = null;
        List<AlreBex> result = null;
        try {
            // Removal relies on AlreBex equality, and the placeholders built below carry only
            // mBookId. The result is null when the cloud list is empty, and unchanged when
            // booklist has no rows.
            result = AlreBexManager.getInstance().getRecentBooks();
            String sql = "select bookid from booklist";
            cursor = DBAdapter.getInstance().execRawQuery(sql);

            if (cursor != null && cursor.getCount() > 0) {
                List<AlreBex> localBooks = new ArrayList<>();

                while (cursor.moveToNext()) {
                    AlreBex book = new AlreBex();
                    int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                    book.mBookId = bookId;
                    localBooks.add(book);
                }

                if (result != null) {
                    result.removeAll(localBooks);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return result;
    }

    /**
     * Returns null for a null or empty keyword, when nothing matches, or on an error.
     */
    public List<AlreBex> searchBooks(String keyword) {
        if (keyword == null || "".equals(keyword))
            return null;

        Cursor cursor = null;
        try {
            // 单引号转义，避免关键字破坏 SQL
            String escaped = keyword.replace("'", "''");
            // Only the first character fills the fifth slot, so the pinyinall branch needs the
            // whole keyword in pinyinall and its first letter in pinyin: "wx" matches pinyinall
            // like '%wx%' with pinyin like '%w%'.
            String first = String.valueOf(keyword.charAt(0)).replace("'", "''");
            String sql = String.format(searchSql, escaped, escaped, escaped, escaped, first);
            cursor = CloudDatabase.getInstance().execRawQuery(sql);
            List<AlreBex> books = CloudDatabase.parseBooks(cursor);
            if (books != null && books.size() > 0) {
                return books;
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    /**
     * Reads rows by position from 0 to count - 1 and returns null when there are none; the cursor
     * is closed afterwards.
     */
    public List<AlreBex> getBookList(boolean bookStatus) {
        Cursor cursor = CloudDatabase.getInstance().queryBooks(bookStatus);
        int count = (cursor != null) ? (cursor.getCount()) : (0);
        List<AlreBex> books = null;
        if (count > 0) {
            books = new ArrayList<>(cursor.getCount());
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                AlreBex book = CloudDatabase.parseBook(cursor);
                books.add(book);
            }
        }
        Util.close(cursor);
        return books;
    }
}
