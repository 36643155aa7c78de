/*
 * Treats a view as sticky when its tag holds Boolean true, and asks the adapter for view type 4 to
 * build the pinned copy.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public class DefaultStickyCallback implements StickyCallback {
    @Override
    public boolean isStickyView(View view) {
        Object tag = view.getTag();
        return (boolean) tag;
    }

    @Override
    public int getStickyViewType() {
        return 4;
    }
}
