/*
 * Callback with a single method that receives a result string.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface ResultCallback {

    void onResult(String text);
}
