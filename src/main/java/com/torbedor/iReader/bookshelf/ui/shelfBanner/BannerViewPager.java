/*
 * Adds nothing to RecyclerView beyond the three standard view constructors, each passing its
 * arguments straight to the superclass; paging and layout come from whatever is attached to it.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The banner's horizontal pager: a RecyclerView that BannerPagerHelper snaps page by page.
 */
public class BannerViewPager extends RecyclerView {

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
