/*
 * A RecyclerView that wraps any adapter set on it in AutoLoadAdapter, which lays out registered
 * header views, then the wrapped adapter's rows, then registered footer views, and that calls a
 * LoadMoreListener when scrolling nears the end. setLayoutManager records whether a list, grid or
 * staggered manager is in use, and the visible-position helpers and the binding code branch on
 * that record. One load-more cycle runs like this: onScrolled sets loadingMore and calls
 * onLoadMore, and further triggers stay blocked until notifyLoadComplete clears the flag, sets
 * footer visibility and refreshes the wrapper. addHeaderView and addFooterView only update counts
 * and lists, so their rows appear on the next bind or refresh.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vellelor.cata.zyts.memory.ScrollPauseConfig;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

public class SuperRecyclerView extends RecyclerView {
    /**
     * Distance from the last row at which loading starts, counted in wrapper rows. For example,
     * with 30 wrapper rows, onScrolled triggers once the last visible position is 24 or more (30 -
     * 1 - 5).
     */
    public static final int LOAD_MORE_THRESHOLD = 5;
    public static final int NO_POSITION = -1;
    /**
     * lastLoadPosition starts at this value and keeps it until the first load-more trigger stores
     * a visible position.
     */
    public static final int NO_LOAD_POSITION = 0;

    /**
     * These values, and the unnamed value 3, are compared with the mode read from
     * ScrollPauseConfig in attachScrollListener.
     */
    public static final int PAUSE_ON_FLING = 2;
    public static final int PAUSE_ALL_ON_SCROLL = 1;

    // View types of the header and footer rows, kept clear of the small types adapters use.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    enum ELayoutManagerType {
        LayoutManager_List,
        LayoutManager_Grid,
        LayoutManager_Staggered
    }

    /**
     * Changed only by setLayoutManager, and only for the three known manager classes. The position
     * getters cast getLayoutManager() according to this value, so it must match the manager
     * actually set.
     */
    private ELayoutManagerType layoutManagerType = ELayoutManagerType.LayoutManager_List;

    /**
     * When false, header rows drop out of getItemCount and every position offset, but headerCount
     * and headerViews are kept.
     */
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;

    /**
     * Both counts only grow in this class; they track the sizes of footerViews and headerViews,
     * whatever the enabled flags are.
     */
    private int footerCount = 0;
    private int headerCount = 0;
    /**
     * Scratch array filled by StaggeredGridLayoutManager with one position per span.
     */
    private int[] spanPositions;
    private LoadMoreListener loadMoreListener;
    /**
     * Positions in the wrapped adapter's numbering, with no header offset; each caller subtracts
     * shownHeaderCount before checking this list.
     */
    private List<Integer> fullSpanPositions;
    private boolean reverse;
    /**
     * Set by callers; while true, onScrolled never starts a load.
     */
    private boolean refreshing;
    /**
     * dy of the most recent onScrolled call, read when the scroll state changes to tell whether
     * the last movement was upward.
     */
    private int lastScrollDy;
    private int lastLoadPosition;
    /**
     * Set before onLoadMore is called and cleared by notifyLoadComplete, so one load is in flight
     * at a time.
     */
    private boolean loadingMore;
    private OnScrollPositionListener scrollListener;

    private boolean loadMoreEnabled; //加载更多的开关
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;
    private AutoLoadAdapter autoLoadAdapter;
    /**
     * The same object that AutoLoadAdapter wraps; isFooterPosition reads its count, so it must be
     * non-null there.
     */
    private Adapter originalAdapter;

    private List<View> headerViews = new ArrayList<View>();//存header View
    private List<View> footerViews = new ArrayList<View>();//存footer View

    public SuperRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Shared by all three constructors, so every instance gets the same animator setting and
     * scroll handling.
     */
    private void initialize() {
        // With no item animator, the full refreshes from notifyLoadComplete show at once instead
        // of animating.
        setItemAnimator(null);

        attachScrollListener(this, new OnScrollListener() {// 滑动监听

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Since lastScrollDy holds only the last onScrolled delta, this reacts to the
                // direction of the most recent movement at each state change.
                if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    //以下行为仅适用于瀑布流
                    if (lastScrollDy < 0) {
                        if (getFirstVisiblePosition() < 15) {
                            // 瀑布流上滑时item的排列可能错位，靠近顶部时刷新span分配
                            ((StaggeredGridLayoutManager) getLayoutManager()).invalidateSpanAssignments();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastScrollDy = dy;
                int lastVisibleItem = getLastVisiblePosition();
                int firstVisiblePosition = getFirstVisiblePosition();

                // Trigger needs a listener, footers and load-more enabled, no load or refresh
                // under way, movement toward the end, and the last visible row within
                // LOAD_MORE_THRESHOLD of the wrapper's last row. The wrapper count includes shown
                // headers and footers.
                if (loadMoreListener != null && footerEnabled
                    && loadMoreEnabled && !loadingMore && !refreshing
                    && (reverse ? dy >= 0 : dy > 0)
                    && lastVisibleItem >= autoLoadAdapter.getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
                    // 滑到距末尾不足LOAD_MORE_THRESHOLD项时触发加载更多
                    setLoadingMore(true);
                    // notifyLoadComplete reads this position.
                    lastLoadPosition = lastVisibleItem;
                    // loadingMore is already true here, so scroll events raised while the listener
                    // runs cannot start a second load.
                    loadMoreListener.onLoadMore();
                }
                if (scrollListener != null) {
                    // Reported on every scroll event, whether or not a load was started.
                    scrollListener.onScrollPosition(firstVisiblePosition, dy);
                }
            }
        });
    }

    private void setLayoutManagerType(ELayoutManagerType layoutManagerType) {
        this.layoutManagerType = layoutManagerType;
    }

    /**
     * 在RecyclerView上添加滑动监听
     */
    private void attachScrollListener(RecyclerView recyclerView, OnScrollListener scrollListener) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        PauseOnScrollListener listener = null;
        int pauseScrollMode = ScrollPauseConfig.getPauseMode(APP.getAppContext());
        if (pauseScrollMode == 3) {
            listener = new PauseOnScrollListener(false, false, scrollListener);
        } else if (pauseScrollMode == PAUSE_ON_FLING) {
            listener = new PauseOnScrollListener(false, true, scrollListener);
        } else if (pauseScrollMode == PAUSE_ALL_ON_SCROLL) {
            listener = new PauseOnScrollListener(true, true, scrollListener);
        }
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Returns Integer.MIN_VALUE for a null or empty array; for example, {7, 9} gives 9.
     */
    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        int size = lastPositions == null ? 0 : lastPositions.length;
        for (int i = 0; i < size; i++) {
            max = Math.max(max, lastPositions[i]);
        }
        return max;
    }

    /**
     * Returns Integer.MAX_VALUE for a null or empty array; for example, {3, 1} gives 1.
     */
    private int findMin(int[] firstPositions) {
        int min = Integer.MAX_VALUE;
        int size = firstPositions == null ? 0 : firstPositions.length;
        for (int i = 0; i < size; i++) {
            min = Math.min(min, firstPositions[i]);
        }
        return min;
    }

    /**
     * Offset between wrapper positions and wrapped-adapter positions, used by all of the position
     * arithmetic.
     */
    private int shownHeaderCount() {
        return headerEnabled ? headerCount : 0;
    }

    /**
     * A fresh container for each header or footer holder. Its
     * StaggeredGridLayoutManager.LayoutParams lets onBindViewHolder cast the params and set full
     * span.
     */
    private LinearLayout newContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }

    /**
     * A View can have only one parent, and ViewGroup.addView throws if the view is still attached
     * elsewhere, so a header or footer view moving between recycled holders must be detached
     * first.
     */
    private void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * On later calls, only a staggered manager causes the cached container's layout params to be
     * replaced with staggered ones.
     */
    private LinearLayout obtainHeaderContainer(ELayoutManagerType type) {
        if (headerContainer == null) {
            headerContainer = new LinearLayout(getContext());
            // StaggeredGridLayoutManager.LayoutParams extends RecyclerView.LayoutParams, so one
            // container works with every manager type. This container is cached and returned on
            // later calls.
            LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerContainer.setLayoutParams(lp);
            headerContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            if (type == ELayoutManagerType.LayoutManager_Staggered) {
                ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
                if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    headerContainer.setLayoutParams(lp);
                }
            }
        }
        return headerContainer;
    }

    /**
     * Mirrors obtainHeaderContainer for the cached footer container.
     */
    private LinearLayout obtainFooterContainer(ELayoutManagerType type) {
        if (footerContainer == null) {
            footerContainer = new LinearLayout(getContext());
            LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            footerContainer.setLayoutParams(lp);
            footerContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            if (type == ELayoutManagerType.LayoutManager_Staggered) {
                ViewGroup.LayoutParams lp = footerContainer.getLayoutParams();
                if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    footerContainer.setLayoutParams(lp);
                }
            }
        }
        return footerContainer;
    }


    /**
     * @param loadMoreEnabled 是否显示footer
     */
    public void notifyLoadComplete(boolean loadMoreEnabled, int insertPosition) {
        setFooterEnabled(loadMoreEnabled);
        loadingMore = false;
        // Both branches do a full refresh, since the number of rows that changed is not known
        // here. The insertPosition argument is not read.
        if (lastLoadPosition == NO_LOAD_POSITION) {
            getAdapter().notifyDataSetChanged();
        } else {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A switch separate from footer visibility; both must be true for onScrolled to trigger.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * In reverse mode a scroll event with dy of 0 also qualifies for loading.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Goes through autoLoadAdapter, so a non-null adapter must already be set. No refresh is
     * issued; row counts change on the next notify.
     */
    public void setHeaderEnabled(boolean enabled) {
        autoLoadAdapter.setHeaderEnabled(enabled);
    }

    /**
     * Hides footer rows from getItemCount and blocks load-more triggers in onScrolled; no refresh
     * is issued here.
     */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Example: with 2 shown headers and 10 wrapped rows, positions 12 and above are footers.
     */
    public boolean isFooterPosition(int position) {
        // Headers are counted here only while headerEnabled is true.
        return position >= shownHeaderCount() + originalAdapter.getItemCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < shownHeaderCount();
    }

    /**
     * Same as the two-argument form with insertPosition 0.
     */
    public void notifyLoadComplete(boolean loadMoreEnabled) {
        notifyLoadComplete(loadMoreEnabled, 0);
    }

    public void setLayoutManagerKeepingPosition(LayoutManager layout) {
        // Read before the swap, with layoutManagerType still describing the old manager, because
        // setLayoutManager updates the type.
        int firstVisiblePositionBeforeChange = getFirstVisiblePosition();
        setLayoutManager(layout);

        // For staggered managers the position is not restored; the new manager starts at its own
        // default.
        if (!(layout instanceof StaggeredGridLayoutManager)) {
            getLayoutManager().scrollToPosition(firstVisiblePositionBeforeChange);
        }
    }

    /**
     *
     * @param listener 在onScrolled中回调 参数为firstVisiblePosition, dy
     */
    public void setScrollPositionListener(OnScrollPositionListener listener) {
        this.scrollListener = listener;
    }


    /**
     * The list is kept by reference and read during binding and span lookup, so a change takes
     * effect on the next bind or refresh.
     */
    public void setFullSpanPositions(List<Integer> fullSpanPositions) {
        this.fullSpanPositions = fullSpanPositions;
    }

    /**
     * Returns null when no header has been added.
     */
    public View getFirstHeaderView() {
        if (headerViews != null && headerViews.size() > 0) {
            return headerViews.get(0);
        } else {
            return null;
        }
    }

    /**
     * Result is a wrapper position, counting shown headers. A layout manager must be set, because
     * this method, unlike getFirstVisiblePosition, does not check for null.
     */
    public int getLastVisiblePosition() {
        int position;
        if (layoutManagerType == ELayoutManagerType.LayoutManager_List) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) // 瀑布流
        {
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) getLayoutManager();
            if (spanPositions == null || spanPositions.length != slm.getSpanCount()) {
                // The array is allocated again only when the span count changes. It is
                // shared with getFirstVisiblePosition to avoid an allocation on every scroll
                // callback.
                spanPositions = new int[slm.getSpanCount()];
            }
            // Each span reports its own last visible row; the largest is the last visible position
            // overall.
            slm.findLastVisibleItemPositions(spanPositions);
            position = findMax(spanPositions);
        } else {
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * Linear scan; intValue() compares numbers, not Integer identity. A null list means no
     * position spans fully.
     */
    public boolean isFullSpanPosition(int position) {
        if (fullSpanPositions != null) {
            for (Integer integer : fullSpanPositions) {
                if (integer.intValue() == position) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Returns 0 when no layout manager is set. For staggered managers the smallest per-span first
     * position is used.
     */
    public int getFirstVisiblePosition() {
        int position = 0;
        if (getLayoutManager() != null) {
            if (layoutManagerType == ELayoutManagerType.LayoutManager_List) {
                position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
                position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            } else if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                if (spanPositions == null || spanPositions.length != layoutManager.getSpanCount()) {
                    spanPositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findFirstVisibleItemPositions(spanPositions);
                position = findMin(spanPositions);
            }
        }
        return position;
    }

    /**
     * Counts every added header and footer, even while headerEnabled or footerEnabled is false, so
     * it can exceed the rows shown.
     */
    public int getExtraItemCount() {
        return headerCount + footerCount;
    }

    /**
     * @description 【尾部】
     */
    public void addFooterView(View view) {
        footerCount++;
        footerViews.add(view);
    }

    /**
     * @description 【顶部】
     */
    public void addHeaderView(View view) {
        headerCount++;
        headerViews.add(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 对传入的Adapter包装，由AutoLoadAdapter来建立header、footer和每行item的View
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            autoLoadAdapter = new AutoLoadAdapter(adapter);
        } else {
            autoLoadAdapter = null;
        }
        originalAdapter = adapter;
        // swapAdapter with true removes and recycles the views of the previous adapter, as
        // setAdapter would.
        super.swapAdapter(autoLoadAdapter, true);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            //多列时通过spanSizeLookup决定某个item是否占满一行
            GridLayoutManager grid = (GridLayoutManager) layout;
            // Replaces any SpanSizeLookup the caller set on the grid.
            grid.setSpanSizeLookup(new FullSpanLookup(grid.getSpanCount()));
            setLayoutManagerType(ELayoutManagerType.LayoutManager_Grid);
        } else if (layout instanceof LinearLayoutManager) {
            setLayoutManagerType(ELayoutManagerType.LayoutManager_List);
        } else if (layout instanceof StaggeredGridLayoutManager) {
            setLayoutManagerType(ELayoutManagerType.LayoutManager_Staggered);
        }
        super.setLayoutManager(layout);
    }

    /**
     * header、footer和全幅位置占满一行
     */
    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private int spanCount;

        public FullSpanLookup(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // Example: with 1 shown header and fullSpanPositions {0}, position 0 (header) and
            // position 1 (wrapped row 0) take all spans, and position 2 takes one.
            return isHeaderPosition(position) || isFooterPosition(position) || isFullSpanPosition(position - shownHeaderCount()) ? spanCount : 1;
        }
    }

    /**
     * 带点击和长按回调的ViewHolder
     */
    public static class ClickViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {
        /**
         * Not updated in this class; the binding code must assign it, because the listener
         * receives this value.
         */
        public int position;
        private ItemClickListener listener;

        public ClickViewHolder(View itemView) {
            this(itemView, null);
        }

        public ClickViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(this.position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongClick(this.position);
            return true;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollPositionListener {
        void onScrollPosition(int firstVisiblePosition, int dy);
    }

    /**
     * 点击事件的接口
     */
    public interface ItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Row order is shown headers, then wrapped rows, then shown footers. All of the offsets come
     * from the outer view's counts and flags.
     */
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView.Adapter wrappedAdapter;

        private HeaderViewHolder headerHolder;
        private FooterViewHolder footerHolder;

        public AutoLoadAdapter(RecyclerView.Adapter adapter) {
            wrappedAdapter = adapter;
        }

        /**
         * Example: 2 headers, 10 wrapped rows and 1 footer give 13 rows; with headers disabled,
         * 11.
         */
        @Override
        public int getItemCount() {
            int count = wrappedAdapter.getItemCount();
            if (headerEnabled) {
                count += headerCount;
            }

            if (footerEnabled) {
                count += footerCount;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // View types TYPE_HEADER, TYPE_FOOTER and 2 (full span) are reserved. onCreateViewHolder
            // never passes TYPE_HEADER or TYPE_FOOTER to the wrapped adapter. Type 2 still goes to
            // the wrapped adapter for creation.
            if (headerCount > 0 && position < headerCount && headerEnabled) {
                viewType = TYPE_HEADER;
            } else if (position >= shownHeaderCount() && position < shownHeaderCount() + wrappedAdapter.getItemCount()) {
                int realPos = position - shownHeaderCount();
                if (isFullSpanPosition(realPos)) {
                    viewType = 2;
                } else {
                    viewType = wrappedAdapter.getItemViewType(realPos);
                }
            } else {
                // Any position past the wrapped rows; getItemCount only reaches this range while
                // footers are enabled.
                viewType = TYPE_FOOTER;
            }
            return viewType;
        }

        /**
         * Writes the outer view's flag; callers must refresh the adapter for rows to change.
         */
        public void setHeaderEnabled(boolean headerEnabled) {
            SuperRecyclerView.this.headerEnabled = headerEnabled;
        }

        //header和footer的View放入各自的容器，其余item交给被包装的adapter绑定
        //瀑布流下header、footer和全幅位置占满整行
        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                // The last bound header holder is kept here.
                headerHolder = (HeaderViewHolder) holder;
                if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    ViewGroup.LayoutParams lp = headerHolder.container.getLayoutParams();
                    if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        headerHolder.container.setLayoutParams(lp);
                    }

                    // The params check above guarantees this cast, since the container is the
                    // holder's itemView.
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView
                            .getLayoutParams();
                    layoutParams.setFullSpan(true);
                }

                // The header index equals the wrapper position, since headers occupy 0 to
                // headerCount - 1. The Integer tag check skips rebinding when this container
                // already holds that header.
                if (headerHolder.container.findViewWithTag(position) == null && headerViews.size() > 0 && position >= 0 && position < headerViews.size()) {
                    // A recycled holder may still hold another header's view, so the container is
                    // emptied first.
                    headerHolder.container.removeAllViews();
                    detachFromParent(headerViews.get(position));
                    headerViews.get(position).setTag(position);
                    headerHolder.container.addView(headerViews.get(position));
                }
            } else if (holder instanceof FooterViewHolder) {

                footerHolder = (FooterViewHolder) holder;
                if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    ViewGroup.LayoutParams lp = footerHolder.container.getLayoutParams();
                    if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        footerHolder.container.setLayoutParams(lp);
                    }

                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView
                            .getLayoutParams();
                    layoutParams.setFullSpan(true);
                }

                // Example: 2 shown headers, 10 wrapped rows, position 12 gives footer index 0.
                int pos = position - wrappedAdapter.getItemCount() - shownHeaderCount();
                if (footerHolder.container.findViewWithTag(pos) == null && footerViews.size() > 0 && pos >= 0 && pos < footerViews.size()) {
                    footerHolder.container.removeAllViews();
                    detachFromParent(footerViews.get(pos));
                    footerViews.get(pos).setTag(pos);
                    footerHolder.container.addView(footerViews.get(pos));
                }
            } else {
                // 如果布局管理模式是瀑布流
                if (layoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    // 如果给定的位置是全幅的
                    if (isFullSpanPosition(position - shownHeaderCount())) {
                        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                        // 如果布局参数 不是 StaggeredGridLayoutManager.LayoutParams 的实例，则以当前高度重新创建
                        if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                            // Keeps the view's current height; before its first layout that can be
                            // 0.
                            lp = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, holder.itemView.getHeight());
                            holder.itemView.setLayoutParams(lp);
                        }

                        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                        layoutParams.setFullSpan(true);
                    }
                }
                // The wrapped adapter sees its own numbering; with 2 shown headers, wrapper
                // position 5 binds wrapped row 3.
                wrappedAdapter.onBindViewHolder(holder, position - shownHeaderCount());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(newContainer());
            }

            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(newContainer());
            }
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)
                    && wrappedAdapter != null)
                wrappedAdapter.onViewRecycled(holder);
        }

        /**
         * container is the item view itself; onBindViewHolder puts at most one header view in it.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout container;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView;
            }
        }

        /**
         * Like HeaderViewHolder; each footer holder's container holds at most one footer view.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout container;

            public FooterViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView;
            }
        }
    }
}
