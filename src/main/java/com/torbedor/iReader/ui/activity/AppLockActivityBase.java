package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Base of the app-lock screens, which keep their navigation bar colour by day and by night (SystemBarUtil).
 */
public abstract class AppLockActivityBase extends ActivityBase {
}
