package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen for HTML and CHM books. So far only SystemBarUtil's check of reader windows uses it; the shelf opens it for those types.
 */
public class Activity_BookBrowser_HTML extends ActivityBase {
}
