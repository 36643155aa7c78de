/*
 * Callback with one no-argument method, for signals that carry no data.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface SimpleCallback {

    void onCallback();
}
