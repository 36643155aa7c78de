/*
 * Hands the shelf fragment to every ViewGridFolder page. Pages already in the pager get it through
 * setShelfFragment, and pages added afterwards get it through onViewAdded.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages through the shelf's folders. Each page it makes or is handed is tied to the shelf screen.
 */
public class FolderViewPager extends ViewPager {

    private Fragment shelfFragment;

    public FolderViewPager(Context context) {
        super(context);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShelfFragment(Fragment fragment) {
        this.shelfFragment = fragment;
        // Pages added before the fragment was known are attached here, because onViewAdded skipped
        // them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGridFolder) {
                ((ViewGridFolder) child).attachTo(fragment);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // While no fragment is set, new pages stay unattached until setShelfFragment runs.
        if (shelfFragment != null && child instanceof ViewGridFolder) {
            ((ViewGridFolder) child).attachTo(shelfFragment);
        }
    }
}
