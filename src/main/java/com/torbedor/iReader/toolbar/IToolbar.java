package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * A screen with a toolbar (ToolbarController): fills it once it is found, and is told of clicks
 * on its menu items and on its navigation (back) button.
 */
public interface IToolbar {

    void assembleToolbar();

    boolean onToolMenuItemClick(MenuItem item);

    void onNavigationClick(View view);
}
