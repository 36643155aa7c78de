/*
 * Callback contract that receives one of four numbered integer states through onResult.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface PopupCallback {
    int STATE_ONE = 1;
    int STATE_TWO = 2;
    int STATE_THREE = 3;
    int STATE_FOUR = 4;

    void onResult(int state);
}
