/*
 * Keeps one row per book id in the free_book table of free_book.db through a single, lazily
 * created helper. insert adds or replaces the row for a book id, update rewrites only a row that
 * already exists, and query reads a row back into a FreeBookDbBean. All three use the same five
 * columns, so a new column has to be added to values, onCreate and query together.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;

/**
 * The table of books' free states (free_book.db), one row per book id.
 */
public class FreeBookDao extends SQLiteOpenHelper {
    private static final String TABLE = "free_book";
    private static FreeBookDao instance;

    private FreeBookDao() {
        super(APP.getAppContext(), "free_book.db", null, 1);
    }

    /**
     * Because the method is synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized FreeBookDao getInstance() {
        if (instance == null) {
            instance = new FreeBookDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (bookId INTEGER PRIMARY KEY, isFreeBook INTEGER, isAsset INTEGER,"
                + " isTimeFree INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(FreeBookDbBean bean) {
        ContentValues values = new ContentValues();
        values.put("bookId", bean.bookId);
        values.put("isFreeBook", bean.isFreeBook);
        values.put("isAsset", bean.isAsset);
        values.put("isTimeFree", bean.isTimeFree);
        values.put("time", bean.time);
        return values;
    }

    public void insert(FreeBookDbBean bean) {
        // With CONFLICT_REPLACE, a row whose bookId primary key already exists is replaced, so a
        // second insert for the same book overwrites the first instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(FreeBookDbBean bean) {
        // Only an existing row is touched; for an unknown bookId nothing changes, unlike insert.
        getWritableDatabase().update(TABLE, values(bean), "bookId = ?", new String[]{String.valueOf(bean.bookId)});
    }

    /** The stored row of bookId, or null. */
    public FreeBookDbBean query(int bookId) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "bookId = ?", new String[]{String.valueOf(bookId)},
                null, null, null);
        try {
            // When no row matches the id, the method returns null, and the finally block still
            // closes the cursor on that early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            FreeBookDbBean bean = new FreeBookDbBean();
            bean.bookId = cursor.getInt(cursor.getColumnIndexOrThrow("bookId"));
            bean.isFreeBook = cursor.getInt(cursor.getColumnIndexOrThrow("isFreeBook"));
            bean.isAsset = cursor.getInt(cursor.getColumnIndexOrThrow("isAsset"));
            bean.isTimeFree = cursor.getInt(cursor.getColumnIndexOrThrow("isTimeFree"));
            bean.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            return bean;
        } finally {
            cursor.close();
        }
    }
}
