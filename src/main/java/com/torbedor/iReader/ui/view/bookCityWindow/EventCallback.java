/*
 * Callback with a single method that receives an event string.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface EventCallback {

    void onEvent(String event);
}
