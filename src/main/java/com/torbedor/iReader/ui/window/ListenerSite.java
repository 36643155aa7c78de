package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Told of a pick on one item (site) of a window's grid of entries.
 */
public interface ListenerSite {

    void onSite(MenuItem item);
}
