/*
 * Lets StickyItemDecoration tell header children apart and choose the view type for its pinned
 * copy.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public interface StickyCallback {
    /**
     * 根据View返回是否是粘性View
     */
    boolean isStickyView(View view);

    /**
     * 根据View的itemType，与Adapter关联
     */
    int getStickyViewType();
}
