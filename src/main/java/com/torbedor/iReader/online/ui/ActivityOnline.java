package com.torbedor.iReader.online.ui;

/**
 * The online store's screen, showing its web pages. Nothing in the tree opens it (the code only
 * asks whether a page sits on it, and reads needClearHistory), so the manifest does not declare it.
 */
public class ActivityOnline extends ActivityOnlineBase {
    /**
     * Set when the page history must be dropped (e.g. after a payment or a sign-in); the web view
     * clears it, and this flag, when the next page has loaded.
     */
    public static boolean needClearHistory;
}
