package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The base of the app's online screens: the store's web pages and the payment callbacks that
 * come back to them (WXPayEntryActivity).
 */
public class ActivityOnlineBase extends ActivityBase {
}
