/*
 * A pull-to-refresh container that builds one nested-scrolling web view, adds it as a child, and
 * turns the web view's load events into spinner state and an error page. Events reach
 * webViewEventListener, which starts the spinner on page start or load request and stops it on
 * finish, stop, error or full progress. On error it shows the lazily made empty view, and 200 ms
 * after content is shown a delayed check hides that view again. Each event is then passed to the
 * listener set by setWebViewEventListener, and URL loads the web view asks about go to the
 * optional UrlInterceptor through processLoadUrl.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.os.Handler;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.cata.zyts.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.CustomNestWebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

	public class ProgressWebView extends NumbSwipeRefreshLayout implements CustomWebView.ILoadUrlProcesser, OnThemeChangedListener {

	/**
	 * Called from the PAGE_FINISHED event, after the spinner stop has been posted.
	 */
	public interface OnPageFinishedListener {

		void onPageFinished();

	}

	public static final String						TAG							= "ProgressWebView";

	/**
	 * Set by initWebView during construction, before any other setup touches it.
	 */
	protected CustomWebView							webView;
	/**
	 * Outside listener; it gets each web view event after this class has handled it.
	 */
	private OnWebViewEventListener					eventListener;
	protected EmptyUI								emptyView					= null;

	/**
	 * When false, PAGE_STARTED and LOAD_REQUESTED don't start the spinner; the swipe gesture
	 * itself is switched separately by enableRefresh and disableRefresh.
	 */
	public boolean									refreshEnabled;

	private Context									context;

	/**
	 * Read by initWebView, so the three-argument constructor must set it before init runs.
	 */
	private boolean									nestedScrollEnabled			= true;

	private OnPageStateListener						pageStateListener;
	private UrlInterceptor							urlInterceptor;
	/**
	 * Posted, not run inline, so the stop happens on a later pass of the message queue; several
	 * queued runs only set false again.
	 */
	private Runnable								stopRefreshRunnable			= new Runnable() {
		public void run() {
			setRefreshing(false);
		}
	};

	/**
	 * Runs 200 ms after CONTENT_SHOWN and undoes showError: with more than two children in the web
	 * view's parent and an empty view present, it hides that view, reports the page as loaded and
	 * shows the web view again. It returns early when the web view has no parent.
	 */
	private Runnable								checkEmptyRunnable			= new Runnable() {
																					@Override
																					public void run() {
																						ViewGroup parent = (ViewGroup) webView.getParent();
																						if (parent == null) {
																							return;
																						}
																						int count = parent.getChildCount();
																						if (count > 2) {
																							if (emptyView != null) {
																								emptyView.hide();
																								if (pageStateListener != null) {
																									pageStateListener.onPageLoaded();
																								}
																								webView.setVisibility(View.VISIBLE);
																							}
																						}
																						// Invalidated whether or not the empty view was
																						// hidden.
																						parent.postInvalidate();
																					}
																				};

	private OnWebViewEventListener					webViewEventListener		= new OnWebViewEventListener() {
																					@Override
																					public void onWebViewEvent(CustomWebView view, int what, Object data) {
																						switch (what) {
																							case CustomWebView.EVENT_ERROR: {
																								// The flag is static and shared, so it is reset here
																								// and history is cleared once, on the first error or
																								// finished page after it is set.
																								if (ActivityOnline.needClearHistory) {
																									ActivityOnline.needClearHistory = false;
																									webView.clearHistory();
																								}
																								if (isRefreshing()) {
																									post(stopRefreshRunnable);
																								}
																								showError();
																							}
																								break;
																							case CustomWebView.EVENT_PAGE_FINISHED: {
																								if (ActivityOnline.needClearHistory) {
																									ActivityOnline.needClearHistory = false;
																									webView.clearHistory();
																								}
																								if (isRefreshing()) {
																									post(stopRefreshRunnable);
																								}
																								if (pageFinishedListener != null) {
																									pageFinishedListener.onPageFinished();
																								}
																							}
																								break;
																							case CustomWebView.EVENT_STOPPED: {
																								if (isRefreshing()) {
																									post(stopRefreshRunnable);
																								}
																							}
																								break;
																							case CustomWebView.EVENT_PAGE_STARTED: {
																								if (refreshEnabled && !isRefreshing()) {
																									setRefreshing(true);
																								}
																							}
																								break;
																							case CustomWebView.EVENT_PROGRESS: {
																								// data is the loading progress
																								if ((Integer) data >= 100) {
																									postDelayed(stopRefreshRunnable, 500);
																								}
																							}
																								break;
																							case CustomWebView.EVENT_LOAD_REQUESTED: {
																								if (refreshEnabled && !isRefreshing()) {
																									setRefreshing(true);
																								}
																							}
																								break;
																							case CustomWebView.EVENT_CONTENT_SHOWN:
																								scheduleEmptyCheck();
																								break;
																							default:
																								break;
																						}
																						// Forwarded after local handling, so the outside
																						// listener sees the spinner already started, but
																						// posted stops may not have run yet.
																						if (eventListener != null) {
																							eventListener.onWebViewEvent(view, what, data);
																						}
																					}
																				};

	private OnPageFinishedListener					pageFinishedListener;

	public ProgressWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Constructor for layout inflation; refresh is enabled and the web view added just as in code.
	 */
	public ProgressWebView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	public ProgressWebView(Context context, boolean nestedScrollEnabled) {
		super(context);
		this.context = context;
		this.nestedScrollEnabled = nestedScrollEnabled;
		init();
	}

	/**
	 * initWebView must come first because every later line uses webView; webView.init is last so
	 * events route through webViewEventListener once setup is done.
	 */
	private void init() {
		LOG.E(TAG, "[WebView_Js]-init: start");
		initWebView();
		refreshEnabled = true;
		setSwipeableChildren(webView);
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setShowImage(true);

		LOG.E(TAG, "[WebView_Js]-initWidgets: webview initialization");
		webView.init(webViewEventListener);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Clamps the superclass's index to childCount - 1; with 2 children a result of 2 becomes
		// 1.
		return Math.min(super.getChildDrawingOrder(childCount, i), childCount - 1);
	}

	public void enableRefresh() {
		setEnabled(true);
	}

	/** What shows the fragment this web view belongs to, or null when none was set. */
	public com.vellelor.cata.zyts.callbacks.FragmentHolder getFragmentHolder() {
		return fragmentHolder;
	}

	/**
	 * Only stored here; this class never reads it.
	 */
	public void setFragmentHolder(com.vellelor.cata.zyts.callbacks.FragmentHolder holder) {
		fragmentHolder = holder;
	}

	private com.vellelor.cata.zyts.callbacks.FragmentHolder fragmentHolder;

	public CustomWebView getWebView() {
		return webView;
	}

	/**
	 * Returns true when it consumed the back press: first by dismissing a showing spinner, else by
	 * stepping back in the web view, unless the current page is marked for removal. Going back
	 * turns refreshEnabled on again; false leaves the press to the caller.
	 */
	public boolean handleBack() {
		if (isRefreshing()) {
			setRefreshing(false);
			return true;
		}
		if (!webView.isRemoveCurrPage() && webView.back()) {
			setRefreshEnabled(true);
			return true;
		}
		return false;
	}

	public OnWebViewEventListener getWebViewEventListener() {
		return webViewEventListener;
	}

	/**
	 * True only when a showing spinner was dismissed; false when webView is null, nothing was
	 * refreshing, or a call threw.
	 */
	public boolean cancelLoading() {
		if (webView != null) {
			try {
				webView.stopLoading();
				if (isRefreshing()) {
					setRefreshing(false);
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds the error view at most once; with no factory registered in ApiMgr it stays null and
	 * showError shows nothing. Tapping its error action stops and reloads the current page.
	 */
	protected void createEmptyView() {
		if (emptyView != null) {
			return;
		}
		EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
		if (factory == null) {
			return;
		}
		emptyView = factory.create(this);
		emptyView.onErrorClick(new Function1<EmptyUI, Unit>() {
			@Override
			public Unit invoke(EmptyUI emptyUI) {
				webView.stopLoading();
				webView.reload();
				return null;
			}
		});
	}

	/**
	 * getHandler is null while detached, and then the check is skipped; earlier pending runs are
	 * not removed.
	 */
	protected void scheduleEmptyCheck() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.postDelayed(checkEmptyRunnable, 200);
		}
	}

	public void disableRefresh() {
		setEnabled(false);
	}

	public void loadUrl(String url) {
		LOG.E(TAG, "[WebView_Js]-loadUrl: start");
		CustomWebView wv = webView;
		wv.loadUrl(url);
		// The same view and URL go to the analytics helper after the load starts.
		SensorsDataAutoTrackHelper.loadUrl2(wv, url);
	}

	public void setWebViewEventListener(OnWebViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Removes a pending empty check first, so it can't hide the error view shown here. With more
	 * than two children nothing changes; otherwise the error shows, onPageError fires and the web
	 * view becomes INVISIBLE, keeping its layout space.
	 */
	protected void showError() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(checkEmptyRunnable);
		}
		if (getChildCount() > 2) {
			return;
		}
		createEmptyView();
		if (emptyView != null) {
			emptyView.onError();
			if (pageStateListener != null) {
				pageStateListener.onPageError();
			}
			webView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Only affects later start events; a spinner already showing keeps running.
	 */
	public void setRefreshEnabled(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public void setCacheMode(int type) {
		webView.setCacheMode(type);
	}

	public void setPageStateListener(OnPageStateListener l) {
		this.pageStateListener = l;
	}

	public void setPageFinishedListener(OnPageFinishedListener l) {
		this.pageFinishedListener = l;
	}

	public void setH5NativeAdInterface(CustomWebView.IH5NativeAdInterface iH5NativeAdInterface) {
		if (webView != null) {
			webView.setUpdateScroll(iH5NativeAdInterface);
		}
	}

	public void setUrlInterceptor(UrlInterceptor interceptor) {
		this.urlInterceptor = interceptor;
	}

	public void resetWebView() {
		webView.stopLoading();
		webView.clearView();
	}

	protected void initWebView() {
		setColorSchemeResources(R.color.color_common_text_accent);
		// Try and catch build the same view, so a second failure leaves the constructor.
		try {
			LOG.E(TAG, "[WebView_Js]-initWidgets: create webview");
			webView = new CustomNestWebView(context, nestedScrollEnabled);

		} catch (Throwable e) {
			LOG.E(TAG, "[WebView_Js]-initWidgets: create webview");
			webView = new CustomNestWebView(context, nestedScrollEnabled);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		addView(webView, layoutParams);
		// Makes processLoadUrl below the hook the web view calls for URL loads.
		webView.setLoadUrlProcesser(this);
	}

	/**
	 * After the normal pass, the empty view's showing view gets the same specs and is laid out
	 * over the whole area from 0,0.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (emptyView != null) {
			View ev = emptyView.getShowingView();
			if (ev != null) {
				ev.measure(widthMeasureSpec, heightMeasureSpec);
				ev.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
			}
		}
	}

	@Override
	public void onThemeChanged(boolean isDarkTheme) {
		// Ignores isDarkTheme and reads the spinner color for the current theme from ThemeManager.
		setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
	}

	@Override
	public boolean processLoadUrl(CustomWebView webView, String url) {
		// True means the interceptor handles the URL itself; with no interceptor the web view
		// loads it.
		if (urlInterceptor != null) {
			return urlInterceptor.shouldOverrideUrl(this, url);
		}
		return false;
	}

	public SwipeRefreshLayout getRefreshLayout() {
		return this;
	}

	public interface OnPageStateListener {
		void onPageLoaded();

		void onPageError();
	}

	public interface UrlInterceptor {
		boolean shouldOverrideUrl(ProgressWebView webView, String url);
	}

}
