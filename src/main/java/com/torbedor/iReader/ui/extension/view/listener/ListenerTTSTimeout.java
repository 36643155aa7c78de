package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Told of the listening timer picked in the timer window: minutes, or -1 for no timer.
 */
public interface ListenerTTSTimeout {

    void onChangeTTSTimeout(int minutes);
}
