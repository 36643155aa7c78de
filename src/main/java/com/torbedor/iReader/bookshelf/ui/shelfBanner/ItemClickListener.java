/*
 * Callback for a tap on a banner item, given its view and position.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

public interface ItemClickListener {

    /**
     * @param position 位置索引
     */
    void onItemClick(View view, int position);
}
