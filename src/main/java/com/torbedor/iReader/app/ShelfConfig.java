package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.PreferenceFile;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/**
 * How the user reaches and leaves the bookshelf, kept in the "shelf_config" preferences: the
 * source of the last entry (1 shelf tab, 4 other tab, 5 book store, 6 third tab), the entry flag,
 * the open-book mode (2: books open and close with the cover animation), and the state of the
 * folder animation (2 until it has played once, then 1).
 */
public class ShelfConfig {

    private static final PreferenceFile PREFS = new PreferenceFile("shelf_config");

    public static int getEntrySource() {
        return PREFS.getInt("entry_source", 0);
    }

    public static void setEntrySource(int source) {
        PREFS.setInt("entry_source", source);
    }

    public static int getEntryFlag() {
        return PREFS.getInt("entry_flag", 0);
    }

    public static int getOpenBookMode() {
        return PREFS.getInt("open_book_mode", 2);
    }

    public static int getState() {
        return PREFS.getInt("state", 2);
    }

    public static void setState(int state) {
        PREFS.setInt("state", state);
    }

    /** The outcome of the last return from the reader to the shelf. */
    public static void setResultState(int state) {
        PREFS.setInt("result_state", state);
    }

    /** Opens the bookshelf (the main screen), handing on the launch intent's data and extras. */
    public static void startBookShelf(Activity activity, Intent launchIntent) {
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        if (launchIntent != null) {
            intent.setData(launchIntent.getData());
            if (launchIntent.getExtras() != null) {
                intent.putExtras(launchIntent.getExtras());
            }
        }
        activity.startActivity(intent);
    }
}
