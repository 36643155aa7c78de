/*
 * Builds the tab bar and its divider in code, both at the bottom, with the divider raised by the
 * bar's height so it sits just above the bar. addView is overridden so that full-height pages get
 * the same bottom margin and end at the bar's top. onThemeChanged recolours the bar and divider
 * from resources and passes the change on to any tab that listens; init calls it once with no
 * animation.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.vellelor.cata.zyts.R;

/**
 * The frame of the main screen: the bottom tab bar (a row of equal tabs under a thin divider)
 * and, above it, the page of the current tab. Pages are added with addView and are kept clear of
 * the bar; tabs are added with addTab.
 */
public class NightAnimateMainTabFrameLayout extends FrameLayout implements OnThemeChangedListener {
    private LinearLayout tabBar;
    private View divider;
    private int barHeight;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        barHeight = getResources().getDimensionPixelSize(R.dimen.main_tab_height);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM);
        // super.addView bypasses the page margin below. Index -1 appends the bar after any
        // existing children.
        super.addView(tabBar, -1, barParams);
        divider = new View(context);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.main_tab_divider_height), Gravity.BOTTOM);
        // Raising the divider by the bar's height puts it right on top of the bar instead of
        // behind it.
        dividerParams.bottomMargin = barHeight;
        super.addView(divider, -1, dividerParams);
        // No tabs exist yet, so this call only sets the bar and divider colours.
        onThemeChanged(false);
    }

    /** Pages end where the tab bar starts. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView forms end up here too, so a plain addView(page) gets a default
        // FrameLayout params of full height and is trimmed.
        if (child != tabBar && child != divider) {
            // Params of another type are copied into FrameLayout params; their size is kept and
            // their gravity starts from the default.
            LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
            // Only pages of full height are trimmed, for example getting a bottom margin of 50 px
            // when the bar is 50 px tall. Pages of wrap-content or fixed height keep their margins
            // and may overlap the bar.
            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.bottomMargin = barHeight;
            }
            params = lp;
        }
        super.addView(child, index, params);
    }

    public void addTab(View tab) {
        // Width 0 with weight 1 for each tab splits the bar's width equally among all tabs.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public View getTabAt(int index) {
        // ViewGroup returns null for an index outside 0..getTabCount()-1.
        return tabBar.getChildAt(index);
    }

    public int getTabCount() {
        return tabBar.getChildCount();
    }

    public void setTabBackground(Drawable drawable) {
        tabBar.setBackground(drawable);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    @Override
    public void onThemeChanged(boolean animate) {
        // Each theme change sets these colours again from resources, replacing anything set
        // through setTabBackground or setDividerColor.
        tabBar.setBackgroundColor(getResources().getColor(R.color.main_tab_bg_color));
        divider.setBackgroundColor(getResources().getColor(R.color.main_tab_top_divider_color));
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // Tabs that do not implement OnThemeChangedListener keep their look when the theme
            // changes.
            if (tab instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) tab).onThemeChanged(animate);
            }
        }
    }
}
