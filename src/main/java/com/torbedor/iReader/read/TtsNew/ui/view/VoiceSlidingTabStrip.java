/*
 * Shows a horizontally scrolling row of text tabs, one per page of a ViewPager's adapter, and
 * keeps one tab styled as the current one. setViewPager registers a page listener and builds the
 * tabs through notifyDataSetChanged. Page changes and tab taps both set currentPosition and then
 * call updateTabStyles, which applies the two text sizes and the bold face. A tab tap does not
 * turn the pager itself: it only restyles the tabs and calls the OnTabSelectListener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab row above a ViewPager in the listening bottom dialogs: one title per page, the current
 * one bold and larger; tapping a title tells the OnTabSelectListener, and turning the page moves
 * the selection.
 */
public class VoiceSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabSelectListener {
        void onTabSelected(int pos);
    }

    private final LinearLayout tabsContainer;
    private ViewPager viewPager;
    private OnTabSelectListener onTabSelectListener;
    /**
     * Both sizes are in sp; updateTabStyles applies them with COMPLEX_UNIT_SP.
     */
    private int textSize = 14;
    private int selectedTextSize = 16;
    private int tabPadding;
    /**
     * Index of the tab styled as current; a value at or past the tab count leaves every tab in the
     * plain style.
     */
    private int currentPosition;

    public VoiceSlidingTabStrip(Context context) {
        this(context, null);
    }

    public VoiceSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to the strip's full width when the tabs are narrower than the
        // strip.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Text size of the current tab, in sp. */
    public void setSelectedTextSize(int sp) {
        selectedTextSize = sp;
        updateTabStyles();
    }

    /** Text size of the other tabs, in sp. */
    public void setTextSize(int sp) {
        textSize = sp;
        updateTabStyles();
    }

    /** Left and right padding of each tab, in px. */
    public void setTabPadding(int px) {
        tabPadding = px;
        // Only tabs that already exist are repadded here; tabs built later take tabPadding in
        // notifyDataSetChanged.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(tabPadding, 0, tabPadding, 0);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    /** Builds one tab per page of pager's adapter, and follows the pager's page changes. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The listener restyles the tabs on every page selection, whether it comes from a swipe or
        // from code.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabStyles();
            }
        });
        // Read before the tabs are built, so the first styling pass marks the pager's current
        // page.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter's getCount and getPageTitle; call it after the adapter's
     * pages change. With no pager or no adapter, the strip is left empty.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip restyles itself at once; if the listener then turns the pager,
                    // onPageSelected sets the same position again.
                    currentPosition = position;
                    updateTabStyles();
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabSelected(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    /**
     * Casts each child to TextView, which holds because notifyDataSetChanged adds only TextViews.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : textSize);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
