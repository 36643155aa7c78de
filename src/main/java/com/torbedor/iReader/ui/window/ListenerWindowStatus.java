package com.torbedor.iReader.ui.window;

/**
 * Told when a window has come onto the screen and when it has gone, with the window's id.
 */
public interface ListenerWindowStatus {

    void onOpened(int id);

    void onClosed(int id);
}
