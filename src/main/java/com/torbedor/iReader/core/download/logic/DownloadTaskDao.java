/*
 * Stores batch download tasks in the batchdownload table of the DBAdapter database, one row per
 * task. toContentValues and cursorToTask convert between a DownloadTask and a row. update and
 * delete find rows by the pair of book id and chapter id. The class is used through the single
 * INSTANCE. Database errors are caught and printed or ignored, then reported as 0 rows or as the
 * tasks read so far.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.vellelor.cata.zyts.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao extends BaseDao<DownloadTask>
{
    
    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static DownloadTaskDao INSTANCE = new DownloadTaskDao();

    public static DownloadTaskDao getInstance()
    {
        return INSTANCE;
    }

    public long deleteAll()
    {
        long eff = 0;
        try
        {
            // A null where clause removes every row. The result is the number of rows deleted, or
            // 0 on error.
            eff = getDatabase().delete(getTableName(), null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return eff;
    }

    @Override
    protected DownloadTask cursorToTask(Cursor c)
    {
        // Stays null if reading the key columns or the constructor fails. If a later read fails,
        // the task is returned with the remaining fields as the constructor set them.
        DownloadTask ret = null;
        try
        {
            int type = c.getInt(c.getColumnIndex(COLUMN_TYPE));
            int bookId = c.getInt(c.getColumnIndex(COLUMN_BOOK_ID));
            String bookName = c.getString(c.getColumnIndex(COLUMN_BOOK_NAME));
            int chapterId = c.getInt(c.getColumnIndex(COLUMN_CHAPTER_ID));
            String chapterName = c.getString(c.getColumnIndex(COLUMN_CHAPTER_NAME));
            // The constructor recomputes the token and media paths; the stored values read below
            // overwrite them.
            ret = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            // setStatus fills both the integer status and the mStatus value.
            ret.setStatus(c.getInt(c.getColumnIndex(COLUMN_STATUS)));
            ret.mProgress = c.getInt(c.getColumnIndex(COLUMN_PROGRESS));
            ret.mMediaFilePath = c.getString(c.getColumnIndex(COLUMN_MEDIA_FILE_PATH));
            ret.mMediaUrl = c.getString(c.getColumnIndex(COLUMN_MEDIA_URL));
            ret.mMediaToken = c.getString(c.getColumnIndex(COLUMN_MEDIA_TOKEN));
            ret.mTokenFilePath = c.getString(c.getColumnIndex(COLUMN_TOKEN_FILE_PATH));
            ret.mFileSize = c.getLong(c.getColumnIndex(COLUMN_FILE_SIZE));
        } catch (Exception e)
        {
            e.printStackTrace();   	
        }
        return ret;
    }

    @Override
    protected ContentValues toContentValues(DownloadTask download)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, download.type);
        values.put(COLUMN_BOOK_ID, download.mBookId);
        values.put(COLUMN_BOOK_NAME, download.mBookName);
        values.put(COLUMN_CHAPTER_ID, download.mChapterId);
        values.put(COLUMN_CHAPTER_NAME, download.mChapterName);
        // Saved through getStatus, so a task without download info is stored with status -1, which
        // updateAllStatus leaves untouched.
        values.put(COLUMN_STATUS, download.getStatus());
        values.put(COLUMN_PROGRESS, download.mProgress);
        values.put(COLUMN_MEDIA_FILE_PATH, download.mMediaFilePath);
        values.put(COLUMN_MEDIA_URL, download.mMediaUrl);
        values.put(COLUMN_MEDIA_TOKEN, download.mMediaToken);
        values.put(COLUMN_TOKEN_FILE_PATH, download.mTokenFilePath);
        values.put(COLUMN_FILE_SIZE, download.mFileSize);
        return values;
    }

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_BOOK_NAME = "bookName";
    public static final String COLUMN_CHAPTER_ID = "chapterId";
    public static final String COLUMN_CHAPTER_NAME = "chapterName";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_MEDIA_FILE_PATH = "mediaFilePath";
    public static final String COLUMN_MEDIA_URL = "mediaUrl";
    public static final String COLUMN_MEDIA_TOKEN = "mediaToken";
    public static final String COLUMN_TOKEN_FILE_PATH = "tokenFilePath";
    public static final String COLUMN_FILE_SIZE = "fileSize";

    public List<DownloadTask> getAllTasks()
    {
        Cursor cursor = null;
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        try
        {
            // Reads all rows, in no specified order.
            cursor = getDatabase().query(getTableName(), null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // A row that fails to convert adds a null entry to the list.
                    list.add(cursorToTask(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
        } finally
        {
            // The cursor is closed whether or not the read fails. On an error, the tasks added so
            // far are returned.
            Util.close(cursor);
        }

        return list;
    }

    public long updateAllStatus(int status)
    {
        // Sets every row to the given status except rows stored with -1, and returns the number of
        // rows changed.
        ContentValues values = new ContentValues();
        long eff = 0;
        values.put(COLUMN_STATUS, status);
        try
        {
            // 错误状态(-1)的记录不更新
            eff = getDatabase().update(getTableName(), values, COLUMN_STATUS + " !=?", new String[]
            { String.valueOf(-1) });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return eff;
    }

    @Override
    protected AbsDBAdapter getDatabase()
    {
        // All queries go to the DBAdapter singleton.
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName()
    {
        return "batchdownload";
    }

   @Override
   public ArrayList<DBAdapter.ColumnDef> getColumns()
   {
       ArrayList<DBAdapter.ColumnDef> ret = new ArrayList<DBAdapter.ColumnDef>();
       // Every column besides _ID is declared text. SQLite stores numbers in such columns as text,
       // and the cursor's getInt and getLong convert them back, so the string where-args in update
       // and delete still match.
       ret.add(new DBAdapter.ColumnDef(BaseColumns._ID, "integer primary key autoincrement"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_TYPE, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_BOOK_ID, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_BOOK_NAME, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_ID, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_NAME, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_STATUS, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_PROGRESS, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_FILE_PATH, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_URL, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_TOKEN, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_TOKEN_FILE_PATH, "text"));
       ret.add(new DBAdapter.ColumnDef(COLUMN_FILE_SIZE, "text"));
       return ret;
   }

    @Override
    public long delete(DownloadTask obj)
    {
        long eff = 0;
        try
        {
            // Removes every row with this book and chapter pair, so duplicate rows are deleted
            // together.
            eff = getDatabase().delete(getTableName(), COLUMN_BOOK_ID + "=? AND " + COLUMN_CHAPTER_ID + "=?", new String[]
            { String.valueOf(obj.mBookId), String.valueOf(obj.mChapterId) });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return eff;
    }

    @Override
    public long update(DownloadTask obj)
    {
        // A null task gives 0, and so does a task with no matching row, since no row is inserted
        // here.
        if (obj == null)
        {
            return 0;
        }
        long effRow = 0;
        try
        {
            ContentValues values = toContentValues(obj);
            // Rewrites all columns of every row that matches both the book id and the chapter id.
            effRow = getDatabase().update(getTableName(), values, COLUMN_BOOK_ID + "=? AND " + COLUMN_CHAPTER_ID + "=?", new String[]
            { String.valueOf(obj.mBookId), String.valueOf(obj.mChapterId) });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return effRow;
    }
}
