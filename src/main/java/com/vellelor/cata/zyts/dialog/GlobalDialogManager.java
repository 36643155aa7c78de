package com.vellelor.cata.zyts.dialog;

import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;

/**
 * Knows whether a dialog that stands over the whole app (a global dialog, or the update dialog)
 * is showing, so that guides and tips wait for it.
 */
public class GlobalDialogManager {
    private static final GlobalDialogManager INSTANCE = new GlobalDialogManager();

    public static GlobalDialogManager getInstance() {
        return INSTANCE;
    }

    public boolean isDialogShowing() {
        return GlobalFieldRely.isShowingGlobalDialog || SoftUpdateManager.isDialogShowing();
    }
}
