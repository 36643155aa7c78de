package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The app's mode: in basic mode (the user chose to browse without the personalised services) no
 * account data such as reading time is fetched from the server.
 */
public class AppModeUtil {

    public static final String KEY_BASIC_MODE = "app_basic_mode";

    public static boolean isBasicMode() {
        return SPHelper.getInstance().getBoolean(KEY_BASIC_MODE, false);
    }

    public static void setBasicMode(boolean basic) {
        SPHelper.getInstance().setBoolean(KEY_BASIC_MODE, basic);
    }
}
