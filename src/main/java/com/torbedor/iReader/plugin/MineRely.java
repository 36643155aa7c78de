package com.torbedor.iReader.plugin;

import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.R;

/**
 * What the "mine" page and the plug-ins ask of the app: its name, the current account, analytics
 * events.
 */
public class MineRely {

    /**
     * The app's short name, as its launcher shows it.
     */
    public static String getAppSimpleName() {
        return APP.getString(R.string.app_name);
    }

    /**
     * Seconds the user has read (not listened) today, all books.
     */
    public static long getTodayReadDepth() {
        return ReadHistoryDb.getInstance().getTodayReadingTime();
    }
}
