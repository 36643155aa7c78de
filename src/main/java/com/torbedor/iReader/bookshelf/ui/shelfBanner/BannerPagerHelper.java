/*
 * Keeps a horizontal RecyclerView banner snapping one page at a time and maps adapter positions to
 * real page indices. bind stores the pager, adds a scroll listener wrapped according to a stored
 * pause mode, queues a one-shot jump to currentPosition after the next layout, and attaches the
 * PagerSnapHelper. currentPosition, set by the owner, anchors a window one real-count wide. After
 * each scroll state change the listener jumps back into that window when looping, updates the
 * indicator and forwards events to an optional PageChangeListener.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.memory.ScrollPauseConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

public class BannerPagerHelper {

	private BannerViewPager viewPager;
	private PagerSnapHelper snapHelper = new PagerSnapHelper();
	private PageChangeListener pageListener;
	private int currentPosition;

	/**
	 * Returns the adapter position of the view the snap helper would settle on. It returns 0 when
	 * there is no snap view or a NullPointerException is thrown, as happens before bind has set
	 * the pager.
	 */
	public int getSnapPosition() {
		try {
			RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
			View snapView = snapHelper.findSnapView(layoutManager);
			if (snapView != null) {
				return layoutManager.getPosition(snapView);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reduces the snap position modulo the adapter's real count. For 4 real items and snap
	 * position 9 the index is 1; a missing adapter or an empty list gives 0.
	 */
	public int getPageIndex() {
		int index = 0;
		BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
		if (adapter != null) {
			int size = adapter.getRealCount();
			int position = getSnapPosition();
			int currentIndex = size > 0 ? position % size : 0;
			index = currentIndex;
		}
		return index;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public void setPageListener(PageChangeListener pageListener) {

		this.pageListener = pageListener;
	}

	/**
	 * The smooth path goes through the layout manager's smoothScrollToPosition, which
	 * ShelfTopBanner overrides with a slower scroller; the other path places the page at once with
	 * no animation.
	 */
	public void scrollToPage(int position, boolean smooth) {
		if (viewPager == null) {
			return;
		}
		if (smooth) {
			viewPager.smoothScrollToPosition(position);
		} else {
			scrollToPageOffset(position);
		}
	}

	/**
	 * Runs once after the next layout pass and removes itself first, so later layouts do not pull
	 * the pager back. scrollToPositionWithOffset then pins the page's start edge at offset 0.
	 */
	private void registerLayoutListener() {
		// 添加布局完成监听
		viewPager.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 移除监听，避免重复回调
						viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// 布局完成后执行滚动
						viewPager.scrollToPosition(currentPosition);
						scrollToPageOffset(currentPosition);
					}
				});
	}

	public void bind(final BannerViewPager pager, final BannerIndicatorView indicator) {
		if (pager == null) {
			return;
		}
		this.viewPager = pager;
		attachScrollListener(pager, new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int position = getSnapPosition();
				BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) pager.getAdapter();
				int size = adapter.getRealCount();
				if (adapter.isLoopEnabled() && size > 0) {
					if (position < currentPosition) {
						// With 4 real items and currentPosition 4, a snap to 3 gives
						// offsetPosition 4 + 7 % 4 = 7 and then position 4 + 7 % 4 = 7. That is
						// the same index 3, now inside the window 4..7.
						int offsetPosition = currentPosition + (currentPosition + position) % size;
						position = currentPosition + offsetPosition % size;
						jumpToPage(position);
					} else if (position >= (currentPosition + size)) {
						// With 4 real items and currentPosition 4, a snap to 9 jumps to 4 + 9 % 4
						// = 5, which is index 1.
						position = currentPosition + (position % size);
						jumpToPage(position);
					}
				}
				// The indicator and onPageSelected receive the real index, never an adapter
				// position. onPageSelected is skipped for an empty list.
				int currentIndex = size > 0 ? position % size : 0;
				indicator.setSelectedIndex(currentIndex);
				if (pageListener != null) {
					pageListener.onScrollStateChanged(recyclerView, newState);
					if (size > 0) {
						pageListener.onPageSelected(currentIndex);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (pageListener != null) {
					pageListener.onScrolled(recyclerView, dx, dy);
				}
			}
		});
		registerLayoutListener();
		snapHelper.attachToRecyclerView(pager);

	}

	/**
	 * Used by the loop correction, so moving back into the window is not animated.
	 */
	private void jumpToPage(int i) {
		scrollToPage(i, false);
	}

	/**
	 * Wraps the given listener in a PauseOnScrollListener, with its two flags chosen by the stored
	 * pause mode values 3, 2 and 1.
	 */
	private void attachScrollListener(final RecyclerView view,final RecyclerView.OnScrollListener onScrollListener) {
		if (view == null) {
			throw new IllegalArgumentException("view 不能为空");
		}
		int state = ScrollPauseConfig.getPauseMode(APP.getAppContext());

		RecyclerView.OnScrollListener scrollListener = null;
		if (state == 3) {
			scrollListener = new PauseOnScrollListener(false,false, onScrollListener);
		} else if (state == 2) {
			scrollListener = new PauseOnScrollListener(false,true, onScrollListener);
		} else if (state == 1) {
			scrollListener = new PauseOnScrollListener(true,true, onScrollListener);
		}

		view.addOnScrollListener(scrollListener);
	}

	// viewPager滑动到指定偏移
	private void scrollToPageOffset(int position) {
		if (viewPager == null) {
			return;
		}
		// The cast requires a LinearLayoutManager, which ShelfTopBanner installs.
		LinearLayoutManager layoutManager = (LinearLayoutManager) viewPager.getLayoutManager();
		layoutManager.scrollToPositionWithOffset(position, 0);
	}
}
