/*
 * List view that keeps a load-more footer and maps the scrolling of a header into a progress from
 * 0 to 1. notifyLoadMore calls the LoadMoreListener when scrolling stops with the last position
 * visible while a footer is attached, or when the footer is clicked after showError enabled it.
 * showError and showEnd switch the footer text. Each scroll event also recomputes the progress
 * from how far the header has scrolled, sets it as the title container's alpha, and tells the
 * status-bar listener when it crosses 0.5.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.CustomListView;

/**
 * Load more list data!
 */
public class ViewLoadMore extends CustomListView implements AbsListView.OnScrollListener {

    protected View footerView;
    protected View loadingView;
    protected TextView footerText;
    /**
     * Last footer passed to addFooterView, which removeFooter removes; the reference is not
     * cleared on removal.
     */
    private View addedFooter;

    /**
     * List position of the last visible row, counting header and footer rows.
     */
    private int lastVisibleItem;
    public boolean loadingMore;

    public ViewLoadMore(Context context) {
        super(context);
        init(context);
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.booklist_channel_footerview, null);
        // The progress view's background must be an AnimationDrawable, because it is cast and
        // started here.
        loadingView = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable)loadingView.getBackground()).start();
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        // Stays disabled until showError enables it, so the footer acts as a retry button only
        // after a failure.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                footerText.setText(getResources().getString(R.string.dealing_tip));
                notifyLoadMore();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addFooterView(footerView);
    }

    /**
     * Records each footer added, including footerView from initFooterView, so showEnd can tell
     * whether another footer replaced it.
     */
    @Override
    public void addFooterView(View footer) {
        super.addFooterView(footer);
        addedFooter = footer;
    }

    public void init(Context context) {
        initFooterView();
        APP.setPauseOnScrollListener(this, this);
    }

    public void removeFooter() {
        if (addedFooter != null)
            super.removeFooterView(addedFooter);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Enables the footer so a click retries, hides the spinner and shows the error text.
     */
    public void showError() {
        footerView.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        if (!footerText.isShown()) {
            footerText.setVisibility(View.VISIBLE);
        }
        footerText.setText(getResources().getString(R.string.cloud_note_error));
    }

    interface ScrollListener {
        void onScrollUpdate();
    }

    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected void detachFooter() {
        removeFooterView(footerView);
    }

    interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    interface ScrollStateListener {
        void onScrollStateUpdate();
    }

    private ScrollStateListener scrollStateListener;

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    @SuppressLint("SetTextI18n")
    protected void showEnd() {
        loadingView.setVisibility(View.GONE);
        // swap in our own footer if another one is attached
        if (addedFooter != null && addedFooter != footerView) {
            removeFooter();
            addFooterView(footerView);
        }
        if (!footerText.isShown()) {
            footerText.setVisibility(View.VISIBLE);
        }
        footerText.setText("END");
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void onScroll(AbsListView listview, int itemIndex, int itemCount, int total) {
        // Example: with rows 5 to 9 on screen, itemIndex 5 and itemCount 5 give lastVisibleItem 9.
        lastVisibleItem = itemIndex + itemCount - 1;
        // Skipped when no rows are shown, because updateScrollProgress reads getChildAt(0).
        if (itemCount > 0) {
            updateScrollProgress();
        }
        if (scrollListener != null) {
            scrollListener.onScrollUpdate();
        }
    }

    public void onScrollStateChanged(AbsListView view, int nowScrollState) {
        if (nowScrollState == SCROLL_STATE_FLING || nowScrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateUpdate();
            }
        }
        if (nowScrollState == SCROLL_STATE_IDLE && getAdapter() != null) {
            // When headers or footers are added, getAdapter returns ListView's wrapper, whose
            // count includes them. With one header, 10 items and the footer, the count is 12, so
            // loading starts once position 11, the footer, is visible. After the footer is
            // removed, no load is requested.
            if (lastVisibleItem == getAdapter().getCount() - 1 && getFooterViewsCount() > 0) {
                notifyLoadMore();
            }
        }
    }

    private View titleBar;
    private View titleContainer;
    private View headerContainer;
    private int themeColor;
    private int topOffset;
    private float scrollProgress;
    private CustomListView.OnStatusBarModeListener statusBarModeListener;

    /** The page's title bar, whose background shows as the header scrolls away. */
    public void setTitleBarInfo(View titleBar, View titleContainer) {
        // Applies the current progress right away, so a title bar set after scrolling shows the
        // right alpha.
        this.titleBar = titleBar;
        this.titleContainer = titleContainer;
        applyScrollProgress();
    }

    /** The header whose scrolling away moves the progress from 0 to 1. */
    public void setHeaderContainer(View headerContainer) {
        this.headerContainer = headerContainer;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        onThemeChanged();
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /** Told when the status bar text should turn dark (header gone) or light. */
    public void setScrollStateListener(CustomListView.OnStatusBarModeListener listener) {
        this.statusBarModeListener = listener;
    }

    public float getScrollProgress() {
        return scrollProgress;
    }

    public void setScrollProgress(float progress) {
        // Clamps to 0–1 and applies the alpha, but does not notify the status-bar listener; the
        // next scroll event overwrites the value.
        scrollProgress = Math.max(0f, Math.min(1f, progress));
        applyScrollProgress();
    }

    public void onThemeChanged() {
        if (titleContainer != null) {
            // The colour fades in with the title container's alpha set by applyScrollProgress.
            titleContainer.setBackgroundColor(themeColor);
        }
    }

    private void updateScrollProgress() {
        if (headerContainer == null || titleBar == null) {
            return;
        }
        float progress;
        // Once the first visible row is past position 0, or the header is detached, the header
        // counts as fully scrolled away.
        if (getFirstVisiblePosition() > 0 || headerContainer.getParent() == null) {
            progress = 1f;
        } else {
            // Example: header 600 px, title bar 150 px and topOffset 50 px give a range of 400; a
            // first-row top of -100 gives 0.25 and -300 gives 0.75. A range of 0 or less yields 0.
            int range = headerContainer.getHeight() - titleBar.getHeight() - topOffset;
            progress = range <= 0 ? 0f : Math.min(1f, Math.max(0f, -getChildAt(0).getTop() / (float) range));
        }
        // The listener only hears about crossings of 0.5: true once the header is more than half
        // gone, false when it comes back.
        boolean wasDark = scrollProgress > 0.5f;
        scrollProgress = progress;
        applyScrollProgress();
        if (statusBarModeListener != null && wasDark != progress > 0.5f) {
            statusBarModeListener.onStatusBarModeChanged(progress > 0.5f);
        }
    }

    private void applyScrollProgress() {
        if (titleContainer != null) {
            titleContainer.setAlpha(scrollProgress);
        }
    }

    /**
     * Every constructor runs init, so footerView and its child views exist before any other method
     * uses them.
     */
    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
