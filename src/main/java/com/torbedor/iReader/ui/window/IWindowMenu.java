package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Told of a click or a long click on one of a menu window's items, with the item's view.
 */
public interface IWindowMenu {

    void onClickItem(MenuItem item, View view);

    void onLongClickItem(MenuItem item, View view);
}
