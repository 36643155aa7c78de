package com.torbedor.iReader.ui.view.bookCityWindow;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Once a day at most: the shelf's book city window (and the guides shown in its place) may show
 * only if none has been shown today (PopupHelper's day mark).
 */
public class BookCityWindowHelper {

    public static boolean canShow() {
        return PopupHelper.shouldShowToday();
    }

    /** Marks today as the day the window was shown. */
    public static void markShown() {
        SPHelperTemp.getInstance().setString(PopupHelper.SHOWED_TIME_KEY, String.valueOf(Util.getCurrDate()));
        BEvent.event("bookcity_window_show");
    }
}
