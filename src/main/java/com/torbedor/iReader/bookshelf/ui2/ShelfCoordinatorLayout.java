/*
 * Hosts the bookshelf screen: a collapsing app bar with a sign bar, a non-scrolling grid or list
 * of shelf books and an all-books entry, above a scrolling recommendation list. bind must run
 * after construction and before setData, notifyDataChanged or setListMode, because it creates both
 * adapters, computes itemWidth and enters the loading state. setData leaves that state by hiding
 * the empty view and letting the app bar scroll. The app bar offset is kept in verticalOffset and
 * drives the back-to-top button, the collapsed check and the visibility test for recommendations.
 * Data changes, touch release and scroll idle all schedule one debounced pass that calls expose on
 * visible Exposable views.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.expose.Exposable;
import com.vellelor.cata.zyts.shelf.ShelfRecommendBean;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.dj.api.component.ui.EmptyUI;
import com.google.android.material.appbar.AppBarLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfTopSignBar;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRVAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRecommendAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.ui.GridSpaceItemDecoration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ShelfCoordinatorLayout extends CoordinatorLayout implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    private boolean isListMode;
    private BookShelfFragment shelfFragment;
    private AppBarLayout appBarLayout;
    private ShelfTopSignBar topSignBar;
    private RecyclerView topRecyclerView;
    private LinearLayout allBookCountLayout;
    private ExposeTextView allBookCountText;
    private TextView recommendTitle;
    private RecyclerView recommendRecyclerView;
    private ImageView backTopView;
    private ShelfRVAdapter shelfAdapter;
    private ShelfRecommendAdapter recommendAdapter;
    private ShelfRecommendBean currentData;
    private EmptyUI emptyUI;
    /**
     * Shared by every instance and holds -1 until bind computes it; each later bind overwrites it
     * with the width for the current display.
     */
    public static int itemWidth = -1;

    public ShelfCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shelf_coordinator_layout, this);
        appBarLayout = findViewById(R.id.Id_shelf_appbarLayout);
        topSignBar = findViewById(R.id.Id_shelf_top_signBar);
        topRecyclerView = findViewById(R.id.Id_shelf_top_rv);
        allBookCountText = findViewById(R.id.Id_shelf_all_book_count);
        allBookCountLayout = findViewById(R.id.Id_shelf_all_book_count_layout);
        recommendTitle = findViewById(R.id.Id_shelf_today_recommend_title);
        recommendRecyclerView = findViewById(R.id.Id_shelf_recommend_rv);
        backTopView = findViewById(R.id.Id_shelf_back_top);

        // One decoration instance is kept so that updateLayoutManager can remove the same object
        // it added when switching modes; it must exist before bind calls updateLayoutManager.
        gridSpaceDecoration = new GridSpaceItemDecoration(APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new));

        allBookCountLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), 221459251));

        // Makes onOffsetChanged run for every app bar move, which keeps verticalOffset current.
        appBarLayout.addOnOffsetChangedListener(this);

        backTopView.setOnClickListener(this);
        allBookCountLayout.setOnClickListener(this);
    }

    /**
     * Requiring a positive range means an app bar that cannot scroll (flags cleared while loading)
     * never counts as collapsed; with a range of 300 and an offset of -300 this returns true.
     */
    private boolean isFullyScrolled() {
        return appBarLayout.getTotalScrollRange() > 0 &&
                Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
    }


    /**
     * Last offset reported by the app bar: 0 when fully expanded and negative as it collapses;
     * bind resets it to 0.
     */
    private int verticalOffset;

    /**
     * 控制 AppBarLayout 是否可滚动
     */
    private void setAppBarScrollEnabled(boolean enabled) {
        // Assumes the app bar's first child exists and carries AppBarLayout.LayoutParams;
        // setLayoutParams is called again so the changed flags trigger a new layout.
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) child.getLayoutParams();

        if (enabled) {
            // 启用滚动：设置为可滚动退出
            layoutParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            );
            child.setLayoutParams(layoutParams);
        } else {
            // 禁用滚动：不设置任何滚动标志
            layoutParams.setScrollFlags(0);
            child.setLayoutParams(layoutParams);
        }
    }


    /**
     * Also true before any offset callback has arrived, since the field starts at 0.
     */
    public boolean isAtTop() {
        return verticalOffset == 0;
    }

    /**
     * Expands the app bar with its default animation and jumps the recommendation list to its
     * first item, so both parts return to the start.
     */
    public void scrollToTop() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (recommendRecyclerView != null) {
            recommendRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * shelfFragment must be non-null, because its click listeners are read here and passed to both
     * adapters.
     */
    public void bind(boolean isList, BookShelfFragment shelfFragment) {
        this.isListMode = isList;
        this.shelfFragment = shelfFragment;
        updateLayoutManager();

        // 设置顶部书架列表的适配器
        shelfAdapter = new ShelfRVAdapter(isListMode);
        shelfAdapter.setListeners(shelfFragment.shelfItemClickListener, shelfFragment.shelfItemLongClickListener);
        topRecyclerView.setAdapter(shelfAdapter);
        int horizontalSpacing = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new);
        int recycleWidth = PluginRely.getDisplayWidth() - topRecyclerView.getPaddingLeft() - topRecyclerView.getPaddingRight();
        // Counts how many items of the nominal width plus spacing fit in the row, with n items
        // sharing n-1 gaps; for a width of 1000, spacing 20 and item width 300 this gives 1020/320
        // = 3.
        int maxSpanNum = (recycleWidth + horizontalSpacing) / (APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new) + horizontalSpacing);
        // Falls back to 3 when a single item is wider than the row, which keeps the division below
        // from dividing by zero.
        if (maxSpanNum <= 0) maxSpanNum = 3;

        // Splits the row left after the gaps evenly; continuing the example, (1000 - 2*20)/3 =
        // 320. This uses maxSpanNum, not the span count that notifyDataChanged later sets.
        itemWidth = (recycleWidth - (maxSpanNum - 1) * horizontalSpacing) / maxSpanNum;

        // 设置底部推荐RecyclerView
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recommendAdapter = new ShelfRecommendAdapter(shelfFragment.recommendItemClickListener);
        recommendRecyclerView.setAdapter(recommendAdapter);

        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (PluginRely.isDebuggable()) LOG.D("shelf_recommendRV", "onScrollStateChanged：" + newState);
                // Exposure is checked only once scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleExpose();
                }
            }

        });

        // Attached to the count text so that its expose call reports it as the view-all-books
        // button.
        BookEvent bookEvent = new BookEvent();
        bookEvent.setShowLocation("书架工具区");
        bookEvent.setItemType("button");
        bookEvent.setResStyle("查看全部书籍");
        allBookCountText.setBookEvent(bookEvent);
        // emptyUI stays null when no factory is registered; the loading and hide calls are then
        // skipped, while the views are still toggled.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            emptyUI = factory.create((ViewGroup) findViewById(R.id.Id_empty_root));
        }
        verticalOffset = 0;
        // Keeps the recommendation list hidden and the app bar fixed until setData delivers
        // content.
        showLoading();

    }


    public void setTopSignBarListener(ShelfTopSignBar.SignActionListener listener) {
        if (topSignBar != null) {
            topSignBar.setSignActionListener(listener);
        }
    }

    private GridSpaceItemDecoration gridSpaceDecoration;

    public void notifyDataChanged() {
        if (PluginRely.isDebuggable())
            LOG.E("shelf_appbar", "notifyDataSetChanged: " + "--滚动距离：" + Math.abs(verticalOffset) + "-----最大可滑动距离：" + appBarLayout.getTotalScrollRange());
        // Captured before the refresh, which can change the scroll range; a bar that was fully
        // collapsed is collapsed again afterwards without animation, so the user stays in the same
        // place.
        boolean wfs = isFullyScrolled();
        // 刷新书架区域
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }
        // The list size feeds the count text and the list-mode threshold, while grid mode reads
        // getShelfSize.
        int size = BookshelfManager.getInstance().getShelfBooks().size();
        int allBookVisible = View.GONE;

        if (!isListMode) {
            int newCount = BookshelfManager.getInstance().getShelfSize();
            // A single book gets one full-width column, anything else three. The all-books entry
            // shows in grid mode for more than 6 books and in list mode for 3 or more.
            int newCol = newCount == 1 ? 1 : 3;
            RecyclerView.LayoutManager layoutManager = topRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(newCol);
            }
            if (newCount > 6) {
                allBookVisible = View.VISIBLE;
            }
        } else {
            if (size >= 3) {
                allBookVisible = View.VISIBLE;
            }
        }

        updateAllBookCount(size, allBookVisible);
        if (wfs) appBarLayout.setExpanded(false, false);

        scheduleExpose();
    }

    public RecyclerView getTopRecyclerView() {
        return topRecyclerView;
    }

    public void refreshTopSign() {
        if (topSignBar != null) {
            topSignBar.refreshSign();
        }
    }

    public void setData(ShelfRecommendBean data) {
        if (emptyUI != null) {
            emptyUI.pauseLoading();
            emptyUI.hide();
        }
        setAppBarScrollEnabled(true);
        findViewById(R.id.Id_empty_root).setVisibility(GONE);
        recommendRecyclerView.setVisibility(VISIBLE);
        // Data is compared by hashCode, so data with the same hash leaves the adapter and title as
        // they are. data and data.info must be non-null.
        if (currentData == null || currentData.hashCode() != data.hashCode()) {
            this.currentData = data;
            recommendAdapter.setData(data.books, this.currentData.info.type);
            setRecommendTitle(data.info.title);
            scheduleExpose();
        }
    }

    /**
     * Kept as a field so that scheduleExpose can cancel the pending post by identity.
     */
    private Runnable exposeRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollUpdate();
        }
    };

    private void scheduleExpose() {
        // Debounces exposure: two triggers 200 ms apart cancel the first post and produce one pass
        // 600 ms after the second.
        removeCallbacks(exposeRunnable);
        postDelayed(exposeRunnable, 600);
    }

    /**
     * Walks the tree depth-first and calls expose only on leaf views; a ViewGroup that implements
     * Exposable is descended into but not exposed itself.
     */
    private void exposeView(View v) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int cc = vg.getChildCount();
            for (int i = 0; i < cc; i++) {
                View childView = vg.getChildAt(i);
                exposeView(childView);
            }
        } else {
            if (v instanceof Exposable) {
                ((Exposable) v).expose();
            }
        }
    }

    private void setRecommendTitle(String title) {
        // An empty or null title leaves the previous text in place.
        if (recommendTitle != null && !TextUtils.isEmpty(title)) {
            recommendTitle.setText(title);
        }
    }

    private void updateAllBookCount(int count, int allBookCountVisible) {
        if (allBookCountLayout != null && allBookCountText != null) {
            allBookCountText.setText(String.format(APP.getString(R.string.shelf_all_counts_tips), count));
            // The count text is always rewritten, but visibility changes only when the layout's
            // current state differs.
            if (allBookCountLayout.getVisibility() != allBookCountVisible) {
                allBookCountText.setVisibility(allBookCountVisible);
                allBookCountLayout.setVisibility(allBookCountVisible);
            }
        }
    }

    /**
     * Both managers refuse vertical scrolling, so the top list does not scroll on its own and lays
     * out its items inside the app bar. The grid manager is still a LinearLayoutManager, which
     * exposeVisibleItems relies on when it casts.
     */
    private void updateLayoutManager() {
        if (topRecyclerView == null) {
            return;
        }

        LinearLayoutManager layoutManager;

        if (isListMode) {
            layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            topRecyclerView.removeItemDecoration(gridSpaceDecoration);
            int padding = Util.dipToPixel2(20);
            // Top and bottom padding are taken from this layout, not from the RecyclerView.
            topRecyclerView.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        } else {
            layoutManager = new GridLayoutManager(getContext(), 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);
            topRecyclerView.addItemDecoration(gridSpaceDecoration);
            topRecyclerView.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        topRecyclerView.setLayoutManager(layoutManager);
    }

    public void setListMode(boolean isList) {
        // Does nothing when the mode is unchanged; otherwise shelfAdapter must already exist from
        // bind.
        if (isListMode != isList) {
            this.isListMode = isList;
            updateLayoutManager();
            shelfAdapter.setListMode(isListMode);
        }
    }

    public void refreshTopSignBar() {
        if (topSignBar != null) {
            topSignBar.refreshState();
        }

    }

    public int getTopItemCount() {
        if (topRecyclerView != null && topRecyclerView.getAdapter() != null) {
            return topRecyclerView.getAdapter().getItemCount();
        }
        // Returns 0 before bind has set an adapter.
        return 0;
    }

    public void setTopSignBarData(SignInfo data) {
        if (topSignBar != null) {
            topSignBar.setSignInfo(data);
        }
    }

    public void showLoading() {
        // Clearing the scroll flags keeps the app bar from collapsing while there is no list to
        // scroll against.
        setAppBarScrollEnabled(false);
        if (emptyUI != null) {
            emptyUI.onLoading();
        }

        if (recommendRecyclerView != null) {
            recommendRecyclerView.setVisibility(GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat click is still recorded by the tracker but triggers no action.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == backTopView) {
            scrollToTop();
            if (shelfFragment != null) {
                shelfFragment.trackEvent("click_Item", "书架推荐区", "回到顶部");
            }
        } else if (v == allBookCountLayout) {
            if (shelfFragment != null) {
                shelfFragment.trackEvent("click_Item", "书架工具区", "查看全部书籍");
                shelfFragment.openAllBooks(false);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
        // Stored first, so isAtTop, isFullyScrolled and the exposure position math read the new
        // value.
        this.verticalOffset = verticalOffset;
        if (PluginRely.isDebuggable()) LOG.D("shelf_appbar", "onOffsetChanged:" + verticalOffset);
        // 更新回到顶部按钮状态
        if (verticalOffset == 0) {
            setBackTopVisibility(INVISIBLE);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            setBackTopVisibility(VISIBLE);
        } else {
            setBackTopVisibility(INVISIBLE);
        }

    }

    private void setBackTopVisibility(int visibility) {
        // The visibility check means the get_Item event fires once per change to visible, not on
        // every offset callback while collapsed.
        if (backTopView != null && backTopView.getVisibility() != visibility) {
            backTopView.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                if (shelfFragment != null) {
                    shelfFragment.trackEvent("get_Item","书架推荐区","回到顶部");
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (PluginRely.isDebuggable()) LOG.D("shelf_coordiantor", "onTouchEvent：" + ev.getAction());

        // Only a finger release on this layout's own touch handling schedules a pass; the event is
        // still handed to CoordinatorLayout.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleExpose();
        }

        return super.onTouchEvent(ev);
    }

    private void onScrollUpdate() {
        // 曝光书架条目
        if (!isFullyScrolled()) {
            exposeVisibleItems(topRecyclerView);
            exposeAllBookCount();
        }
        exposeVisibleItems(recommendRecyclerView);
    }

    private void exposeAllBookCount() {
        if (allBookCountLayout != null && allBookCountLayout.getVisibility() == View.VISIBLE) {
            allBookCountText.expose();
        }
    }

    private void exposeVisibleItems(RecyclerView recyclerView) {


        if (recyclerView != null) {
            // The loop stops at the first position that has no attached view. With no items, both
            // positions are RecyclerView.NO_POSITION and the single pass ends there.
            LinearLayoutManager layoutManager1 = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager1.findFirstVisibleItemPosition(), lastVisibleItem = layoutManager1.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                View viewByPosition = recyclerView.getLayoutManager().findViewByPosition(i);
                if (viewByPosition == null) {
                    return;
                }
                if (recyclerView == topRecyclerView) {
                    if (PluginRely.isDebuggable()) LOG.D("shelf_event", "tryExposeRecyclerViewItem 书架: " + i);
                    exposeView(viewByPosition);
                } else if (recyclerView == recommendRecyclerView) {
                    // Estimates the item's top inside this layout as the title's bottom plus the
                    // negative offset plus the item's y in its list. For a title bottom of 800,
                    // offset -200 and item y 500 this gives 1100; with a bottom of 1000 the item
                    // is not exposed.
                    float locInWindow = recommendTitle.getBottom() + verticalOffset + viewByPosition.getY();
                    if (PluginRely.isDebuggable())
                        LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: " + locInWindow + "---bottom: " + getBottom() + "--tv.Bottom" + recommendTitle.getBottom() + "--offsetChange: " + verticalOffset);
                    if (locInWindow <= getBottom()) {
                        if (PluginRely.isDebuggable()) LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: " + i);
                        exposeView(viewByPosition);
                    }
                }


            }

        }
    }


}
