/*
 * Pages through a copied list of folder names. Each page is a new ViewGridFolder bound to its name
 * and position; it is added to the container when instantiated and removed when destroyed. Each
 * page's title is its folder name.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per shelf folder (the class list), each a ViewGridFolder whose id is its position.
 */
public class FolderPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Kept as a copy, so the pager's count changes only through setClassList, which also notifies
     * the pager.
     */
    private final List<String> classList = new ArrayList<>();

    public FolderPagerAdapter(Context context, List<String> classList) {
        this.context = context;
        setClassList(classList);
    }

    public void setClassList(List<String> classList) {
        this.classList.clear();
        if (classList != null) {
            this.classList.addAll(classList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pages are never reused: a fresh ViewGridFolder is built every time the pager asks for
        // one.
        ViewGridFolder page = new ViewGridFolder(context);
        page.bindFolder(classList.get(position), position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key object, so matching is done by identity.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are made again when the class list changes, as a folder may have been renamed.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return classList.get(position);
    }
}
