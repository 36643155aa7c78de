package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * A page's title bar: a background container with the toolbar on it. In overlay mode the bar
 * lies over the page's content with a clear background, which the page fades in as it scrolls.
 */
public class TitleBarLayout extends FrameLayout {
    private final FrameLayout mTitleContainer;
    private final ZYToolbar mToolbar;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleContainer = new FrameLayout(context);
        addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mToolbar = new ZYToolbar(context);
        addView(mToolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ZYToolbar getToolbar() {
        return mToolbar;
    }

    /** The bar's background, behind the toolbar. */
    public View getTitleContainer() {
        return mTitleContainer;
    }

    public void setOverlayMode(boolean overlay) {
        if (overlay) {
            mTitleContainer.setAlpha(0f);
            mToolbar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mTitleContainer.setAlpha(1f);
        }
    }
}
