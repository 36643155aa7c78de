package com.torbedor.iReader.message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page while the list is scrolled near its end (PRELOAD_ROWS rows before the
 * last), unless a page is loading or the list said there is no more.
 */
public class PreLoadRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int PRELOAD_ROWS = 3;

    private final OnLoadMoreListener listener;
    private boolean loading;
    private boolean noMoreData;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public PreLoadRecyclerViewScrollListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || loading || noMoreData || listener == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last >= manager.getItemCount() - 1 - PRELOAD_ROWS) {
            listener.onLoadMore();
        }
    }
}
