package com.torbedor.iReader.ui.window;

/**
 * Told of a pick on a menu bar's own buttons (back, more, cache, add to shelf, listen...): the id
 * of the window that holds the bar, the id of the picked button, and where the pick was made.
 */
public interface ListenerMenuBar {

    void onMenuBar(int windowId, int viewId, int x, int y);
}
