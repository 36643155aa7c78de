package com.torbedor.iReader.idea.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper for a database of its own file; the name may be a full path (a database kept on
 * external storage) or a plain name under the app's database folder.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Opens (creating or upgrading as needed) the database for reading and writing. */
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }
}
