package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu window with a title bar at the top (mTitleBarLayout, filled with addTitleBar) and a row
 * of menu items in its bottom panel (setMenus). A pick on an item goes to the IWindowMenu; each
 * item carries a red point whose visibility the IRedPointListener decides.
 */
public class WindowMenu_Bar extends WindowBase {

    /** Decides whether the red point v of the entry id shows. */
    public interface IRedPointListener {
        void onViewShow(int id, View v);
    }

    protected LinearLayout mTitleBarLayout;
    protected List<MenuItem> mMenus;
    protected IWindowMenu mIWindowMenu;
    protected IRedPointListener mIRedPointListener;
    /** The item views of the bottom row, by position in mMenus. */
    protected final List<TextView> mMenuItemViews = new ArrayList<>();
    private View mTitleBarShadow;

    public WindowMenu_Bar(Context context) {
        super(context);
        initTitleBar(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleBar(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTitleBar(context);
    }

    /** Made with the window, so the bar may be set up (its padding) before the window is built. */
    private void initTitleBar(Context context) {
        mTitleBarLayout = new LinearLayout(context);
        mTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setMenus(List<MenuItem> menus) {
        mMenus = menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mIWindowMenu = listener;
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mIRedPointListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        addView(mTitleBarLayout, params);
        if (mMenus != null && !mMenus.isEmpty()) {
            addButtom(buildMenuRow());
        }
    }

    private View buildMenuRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int height = Util.dipToPixel(getContext(), 56);
        int dot = Util.dipToPixel(getContext(), 6);
        mMenuItemViews.clear();
        for (final MenuItem item : mMenus) {
            FrameLayout cell = new FrameLayout(getContext());
            TextView label = new TextView(getContext());
            label.setText(item.mName);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View redPoint = new View(getContext());
            redPoint.setBackgroundResource(R.drawable.read_menu_red_point);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
            dotParams.topMargin = dotParams.rightMargin = dot;
            cell.addView(redPoint, dotParams);
            if (mIRedPointListener != null) {
                mIRedPointListener.onViewShow(item.mId, redPoint);
            } else {
                redPoint.setVisibility(GONE);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenuItem(item, v);
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onLongClickItem(item, v);
                    }
                    return true;
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, height, 1));
            mMenuItemViews.add(label);
        }
        return row;
    }

    /** A pick on the bottom row's item. */
    protected void onClickMenuItem(MenuItem item, View view) {
        if (mIWindowMenu != null) {
            mIWindowMenu.onClickItem(item, view);
        }
    }

    /** Puts view into the title bar, with a shadow line below it. */
    public void addTitleBar(View view, LinearLayout.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
        mTitleBarShadow = new View(getContext());
        mTitleBarLayout.addView(mTitleBarShadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        resetTitleBarShadowView();
    }

    protected boolean isNeedShadow() {
        return mTitleBarShadow != null;
    }

    /** Gives the title bar's shadow line the colour of the day or night mode. */
    protected void resetTitleBarShadowView() {
        if (mTitleBarShadow != null) {
            mTitleBarShadow.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
        }
    }

    protected void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    protected void onCloseTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    @Override
    protected boolean contains(float x, float y) {
        return super.contains(x, y) || within(mTitleBarLayout, x, y);
    }
}
