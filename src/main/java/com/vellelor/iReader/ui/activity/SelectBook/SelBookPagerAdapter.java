/*
 * Feeds a ViewPager from a fixed list of views: each view is one page and also serves as its own
 * page key, so a page is added to the container when it is needed and removed when it is dropped.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages the given views, one view a page.
 */
public class SelBookPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public SelBookPagerAdapter(ArrayList<View> views) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.views = views == null ? new ArrayList<View>() : views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
