package com.torbedor.iReader.cartoon.view;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The cartoon reader's page-by-page container: a ViewPager of CartoonPageViews.
 */
public class CartoonViewPager extends ViewPager {

    public CartoonViewPager(Context context) {
        super(context);
    }

    /** The pages' adapter (a CartoonPagerAdaper), null before one is set. */
    public PagerAdapter getCartoonAdapter() {
        return getAdapter();
    }
}
