package com.torbedor.iReader.ui.fetcher;

/**
 * Whether the launch popups may be fetched this run; an app upgrade turns them off.
 */
public class PopupFetcher {

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        PopupFetcher.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
