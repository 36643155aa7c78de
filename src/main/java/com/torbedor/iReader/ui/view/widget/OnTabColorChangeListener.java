package com.torbedor.iReader.ui.view.widget;

/** Told when a library page wants other tab colours. */
public interface OnTabColorChangeListener {
    void onTabColorChange(int unselectedColor, int selectedColor);
}
