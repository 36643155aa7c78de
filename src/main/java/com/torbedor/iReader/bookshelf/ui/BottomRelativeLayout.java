/*
 * Bottom action bar for bookshelf edit mode. It inflates its content and gives each action item a
 * distinct integer tag. All clicks go through one shared listener to the ClickCallback from
 * setBottomItemClickListener, which can tell the items apart by tag. A red point on the more item
 * stays visible until the first forwarded click on it, and SPHelper keeps that state. The enabling
 * methods all go through setViewTreeEnabled.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ClickCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

public class BottomRelativeLayout extends ThemeLinearLayout {
    private View addToBooklistLayout;
    private ClickCallback bottomItemClickListener;
    private TextView countText;
    private View deleteLayout;
    private View detailLayout;
    private View moreLayout;
    private View moveLayout;
    /**
     * A field initializer creates this before the constructor bodies call initViews, so it is
     * non-null when attached to the items. Clicks are forwarded only while a callback is set, but
     * the tracking call runs for every click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (BottomRelativeLayout.this.bottomItemClickListener != null) {
                BottomRelativeLayout.this.bottomItemClickListener.onClick(v);
                if (v == BottomRelativeLayout.this.moreLayout && BottomRelativeLayout.this.redPoint.getVisibility() == View.VISIBLE) {
                    BottomRelativeLayout.this.redPoint.setVisibility(View.GONE);
                    // Storing false keeps the point hidden in later instances, because initViews
                    // reads this key with a default of true.
                    SPHelper.getInstance().setBoolean("key_more_red_point", false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private final String redPointKey = "key_more_red_point";
    private View redPoint;
    private View sortBookLayout;

    public BottomRelativeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BottomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.bookshelf_bottom_bar_content, this);
        this.countText = (TextView) findViewById(com.ubixnow.core.R.id.tv_count);
        Util.setContentDesc(this.countText, "bookshelf_delete_num");
        this.deleteLayout = findViewById(R.id.tv_delete_layout);
        this.moveLayout = findViewById(R.id.tv_move_layout);
        this.sortBookLayout = findViewById(R.id.tv_sort_book);
        this.addToBooklistLayout = findViewById(R.id.tv_add_to_booklist_layout);
        this.detailLayout = findViewById(R.id.tv_detail_layout);
        this.moreLayout = findViewById(R.id.tv_more_layout);
        this.redPoint = findViewById(R.id.red_point);
        // 0 and 8 are View.VISIBLE and View.GONE, so the point shows when the key was never
        // written.
        this.redPoint.setVisibility(SPHelper.getInstance().getBoolean("key_more_red_point", true) ? 0 : 8);
        // The clicked view passed to the callback carries these tags, and each item gets a
        // different value.
        this.deleteLayout.setTag(1);
        this.moveLayout.setTag(2);
        this.sortBookLayout.setTag(12);
        this.addToBooklistLayout.setTag(6);
        this.detailLayout.setTag(3);
        this.moreLayout.setTag(5);
        this.deleteLayout.setOnClickListener(this.onClickListener);
        this.moveLayout.setOnClickListener(this.onClickListener);
        this.sortBookLayout.setOnClickListener(this.onClickListener);
        this.addToBooklistLayout.setOnClickListener(this.onClickListener);
        this.detailLayout.setOnClickListener(this.onClickListener);
        this.moreLayout.setOnClickListener(this.onClickListener);
        Drawable drawable = APP.getResources().getDrawable(R.drawable.bookshelf_edit_del_bg);
        this.countText.setBackgroundDrawable(drawable);
    }

    /**
     * Applies enabled recursively to the view's children first and then to the view itself.
     * Because enabled is reassigned in the loop, meeting the sort item also leaves its direct
     * parent enabled when false was requested. The grandparent's own copy of enabled is unchanged.
     */
    public void setViewTreeEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                // the sort button stays enabled, and so does everything handled after it
                if (childView.getId() == R.id.tv_sort_book) {
                    enabled = true;
                }
                setViewTreeEnabled(childView, enabled);
            }
        }
        view.setEnabled(enabled);
    }

    public void setMoveLayoutVisibility(int visibility) {
        this.moveLayout.setVisibility(visibility);
    }

    public void setBottomItemClickListener(ClickCallback clickListener) {
        this.bottomItemClickListener = clickListener;
    }

    /**
     * Forces the more item and everything under it enabled, for example after
     * setAllEnabled(false).
     */
    public void enableMoreLayout() {
        setViewTreeEnabled(this.moreLayout, true);
    }

    @SuppressLint({"SetTextI18n"})
    public void hideCountText(int numText) {
        this.countText.setVisibility(View.GONE);
    }

    /**
     * Walks the whole bar, so the sort-item rule in setViewTreeEnabled applies here.
     */
    public void setAllEnabled(boolean enable) {
        setViewTreeEnabled(this, enable);
    }

    public void setAddToBooklistEnabled(boolean enabled) {
        // Covers the case where the layout has no such item and findViewById returned null.
        if (this.addToBooklistLayout != null) {
            setViewTreeEnabled(this.addToBooklistLayout, enabled);
        }
    }
}
