/*
 * Callback with a single method that receives a text string.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface TextCallback {

    void onText(String text);
}
