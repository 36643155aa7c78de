package com.torbedor.iReader.plugin;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.Callback;
import android.os.Bundle;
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

    /**
     * Opens the ad wall of position; callback gets the ad module's reply.
     */
    public static void startAdWall(String position, Bundle bundle, Callback callback) {
        AdUtil.startAdWall(position, bundle, callback);
    }
}
