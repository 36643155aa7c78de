/*
 * States in the order of the animation lifecycle. AbsCommonWindow also passes these same numbers
 * to PopupCallback.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowStateListener {
    public static final int SHOW_START = 1;
    public static final int SHOW_END = 2;
    public static final int HIDE_START = 3;
    public static final int HIDE_END = 4;

    void onStateChanged(int state);
}
