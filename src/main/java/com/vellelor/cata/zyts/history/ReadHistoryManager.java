/*
 * Keeps each user's reading history in its own SQLite database, one row per pair of user name and
 * book key, where bookKey picks the store id or the local path. Every write goes through
 * addHistory, which relies on that pair being the primary key so an insert replaces the older row;
 * updateHistory only rewrites a row that already exists. Every read goes through query, which
 * sorts by updatetime descending and copies columns by their position in COLUMNS. Writes and most
 * reads use the cached user name, with "" when none is cached, while queryByUser and queryLatest
 * take the name as an argument.
 */
package com.vellelor.cata.zyts.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.UserNameCache;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history of each user on this device: one entry per book (a store book by its id,
 * a local book by its path), newest first. Adding an entry for a book replaces the older one.
 */
public class ReadHistoryManager {
    static final String DB_NAME = "readhistory.db";
    static final String TABLE = "readhistory";
    /**
     * query reads the cursor by index in this order: 2 is bookid and so on up to 11, which is
     * updatetime. Reordering or inserting names here shifts every getter in query.
     */
    private static final String COLUMNS = "username,bookkey,bookid,bookname,bookpath,type,chapindex,"
            + "chaptername,readposition,tts,kocvalue,updatetime";

    private static volatile ReadHistoryManager sInstance;

    private final SQLiteOpenHelper helper;

    private ReadHistoryManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on (username, bookkey) is what lets CONFLICT_REPLACE in
                // addHistory swap out a book's older entry instead of adding a second one.
                db.execSQL("create table if not exists " + TABLE + " (username text not null, bookkey text not null,"
                        + " bookid text, bookname text, bookpath text, type integer, chapindex integer,"
                        + " chaptername text, readposition text, tts text, kocvalue text, updatetime integer,"
                        + " primary key (username, bookkey))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static ReadHistoryManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadHistoryManager.class) {
                if (sInstance == null) {
                    // Double-checked locking on the volatile field builds the instance, and so the
                    // database helper, only once.
                    sInstance = new ReadHistoryManager(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    private static String currentUser() {
        String user = UserNameCache.getCachedUserName();
        // Mapping null to "" keeps the selection arguments non-null, which Android's binding
        // rejects. It also files the history of no signed-in user under the empty name.
        return user == null ? "" : user;
    }

    /** A store book is kept by its id, a local one (id empty or 0) by its path. */
    private static String bookKey(ReadHistoryModel model) {
        // For example, bookId "1234" gives the key "1234". bookId "0" with path "books/a.txt"
        // gives the key "books/a.txt".
        if (!TextUtils.isEmpty(model.bookId) && !"0".equals(model.bookId)) {
            return model.bookId;
        }
        // With neither a usable id nor a path the key is "", which addHistory refuses to store.
        return model.bookPath == null ? "" : model.bookPath;
    }

    /** Records model as the current user's latest reading of its book. */
    public synchronized void addHistory(ReadHistoryModel model) {
        if (model == null || TextUtils.isEmpty(bookKey(model))) {
            return;
        }
        // A model without a time gets the current time, so it sorts first. The caller's model
        // object is changed as well.
        if (model.updateTime <= 0) {
            model.updateTime = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("username", currentUser());
        values.put("bookkey", bookKey(model));
        values.put("bookid", model.bookId);
        values.put("bookname", model.bookName);
        values.put("bookpath", model.bookPath);
        values.put("type", model.type);
        values.put("chapindex", model.chapIndex);
        values.put("chaptername", model.chapterName);
        values.put("readposition", model.readposition);
        values.put("tts", model.isLastReadStatusTTS);
        values.put("kocvalue", model.kocValue);
        values.put("updatetime", model.updateTime);
        // CONFLICT_REPLACE deletes the row with the same user and key and inserts this one, so the
        // book keeps one entry carrying the newest time.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveHistory(ReadHistoryModel model) {
        addHistory(model);
    }

    /** Records model only when its book is already in the current user's history. */
    public synchronized void updateHistory(ReadHistoryModel model) {
        if (model == null) {
            return;
        }
        // A model with no id and no path gives the key "", which matches nothing because
        // addHistory never writes an empty key.
        Cursor cursor = helper.getReadableDatabase().rawQuery("select 1 from " + TABLE
                + " where username = ? and bookkey = ?", new String[]{currentUser(), bookKey(model)});
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (exists) {
            // Stamping the current time moves the entry to the front. addHistory then overwrites
            // the existing row.
            model.updateTime = System.currentTimeMillis();
            addHistory(model);
        }
    }

    /** Removes these entries from the current user's history. */
    public synchronized void delete(List<ReadHistoryModel> models) {
        if (models == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ReadHistoryModel model : models) {
            if (model != null) {
                // Each model is keyed the same way as in addHistory, so a local book is deleted by
                // its path.
                db.delete(TABLE, "username = ? and bookkey = ?", new String[]{currentUser(), bookKey(model)});
            }
        }
    }

    /** All of userName's entries, newest first. */
    public List<ReadHistoryModel> queryByUser(String userName) {
        return query("username = ?", new String[]{userName == null ? "" : userName}, null);
    }

    /** userName's count newest entries. */
    public List<ReadHistoryModel> queryLatest(String userName, int count) {
        // count goes into the SQL LIMIT clause. 0 returns nothing, and in SQLite a negative limit
        // returns every row.
        return query("username = ?", new String[]{userName == null ? "" : userName}, String.valueOf(count));
    }

    public List<ReadHistoryModel> getRecentBooks(String userName, int count) {
        return queryLatest(userName, count);
    }

    /** The current user's entry of the store book bookId, or null. */
    public ReadHistoryModel queryByBookId(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // The limit of 1 together with newest-first ordering returns the latest matching row.
        List<ReadHistoryModel> list = query("username = ? and bookid = ?", new String[]{currentUser(), bookId}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public ReadHistoryModel findByBookId(String bookId) {
        return queryByBookId(bookId);
    }

    public ReadHistoryModel getHistory(String bookId) {
        return queryByBookId(bookId);
    }

    /** The ids of the current user's store books, newest first. */
    public List<String> queryRecentBookIds() {
        List<String> ids = new ArrayList<>();
        // These are the same tests bookKey applies, so books keyed by their path are left out.
        for (ReadHistoryModel model : query("username = ? and bookid is not null and bookid != '' and bookid != '0'",
                new String[]{currentUser()}, null)) {
            ids.add(model.bookId);
        }
        return ids;
    }

    public List<String> getBookIdList() {
        return queryRecentBookIds();
    }

    private synchronized List<ReadHistoryModel> query(String where, String[] args, String limit) {
        List<ReadHistoryModel> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS.split(","), where, args,
                null, null, "updatetime desc", limit);
        try {
            while (cursor.moveToNext()) {
                ReadHistoryModel model = new ReadHistoryModel();
                // Columns 0 and 1, username and bookkey, are read but not copied into the model.
                model.bookId = cursor.getString(2);
                model.bookName = cursor.getString(3);
                model.bookPath = cursor.getString(4);
                model.type = cursor.getInt(5);
                model.chapIndex = cursor.getInt(6);
                model.chapterName = cursor.getString(7);
                model.readposition = cursor.getString(8);
                model.isLastReadStatusTTS = cursor.getString(9);
                model.kocValue = cursor.getString(10);
                model.updateTime = cursor.getLong(11);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
