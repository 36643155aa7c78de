/*
 * Scroll listener for AbsListView. It first reports each scroll-state change to PluginRely, then
 * forwards both scroll callbacks to an optional delegate listener. The cache holder and the
 * preload and cleanup flags are stored at construction.
 */
package com.vellelor.cata.zyts.memory;

import android.widget.AbsListView;

import com.torbedor.iReader.cache.CacheHolder;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 对滚动事件的handle，统一在一起
 */
public class ScrollListenerWrapper implements AbsListView.OnScrollListener {

	private boolean preload;

	private boolean cleanup;
	/**
	 * 外接的监听器
	 */
	private AbsListView.OnScrollListener listener;

	private CacheHolder cache;

	public ScrollListenerWrapper(CacheHolder cache, boolean preload, boolean cleanup) {
		// Without a delegate, onScroll does nothing and onScrollStateChanged only notifies
		// PluginRely.
		this(cache, preload, cleanup, null);
	}

	public ScrollListenerWrapper(CacheHolder cache, boolean preload, boolean cleanup, AbsListView.OnScrollListener listener) {
		this.cache = cache;
		this.preload = preload;
		this.cleanup = cleanup;
		this.listener = listener;
	}



	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 交给外部的监听器处理
		if(listener != null){
			// The scroll arguments are passed to the delegate unchanged.
			listener.onScroll(absListView, firstVisibleItem,visibleItemCount,totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// PluginRely is notified for every state, and before the delegate sees it.
		PluginRely.onScrollStateChanged(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			boolean pauseOnScroll = preload;
		}

		// 交给外部的监听器处理
		if(listener != null){
			// The delegate receives the same view and state after PluginRely has been notified.
			listener.onScrollStateChanged(view, scrollState);
		}
	}
}
