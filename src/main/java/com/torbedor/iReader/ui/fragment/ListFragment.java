package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.api.ApiMgr;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.loadmore.LoadMoreFooter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * A page that shows a list of T's items loaded by its presenter P. Its layout holds the list
 * (R.id.list_recycler_view), optionally a pull-to-refresh around it (R.id.list_refresh_layout)
 * and a place for the state view (R.id.list_state_container): the view createErrorView makes,
 * showing loading, or failure with a retry. The list shows once the adapter has items; loadMore
 * runs when the list is scrolled to its end.
 */
public abstract class ListFragment<T, P extends FragmentPresenter> extends BaseFragment<P> {

    /** Whether showLoading shows the loading state. */
    public static class LoadingState {
        private boolean loadingEnabled;

        public void setLoadingEnabled(boolean enabled) {
            loadingEnabled = enabled;
        }

        public boolean isLoadingEnabled() {
            return loadingEnabled;
        }
    }

    /** Analytics: the page's name and type. */
    protected String mPage;
    protected String mPageType;

    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    protected SwipeRefreshLayout mRefreshLayout;
    protected final LoadingState mLoadingState = new LoadingState();

    private ViewGroup mStateContainer;
    private LoadMoreFooter mErrorView;
    private EmptyUI mEmptyView;
    private boolean mListShown;

    /** The list's adapter; its items are what the page shows. */
    public abstract RecyclerView.Adapter createAdapter();

    /** The view that shows loading and failure; null for none. */
    protected LoadMoreFooter createErrorView() {
        return null;
    }

    /** The list was scrolled to its end. */
    public void loadMore() {
        onLoadData();
    }

    /** Loads the list anew (retry, pull-to-refresh). */
    public void reloadData() {
    }

    /** Pull-to-refresh. */
    public void onRefreshData() {
        reloadData();
    }

    /** Loads the next page (the list was scrolled to its end). */
    public void onLoadData() {
    }

    /** The state page's retry was clicked. */
    public void retryLoad() {
    }

    /** The presenter's item; isLastItem: no more pages follow. */
    public void onItemUpdated(T item, boolean fromCache, boolean isLastItem) {
    }

    /** The page's views exist and the list is set up. */
    public void onInitView(View view, Bundle savedInstanceState) {
    }

    /** The state page (loading/none/error) from the registered EmptyUI.Factory; null for none. */
    protected EmptyUI createEmptyView() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null || mStateContainer == null) {
            return null;
        }
        return factory.create(mStateContainer);
    }

    /** The presenter's result; isFirstPage/isStart: whether it is the list's first page. */
    public void onDataLoaded(T result, boolean isFirstPage, boolean isStart) {
    }

    /** The page's views exist. */
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    /** The list has items and is shown. */
    public void onListShown() {
    }

    /** The load gave no items. */
    public void onLoadEmpty() {
    }

    /** The load failed. */
    public void onLoadError() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.list_recycler_view);
        mRefreshLayout = view.findViewById(R.id.list_refresh_layout);
        mStateContainer = view.findViewById(R.id.list_state_container);
        mAdapter = createAdapter();
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onItemsChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onItemsChanged();
                }
            });
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshData();
                }
            });
        }
        mErrorView = createErrorView();
        if (mErrorView != null && mStateContainer != null) {
            View stateView = mErrorView.getView();
            if (stateView.getParent() != null) {
                ((ViewGroup) stateView.getParent()).removeView(stateView);
            }
            mStateContainer.addView(stateView);
            mStateContainer.setVisibility(View.GONE);
        }
        mEmptyView = createEmptyView();
        if (mEmptyView != null) {
            mEmptyView.onErrorClick(ui -> {
                retryLoad();
                return kotlin.Unit.INSTANCE;
            });
        }
        onContentViewCreated(view, savedInstanceState);
        onInitView(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    private void onItemsChanged() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != mAdapter) {
            // The list shows mAdapter through a wrapper (SuperRecyclerView): it is told too.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (mAdapter.getItemCount() > 0) {
            if (mStateContainer != null) {
                mStateContainer.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mEmptyView != null) {
                mEmptyView.hide();
            }
            if (!mListShown) {
                mListShown = true;
                onListShown();
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.onNone();
            } else if (mStateContainer != null) {
                mStateContainer.setVisibility(View.GONE);
            }
            onLoadEmpty();
        }
    }

    /** Shows the loading state while the list is empty (only with mLoadingState enabled). */
    public void showLoading() {
        if (!mLoadingState.isLoadingEnabled() || mErrorView == null || mStateContainer == null) {
            return;
        }
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            mStateContainer.setVisibility(View.VISIBLE);
            mErrorView.onLoading();
        }
    }

    /**
     * Starts or stops the refresh indicator. Stopping it while the list is still empty means the
     * load failed: the state view shows the failure.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(refreshing);
        }
        if (!refreshing && mAdapter != null && mAdapter.getItemCount() == 0) {
            if (mErrorView != null && mStateContainer != null) {
                mStateContainer.setVisibility(View.VISIBLE);
                mErrorView.onError();
            }
            onLoadError();
        }
    }
}
