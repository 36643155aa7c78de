package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The notebook reading screen. So far only SystemBarUtil names it (it keeps its own navigation bar).
 */
public class ActivityBookBrowserNotebook extends ActivityBase {
}
