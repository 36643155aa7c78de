package com.torbedor.iReader.ui.view.widget.titlebar;

/**
 * A view of a title bar's menu that takes the bar's tint colour.
 */
public interface ITitlebarMenu {
    void setColorFilter(int color);
}
