package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.SystemBarUtil;
import com.vellelor.cata.zyts.theme.ThemeColors;

import java.util.HashMap;
import java.util.Map;

/**
 * The shelf screen's housekeeping when it comes back to the front: the status bar the reader hid
 * is put back (over the page, or as a bar of its own), and the shelf's showing is reported.
 */
public class ShelfReporter {

    public static final String EVENT_SHELF_SHOW = "bookshelf_show";

    /** overStatus: the shelf draws under a transparent status bar. */
    public static void restoreStatusBar(Activity activity, boolean overStatus) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SystemBarUtil.setSystemBarNoFull(activity);
        ThemeColors.setStatusBar(activity, overStatus);
    }

    public static void report(Activity activity) {
        if (activity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", activity.getClass().getSimpleName());
        BEvent.event(EVENT_SHELF_SHOW, map);
    }
}
