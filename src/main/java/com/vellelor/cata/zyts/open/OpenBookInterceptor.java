package com.vellelor.cata.zyts.open;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.tools.FILE;

/**
 * Takes over opening a shelf book where the reader can't: an online book (bookId > 0) that is not
 * a cartoon and whose file is gone opens its online detail page instead. Returns whether it took
 * the open over.
 */
public class OpenBookInterceptor {

    public static boolean interceptOpen(Activity activity, int bookId, String filePath, int type, boolean isCartoon) {
        if (activity == null || isCartoon || bookId <= 0 || TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (FILE.isExist(filePath) || "Net_Book_Path".equals(filePath) || type == 26 || type == 27) {
            return false;
        }
        DynPluginLauncher.launchPlugin(activity, URL.URL_BOOK_ONLINE_DETAIL + bookId, null);
        return true;
    }
}
