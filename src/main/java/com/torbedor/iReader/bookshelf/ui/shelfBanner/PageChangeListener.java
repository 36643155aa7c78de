/*
 * Receives scroll state, scroll deltas and the real selected page index forwarded by
 * BannerPagerHelper.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import androidx.recyclerview.widget.RecyclerView;

public interface PageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
    void onPageSelected(int position);
}
