package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Config.ThemeConstants;

/**
 * What the launch tells the bookshelf about this user: a first install or a returning user, and
 * the reading theme a new user starts with.
 */
public class ShelfLaunchHelper {

    public static final String KEY_SHELF_NEW_USER = "shelf_launch_new_user";

    public static void onNewUser() {
        SPHelper.getInstance().setBoolean(KEY_SHELF_NEW_USER, true);
    }

    public static void onOldUser() {
        SPHelper.getInstance().setBoolean(KEY_SHELF_NEW_USER, false);
    }

    public static String getDefaultTheme() {
        return ThemeConstants.DEFAULT_THEME_KEY;
    }
}
