/*
 * ViewPager adapter over TabPage objects given at construction. Each page shows the tab's root
 * view when it has one and otherwise its content view, and that same view is returned as the page
 * key so isViewFromObject can compare by identity and destroyItem can remove it. There is no
 * setter for the list; getTabs exposes it as is.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.vellelor.cata.zyts.tab.TabPage;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    private List<TabPage> tabs;

    public TabPagerAdapter(List<TabPage> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup rootView = tabs.get(position).getRootView();
        // A null root view falls back to the content view, and the returned key must be that same
        // content view for isViewFromObject to match it.
        if (rootView == null) {
            container.addView(tabs.get(position).getContentView());
            return tabs.get(position).getContentView();
        } else {
            container.addView(rootView);
            return rootView;
        }
    }

    public List<TabPage> getTabs() {
        return tabs;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }
}
