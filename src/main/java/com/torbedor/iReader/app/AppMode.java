package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * The app's environment: 1 the debug (gray) environment, 3 the formal one. The diagnostics screen
 * (DgConfigPresenter) stores it and restarts the app; it is read once when the app starts. The
 * code reads it under three names.
 */
public class AppMode {
    public static final int MODE_DEBUG = 1;
    public static final int MODE_FORMAL = 3;
    /** The key under which the diagnostics screen stores the mode. */
    public static final String KEY_APP_MODE = "dg_app_mode";

    public static int currentMode = SPHelperTemp.getInstance().getInt(KEY_APP_MODE, MODE_FORMAL);
    public static int mode = currentMode;
    public static int CURRENT_MODE = currentMode;
}
