/*
 * ViewPager adapter whose pages are ready-made views held by TabBean items. instantiateItem adds a
 * tab's view to the container and returns that view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes it. setTabs swaps the whole list and notifies the pager.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.read.TtsNew.bean.TabBean;

import java.util.List;

public class TabAdapter extends PagerAdapter {
    private List<TabBean> tabs;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // After setTabs the position may not match the current list, so the page object itself
        // is removed.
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

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The tab's own View is added each time, so it must not still have a parent when the page
        // is instantiated again.
        View view = tabs.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setTabs(List<TabBean> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }
}
