package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The cartoon reading screen; it manages its own navigation bar (SystemBarUtil).
 */
public class ActivityCartoon extends ActivityBase {
}
