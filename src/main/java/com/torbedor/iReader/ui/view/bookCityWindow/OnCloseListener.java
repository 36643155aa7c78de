/*
 * CommonWindow calls this from its close button and on outside touches.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface OnCloseListener {

    void onClose();

}
