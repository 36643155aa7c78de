package com.torbedor.iReader.theme.listener;

/**
 * A view or screen that redraws itself when the theme (day/night or skin) changes.
 */
public interface OnThemeChangedListener {
    /** animate: the change may be animated (false on first showing). */
    void onThemeChanged(boolean animate);
}
