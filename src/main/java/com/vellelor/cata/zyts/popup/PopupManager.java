package com.vellelor.cata.zyts.popup;

/**
 * Keeps the app's pop-ups (guides, dialogs over the shelf) from showing over one another: each
 * marks itself shown and dismissed, and others ask whether one is up.
 */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();
    private int showing;

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onPopupShown() {
        showing++;
    }

    public synchronized void onPopupDismissed() {
        if (showing > 0) {
            showing--;
        }
    }

    public synchronized boolean isPopupShowing() {
        return showing > 0;
    }
}
