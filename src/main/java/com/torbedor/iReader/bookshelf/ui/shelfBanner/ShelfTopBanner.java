/*
 * Vertical compound view showing a paged banner with indicator dots, a title, a description and a
 * placeholder image for an empty list. The constructor reads the loop and delay settings, then
 * builds the views, a slowed horizontal layout manager, a BannerPagerHelper and an adapter.
 * setData switches between the placeholder and the pager and recomputes whether looping is
 * possible. With looping on, it starts the pager one real-count into the adapter so it can scroll
 * both ways. Auto-play is an AutoScroller re-posted on this view. autoPlaying marks a pending
 * post, and autoScrollPaused marks auto-play that should resume after a touch ends.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShelfTopBanner extends LinearLayout {

	// 广告数据
	private List<IMultiData>     dataList;
	// 无广告时显示占位图
	private ImageView            emptyView;
	private BannerViewPager      viewPager;
	// 指示点
	private BannerIndicatorView  indicatorView;
	// 广告数据适配器
	private BaseBannerPageAdapter pageAdapter;
	// banner状态助手，滚动/跳转 indicatorView状态
	private BannerPagerHelper    pagerHelper;
	// 自动轮播
	private AutoScroller         autoScroller;
	// 自动轮播间隔
	private long                 autoScrollDelay = -1;
	// banner标题
	private TextView             welfareTitleView;
	// banner描述
	private TextView             welfareDesView;
	// 分割线
	private View                 signLine;
	// 设置是否支持循环滚动
	private boolean              loopEnabled = true;
	// 外部设置的循环滚动开关
	private boolean              loopRequested = true;
	/**
	 * True only while an AutoScroller post is pending; AutoScroller stops re-posting once this is
	 * false.
	 */
	private boolean autoPlaying; // 记录是否正在自动滚动
	private boolean autoScrollPaused = false; // 标志位，触摸结束后据此恢复自动轮播

	// 点击事件监听器
	private OnClickListener bannerClickListener;

	public ShelfTopBanner(Context context) {
		this(context, null);
	}

	public ShelfTopBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 根据循环状态启动或暂停自动轮播
	private void updateAutoScroll() {
		// Starting goes through startAutoScroll, which does nothing when the stored delay is 0 or
		// less or when looping turns out to be unavailable.
		if (loopEnabled && !autoPlaying) {
			restartAutoScroll(); // 启动自动轮播
		} else if (!loopEnabled && autoPlaying) {
			pauseAutoScroll(); // 暂停自动轮播
		}
	}


	// 初始化View
	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		View inflate = LayoutInflater.from(context)
				.inflate(R.layout.include_banner_shelf_viewpager, this, true);
		viewPager = inflate.findViewById(R.id.id_bannerViewPager);
		indicatorView = inflate.findViewById(R.id.Id_indicator);
		emptyView = inflate.findViewById(R.id.Id_empty_View);
		welfareTitleView = inflate.findViewById(R.id.welfare_tv);
		welfareDesView = inflate.findViewById(R.id.welfare_des_tv);
		signLine = inflate.findViewById(R.id.shelf_sign_line);
		// 平滑滚动速度减慢
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
				// 默认是LinearSmoothScroller
				// 这个参数控制滚动速度
				LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
					// 返回滚动一像素所需的毫秒数，这里自定义速度系数
					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// This is milliseconds per pixel. At density 2 it gives 0.25 ms per pixel,
						// so a 1000 px page takes about 250 ms.
						return 0.5f/displayMetrics.density;
					}

				};

				linearSmoothScroller.setTargetPosition(position);
				startSmoothScroll(linearSmoothScroller);
			};
		};

		welfareTitleView.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (bannerClickListener != null) {
					bannerClickListener.onClick(v); // 调用传递进来的点击事件监听器
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		viewPager.setLayoutManager(linearLayoutManager);
		pagerHelper = new BannerPagerHelper();
		autoScroller = new AutoScroller(this);
		setupAdapter();
	}


	private void setupAdapter() {
		pageAdapter = new BaseBannerPageAdapter();
		viewPager.setAdapter(pageAdapter);
		// The adapter must be set before bind, so the helper's scroll listener finds it when
		// casting getAdapter.
		pagerHelper.bind(viewPager, indicatorView);
	}


	private void updateLoopAvailability() {
		// Loop follows the requested setting, but is off for a non-null list of zero or one item.
		// A later longer list turns it back on when loop is requested.
		if (dataList != null) {
			// For example, 1 item with loop requested gives loopEnabled false, and 3 items give
			// true.
			loopEnabled = loopRequested && dataList.size() > 1;
		}
	}

	public void setPageChangeListener(PageChangeListener pageListener) {
		if (pagerHelper != null) {
			pagerHelper.setPageListener(pageListener);
		}
	}


	// 参数控制是否重置暂停状态
	private void stopAutoScroll(boolean isManual) {
		if (!isManual) {
			if (autoScrollPaused) {
				autoScrollPaused = false;
			}
		}

		if (autoPlaying) {
			autoPlaying = false;
			removeCallbacks(autoScroller);
		}
	}




	private void scrollToItem(int position){
		// With looping, the pager starts one full real-count in, for example adapter position 5
		// for 5 items. The helper's currentPosition gets the same value, because its loop
		// correction and post-layout jump use it. dataList must be non-null here.
		int offset = dataList.size() * 1;
		pagerHelper.setCurrentPosition(loopEnabled ? position + offset : position);
		viewPager.scrollToPosition(loopEnabled ? position + offset : position);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A finger down stops pending posts only when auto-play was started; the event is
				// still passed on, so the pager scrolls normally.
				if (autoScrollPaused) { // 用户手动滑动时取消自动轮播
					stopAutoScroll(true); // 手动停止，不改变暂停标志位
				}
				break;
			case MotionEvent.ACTION_CANCEL: // 事件被取消时重新设置自动轮播
			case MotionEvent.ACTION_UP: // 手指离开屏幕时重新设置自动轮播
			case MotionEvent.ACTION_OUTSIDE: // 触摸发生在视图外时重新设置自动轮播
				//开启一个定时器
				if (autoScrollPaused) { // 用户停止滑动时启动自动轮播
					// Resumes with the last delay. If looping has since become unavailable,
					// startAutoScroll returns without posting.
					startAutoScroll(autoScrollDelay); // 启动自动轮播
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * 自动滚动类
	 */
	static class AutoScroller implements Runnable {

		/**
		 * A weak reference, so a pending post does not keep a discarded banner alive.
		 */
		private final WeakReference<ShelfTopBanner> bannerRef;

		AutoScroller(ShelfTopBanner banner) {
			this.bannerRef = new WeakReference<>(banner);
		}

		@Override
		public void run() {
			ShelfTopBanner banner = bannerRef.get();
			// Each run moves one adapter position past the current snap and re-posts the same
			// instance. The chain ends once autoPlaying is cleared or the banner is gone.
			if (banner != null && banner.pagerHelper != null &&  banner.autoPlaying) {
				// 向后滚动1位
				int nextItem = banner.pagerHelper.getSnapPosition() + 1;
				// 设置下一个item的位置，是否平滑滚动
				banner.pagerHelper.scrollToPage(nextItem, true);
				// 开启下一次滚动
				banner.postDelayed(banner.autoScroller, banner.autoScrollDelay);
			}
		}
	}

	public boolean getLoopEnabled() {
		return loopEnabled;
	}

	public int getCurrentIndex(){
		// Returns the real page index, not the adapter position.
		return pagerHelper.getPageIndex();
	}


	/**
	 * 设置福利数据
	 *
	 * @param dataList
	 */
	public void setData(List<IMultiData> dataList) {
		this.dataList = dataList;
		// For a list that Util.isNull reports, the placeholder is shown and auto-play stops with
		// its resume flag cleared. The adapter is then given the list with looping off.
		if (Util.isNull(dataList)) {
			emptyView.setVisibility(VISIBLE);
			indicatorView.setVisibility(GONE);
			signLine.setVisibility(GONE);
			pauseAutoScroll(); // 手动暂停自动轮播
			pageAdapter.setData(this.dataList, false); // 关闭无限轮播
		} else {
			emptyView.setVisibility(GONE);
			indicatorView.setVisibility(VISIBLE);
			signLine.setVisibility(VISIBLE);

			if (pageAdapter == null) {
				setupAdapter();
			}
			// Loop availability must be settled before the adapter gets the list, because the loop
			// flag decides the start offset that scrollToItem applies.
			updateLoopAvailability();
			indicatorView.initIndicator(this.dataList.size(), 0);
			pageAdapter.setData(this.dataList, loopEnabled);
			updateAutoScroll();

			scrollToItem(0);
		}
	}

	public void setEmptyImage(Bitmap bitmap){
		if (emptyView != null) {
			emptyView.setImageBitmap(bitmap);
		}
	}

	public void setLoopEnabled(boolean isLoopEnabled) {
		// updateLoopAvailability may turn loopEnabled back off when the current list has one item
		// or fewer.
		loopEnabled = isLoopEnabled;
		loopRequested = isLoopEnabled;
		if (pageAdapter == null) {
			setupAdapter();
		}
		updateLoopAvailability();
		updateAutoScroll();
		pageAdapter.setLoopEnabled(loopEnabled);
		// When looping is off, the snap position is converted to a real index so it stays inside
		// the shorter adapter range. For 4 items at adapter position 9, that is page 1.
		int scrollPosition = loopEnabled ? pagerHelper.getSnapPosition() : pagerHelper.getPageIndex();
		pagerHelper.scrollToPage(scrollPosition, false);
	}

	public void setBannerClickListener(OnClickListener listener) {
		this.bannerClickListener = listener;
	}
	/**
	 * 开始自动轮播任务
	 * 方法内无需外层调用removeCallbacks
	 * @param delayTime 自动轮播间隔
	 */
	public void startAutoScroll(long delayTime) {
		if (delayTime <= 0) {
			return;
		}
		// 如果已在滚动，先停止
		if (autoPlaying) {
			// Cancels any pending post first, so only one AutoScroller chain runs.
			pauseAutoScroll();
		}

		updateLoopAvailability();
		if (!loopEnabled) {
			return;
		}

		// Set before posting, so a touch during auto-play pauses it and a later finger up resumes
		// it.
		autoScrollPaused = true; // 设置暂停标志位为true
		autoScrollDelay = delayTime;
		autoPlaying = true;
		postDelayed(autoScroller, delayTime);
	}

	public void setWelfareTitle(String wellTitleText){
		if (welfareTitleView!= null) {
			welfareTitleView.setText(wellTitleText);
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener){
		if (pageAdapter!= null) {
			pageAdapter.setItemClickListener(itemClickListener);
		}

	}

	public void setIndicatorVisible(boolean isVisible){
		if (indicatorView!= null) {
			indicatorView.setVisibility(isVisible ? VISIBLE : GONE);
		}
	}

	public void setWelfareDes(String welfareDes){
		if (welfareDesView!= null) {
			welfareDesView.setText(welfareDes);
		}
	}

	public void restartAutoScroll() {
		startAutoScroll(autoScrollDelay); // 以当前间隔启动自动轮播
	}

	public void pauseAutoScroll() {
		stopAutoScroll(false); // 自动停止，改变暂停标志位
	}

	public ShelfTopBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.ShelfTopBanner);
		// Styleable index 1 supplies the loop default (true) and index 0 supplies the auto-play
		// delay (default -1). Both are read before initView builds the pager.
		loopEnabled = typedArray.getBoolean(1, true);
		loopRequested = loopEnabled;
		autoScrollDelay = typedArray.getInteger(0, -1);
		typedArray.recycle();
		initView(context);
	}
}
