/*
 * Receives a string plus an int type, either TYPE_NORMAL (1) or TYPE_SPECIAL (2).
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface TypedEventListener {
    int TYPE_NORMAL = 1;
    int TYPE_SPECIAL = 2;

    void onTypedEvent(String jsonStr, int type);
}
