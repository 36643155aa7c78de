/*
 * Builds the bookshelf header, a vertical LinearLayout around one inflated layout whose stub is
 * filled, once in init according to FeatureSwitch.isAdMode, with either a recommended-book card or
 * a rewarded-video ad card, next to a task/sign-in area. Callers push data in through
 * bindMultiData for the book card and bindSignData for the task area. The ad card's cooldown lives
 * in the SPHelper key "shelf_top_video_show_time": recordVideoShowTime writes it after a rewarded
 * play, and refreshVideoBanner and isVideoRewardAvailable read it. Only the views of the inflated
 * branch are looked up, so book-card fields stay null in ad mode and ad fields stay null in book
 * mode, which is why the ad and banner helpers check for null first.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfAdBannerBean;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.ItemClickListener;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.ShelfTopBanner;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FeatureSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.util.List;

/**
 * 书架顶部自定义控件
 * 包含书籍推荐(或视频广告)与金币任务/签到入口
 */
public class ViewHeadLayout extends LinearLayout {
    private static final String TAG = "ViewHeadLayout";
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    /**
     * Mode flag that starts as STATUS_BOOK and changes only through setStatusBook and the private
     * resetStatus; it is read through getStatus or the public field.
     */
    public enum Status {STATUS_DEFAULT, STATUS_BOOK}

    public Status status = Status.STATUS_BOOK;
    private View rootView; // shelf_top_view_layout根View

    /**
     * Filled in init by casting the constructor's context, so this view must be created with an
     * ActivityBase context or construction fails with a ClassCastException.
     */
    private ActivityBase activity;
    //顶部banner
    private ShelfTopBanner topBanner;
    private ImageView bgView;
    //书籍信息
    private ShelfBanner banner;
	//金币 -> 签到
	private TextView defaultTitleView;
	private ImageView hotIconView;
	private TextView bookDescView;
	private TextView bookNameView;
	private TextView bookHotView;
	private MultiShapeView bookCoverView;
	private TextView signedTitleView;
	private TextView signedDescView;
	private TextView submitButton;
	/**
	 * Set by bindSignData; while it is null, a task click opens the welfare page instead of the
	 * sign page.
	 */
	private SignInfo signData;

    private ViewGroup taskLayout;
	//加载广告ui
    private MultiShapeView adView;
    private TextView adTipView;
	private com.vellelor.cata.zyts.retention.RewardVideoManager videoRewardManager;
	private View topMask;
	//是否拦截点击
	private boolean interceptTouch;
    private RelativeLayout bookLayout;
	/**
	 * Title bar height plus top padding, plus the status bar height when the activity allows a
	 * transparent status bar; for example 48 + 8 + 24 = 80 px.
	 */
	private int topOffset;
    /**
     * Drops clicks during quick repeat taps and outside ShelfManager Normal mode. The tracking
     * label is "去签到" only when sign data exists and is unsigned, and "金币任务" otherwise, including
     * when no sign data was bound. The view-click tracking at the end runs for every click,
     * filtered or not.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (!Util.inQuickClick() && ShelfManager.getInstance().getMode() == ShelfMode.Normal) {
                if(view.getId() == R.id.Id_task_layout) {
                    onTaskClicked();
                    // 神策埋点上报
                    if (signData != null && !signData.isSigned) {
                        SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "去签到");
                    } else {
                        SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "金币任务");
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

	/**
	 * Each of these is a one-character placeholder drawn as an image. They are final and must be
	 * built before init, because inflateBookLayout, called from init, sets them as the initial
	 * book name and description text.
	 */
	private final CharSequence bookNameText;
	private final CharSequence bookDescText;

	public ViewHeadLayout(Context context) {
		super(context);
		this.bookNameText = buildImageSpanText(R.drawable.shelf_top_bookname);
		this.bookDescText = buildImageSpanText(R.drawable.shelf_top_book_desc);
		init(context);
	}

	public ViewHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bookNameText = buildImageSpanText(R.drawable.shelf_top_bookname);
        this.bookDescText = buildImageSpanText(R.drawable.shelf_top_book_desc);
        init(context);
    }

	public void onOffsetChanged(float offset) {
	}

	public void setTopMaskVisibility(int visibility) {
		if (topMask != null) {
			topMask.setVisibility(visibility);
		}
	}

	public void setTaskClickListener(View.OnClickListener listener) {
	}

    /**
	 * 设置是否拦截点击
	 */
	public void setInterceptTouch(boolean intercept) {
		interceptTouch = intercept;
	}

	public void setItemClickListener(ItemClickListener listener) {
	}

	/**
	 * Stores the current server or phone time as the last video show, then refreshes at once, so
	 * the tip switches to a countdown right away; with a 30-minute interval and a 0-minute offset
	 * it shows 30.
	 */
	public void recordVideoShowTime() {
		SPHelper.getInstance().setLong("shelf_top_video_show_time", Util.getServerTimeOrPhoneTime());
		refreshVideoBanner();
	}

	public View getSubmitButton() {
		return submitButton;
	}

	/**
	 * Only the first element is used. Data type 0 is cast to ShelfBanner and type 1 to
	 * ShelfAdBannerBean, so the object's class must match its type or the cast throws; other
	 * types, null, and empty lists are ignored.
	 */
	public void bindMultiData(List<IMultiData> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		IMultiData mData = data.get(0);
		if (mData == null) {
			return;
		}
		final int jumpKind = mData.getDataType();
		switch (jumpKind) {
			//书籍推荐
			case 0:
				bindBanner((ShelfBanner) mData);
				break;
			//广告
			case 1:
				updateAdBanner((ShelfAdBannerBean)mData);
				break;
			default:
				break;
		}
	}

	/**
	 * Re-runs only the ad cooldown check; book and sign content keep their last bound values.
	 */
	public void refresh() {
		refreshVideoBanner();
	}

	/**
	 * Layout follows status, not isSigned: status 1 shows the single default title with desc, and
	 * any other status shows the two-line signed title and description with desc and desc2. An
	 * empty buttonName falls back to "立即领取". The data is stored last, after the views are updated.
	 */
	public void bindSignData(SignInfo signData) {
		if (signData == null) {
			return;
		}
		LOG.E("dev_signData", "是否已经签到 " + signData.isSigned);
		setSignedMode(signData.status == 1);
		if (signData.status == 1) {
			if (defaultTitleView != null) {
				defaultTitleView.setText(signData.desc);
			}
		} else {
			if (signedTitleView != null) {
				signedTitleView.setText(signData.desc);
			}
			if (signedDescView != null) {
				signedDescView.setText(signData.desc2);
			}
		}
		if (submitButton != null) {
			final String bText = TextUtils.isEmpty(signData.buttonName) ? "立即领取" : signData.buttonName;
			submitButton.setText(bText);
		}
		this.signData = signData;
	}

	/**
	 * true shows one title on the luck-money background; false hides it and shows the
	 * title/description pair on the signed background. There are no null checks, so this may only
	 * run after init has looked these views up.
	 */
	private void setSignedMode(boolean signed) {
		if (!signed) {
			defaultTitleView.setVisibility(GONE);
			signedTitleView.setVisibility(VISIBLE);
			signedDescView.setVisibility(VISIBLE);
			bgView.setImageResource(R.drawable.bk_signed_layout_bg);
		} else {
			defaultTitleView.setVisibility(VISIBLE);
			signedTitleView.setVisibility(GONE);
			signedDescView.setVisibility(GONE);
			bgView.setImageResource(R.drawable.bk_luck_money_bg);
		}
	}

	public void refreshSign() {
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the tip keeps its space and the ad card does not
	 * resize when it toggles.
	 */
	private void setAdTipVisible(boolean tip) {
		if(adTipView != null) {
			adTipView.setVisibility(tip ? VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Example with a 30-minute interval: a last show 10 minutes ago the same day gives diff 20, so
	 * a 20-minute countdown tip appears; 45 minutes ago gives -15, so the tip hides and the cover
	 * loads. A different day, including the default 0 when nothing was ever stored, also loads the
	 * cover. When video is disabled, the already-rewarded tip shows instead.
	 */
	private void refreshVideoBanner() {
		if (VideoAdConfig.isVideoEnable(VideoAdConfig.getPosition(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100)) {
			int mShowIntervalMinutes = VideoAdConfig.getIntervalMinutes(VideoAdConfig.getPosition(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
			long lastShowTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0);
			if(!DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(),lastShowTime)){//非同一天
				setAdTipVisible(false);
				loadVideoCover();
			}else {//同一天
				int offsetMinutes = DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastShowTime);
				int diffMinutes = mShowIntervalMinutes - offsetMinutes;
				if(diffMinutes > 0){
					showAdCountdown(diffMinutes);
					setAdTipVisible(true);
				}else{
					setAdTipVisible(false);
					loadVideoCover();
				}
			}
		} else {
			showAlreadyRewarded();
		}
	}

	/**
	 * 已领取
	 */
	private void showAlreadyRewarded() {
		if (adTipView != null) {
			adTipView.setTextColor(Color.WHITE);
			adTipView.setText("明日可再次领取");
		}
		setAdTipVisible(true);
	}

	/**
	 * The cover URL is hashed into a cache key and stored as adView's tag, so it records the
	 * latest request. A cached, non-recycled bitmap is applied at once; otherwise a network load
	 * starts. An empty URL or a missing ad view does nothing.
	 */
	private void loadVideoCover() {
		String coveUrl = VideoAdConfig.getCoverUrl(VideoAdConfig.getPosition(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
		if(adView != null && !TextUtils.isEmpty(coveUrl)) {
			String downloadFullIconPathHashCode = PluginRely.getDownloadFullIconPathHashCode(coveUrl);
			adView.setTag(downloadFullIconPathHashCode);
			Bitmap localBitmap = VolleyLoader.getInstance().getCachedBitmap(downloadFullIconPathHashCode);
			if(localBitmap == null || localBitmap.isRecycled()){
				ImageListener imageListener = new ImageListener() {

					@Override
					public void onErrorResponse(ErrorVolley error) {
						// A failed load hides the whole ad image.
						adView.setVisibility(GONE);
					}

					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
						Object tag = adView.getTag();
						adView.setVisibility(VISIBLE);
						if (tag == null || !(tag instanceof String)) {
							return;
						}
						String mCacheKey = (String) tag;
						// The bitmap is applied only if its cache key still equals the tag, so a
						// late response for an older cover URL cannot overwrite a newer one.
						if (response.mBitmap != null && !response.mBitmap.isRecycled() && response.mCacheKey.equals(mCacheKey)) {
							adView.setBackgroundBitmap(response.mBitmap);
						}
					}
				};
				PluginRely.volleyGetWh(imageListener, coveUrl,downloadFullIconPathHashCode, 0, 0);
			} else {
				adView.setBackgroundBitmap(localBitmap);
				adView.setVisibility(VISIBLE);
			}
		}
	}


	/**
	 * isSameBook is computed before banner is replaced, so an exposure is reported only when the
	 * book id changes; the first bind always reports. Texts and cover refresh even for the same
	 * book. In ad mode bookLayout is null and nothing is shown.
	 */
	private void bindBanner(ShelfBanner data) {
		if (data == null) {
			return;
		}
		//先比较一下是不是同一个书籍,否则不能上报
		boolean isSameBook = banner != null && banner.mBookId == data.mBookId;
		banner = data;
		if (banner != null && bookLayout != null) {
			if (!isSameBook) {
				//上报展示
				SensorsTracker.trackItemShow(String.valueOf(banner.mBookId), "书架_推荐", "book", 0);
			}
			Util.setCover(bookCoverView, banner.mCoverUrl);
			hotIconView.setVisibility(VISIBLE);
			bookNameView.setText(banner.mBookName);
			bookDescView.setText(banner.mBookDesc);
			bookHotView.setText(banner.mHotTips);
		}
	}

	private void updateAdBanner(ShelfAdBannerBean data) {
		LOG.E(TAG,"更新广告相关书架顶部banner");
	}

	public void setFullyShown(boolean open) {
	}

	/**
	 * Progress below 1.0 counts as not fully shown, so 0.99 passes false and only 1.0 or above
	 * passes true.
	 */
	public void onShowProgressChanged(float progress) {
		if (progress < 1.0F) {
			setFullyShown(false);
		} else {
			setFullyShown(true);
		}
	}

    /**
	 * 显示广告倒计时
	 */
	private void showAdCountdown(int adCountdown) {
		if (adTipView != null) {
			SpannableString tips = new SpannableString(String.format(APP.getString(R.string.shelf_ad_video_tip), adCountdown));
			tips.setSpan(new ForegroundColorSpan(Color.WHITE), tips.length() - 6, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			adTipView.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
			adTipView.setText(tips);
		}
	}

	/**
	 * 广告视频除了次数限制，是否复合show的条件
	 */
	private boolean isVideoRewardAvailable() {
		int mShowIntervalMinutes = VideoAdConfig.getIntervalMinutes(VideoAdConfig.getPosition(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
		long lastShowTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0);
		if(!DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(),lastShowTime)){//非同一天
			return true;
		}
		int offsetMinutes = DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastShowTime);
		int diffMinutes = mShowIntervalMinutes - offsetMinutes;
		return diffMinutes <= 0;
	}

	private void resetStatus() {
		status = Status.STATUS_DEFAULT;
	}

	public boolean isInterceptTouch() {
		return interceptTouch;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatusBook() {
		status = Status.STATUS_BOOK;
	}

	/**
	 * A ViewStub can be inflated only once, so each instance gets either this layout or the ad
	 * layout. The layout resource must be set before inflate, and the child views are then looked
	 * up from rootView because the stub has been replaced. The texts stay as image placeholders
	 * until bindBanner runs.
	 */
	private void inflateBookLayout() {
		final ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.Id_shelf_top_viewstub);
		viewStub.setLayoutResource(R.layout.shelf_top_book_layout);
		viewStub.inflate();
		viewStub.requestFocus();
		bookLayout = (RelativeLayout) rootView.findViewById(R.id.Id_shelf_top_bookLayout);

        bookCoverView = (MultiShapeView)rootView.findViewById(R.id.Id_book_cover_iv);
        bookCoverView.setBackgroundImage(APP.getResources().getDrawable(R.drawable.shelf_top_cover_default));
        bookCoverView.setCornerRadius(Util.dipToPixel2(4));

        hotIconView = (ImageView)rootView.findViewById(R.id.Id_hot_iv);

        bookNameView = (TextView)rootView.findViewById(R.id.Id_book_name);
        bookDescView = (TextView)rootView.findViewById(R.id.Id_book_desc);
        bookHotView = (TextView)rootView.findViewById(R.id.Id_book_hot);
		bookNameView.setText(bookNameText);
		bookDescView.setText(bookDescText);

		bookLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (!Util.inQuickClick() && ShelfManager.getInstance().getMode() == ShelfMode.Normal) {
					// With no bound banner, a click only records the view-click event; otherwise
					// it reports, opens the book by id and enc string, and tracks the click.
					if (banner != null) {
						SensorsTracker.trackItemClickWithSource(String.valueOf(banner.mBookId), "书架_推荐", "book", 0);
						BookOpener.openBook(String.valueOf(banner.mBookId),banner.mEncStr, "书架顶部banner");
						BehaviorTracker.trackBannerBookClick(banner.mBookName, banner.mBookId);
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	/**
	 * Builds a one-character "-" string and covers index 0 to 1 with an ImageSpan, so the drawable
	 * is shown in place of the dash.
	 */
	private CharSequence buildImageSpanText(int res) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("-");
		ImageSpan imageSpan = new ImageSpan(getContext(), res);
		ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;
	}

	private void inflateAdLayout() {
		final ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.Id_shelf_top_viewstub);
		viewStub.setLayoutResource(R.layout.shelf_top_ad_layout);
		viewStub.inflate();
		viewStub.requestFocus();
		FrameLayout adLayout = (FrameLayout) rootView.findViewById(R.id.Id_shelf_ad_layout);
		// Zero width with weight 1 lets the ad card take its weighted share of the parent row,
		// with a 10 dp gap on its right.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.rightMargin = Util.dipToPixel2(10);
		adLayout.setLayoutParams(lp);
		adView = (MultiShapeView) rootView.findViewById(R.id.Id_ad_view);
		adTipView = (TextView) rootView.findViewById(R.id.Id_ad_tip);

		adLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (!Util.inQuickClick()) {
					// Clicks start a video only when video is enabled and the cooldown has passed;
					// otherwise nothing happens beyond click tracking.
					if(VideoAdConfig.isVideoEnable(VideoAdConfig.getPosition(),"VIDEO_BOOKSHELF_BANNER_PIC_CLICK",100)
						&& isVideoRewardAvailable()){
						VideoAdConfig.showVideo(VideoAdConfig.getPosition(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100, new Callback() {
							// Holds a copy of the reward reply's bundle until the dismiss reply
							// arrives; this field shadows onReply's parameter, so it is always
							// reached through this.bundle.
							Bundle bundle = null;

							@Override
							public void onReply(Bundle bundle, Object... objects) {
								if (bundle == null) {
									return;
								}
								String replyType = bundle.getString("video_callback_type", "");
								if (TextUtils.isEmpty(replyType)) {
									LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
									return;
								}
								if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
									this.bundle = new Bundle(bundle);
								} else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
									// If dismiss arrives without an earlier reward reply, the
									// stored bundle is null, isPlay is false, and nothing is
									// reported or recorded.
									boolean isPlay = this.bundle != null ? this.bundle.getBoolean("reward_video_result") : false;
									boolean isRewardAgain = this.bundle != null ? this.bundle.getBoolean("param_reward_again") : false;
									String settingId = this.bundle != null ? this.bundle.getString("param_video_setting_id") : "";
									if (isPlay) {
										// The manager is created on the first rewarded play and
										// reused afterwards.
										if (videoRewardManager == null) {
											videoRewardManager = new com.vellelor.cata.zyts.retention.RewardVideoManager();
										}
										videoRewardManager.reportReward(settingId, "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", isRewardAgain, new com.vellelor.cata.zyts.retention.RewardVideoManager.RewardResultListener() {

											@Override
											public void onFailure(int excCode, String errorMsg) {
												// A code of -1 or an empty message gets the generic
												// failure toast; otherwise the server's message is
												// shown.
												if (excCode == -1 || TextUtils.isEmpty(errorMsg)) {
													APP.showToast(R.string.video_exchange_gold_fail);
												} else {
													APP.showToast(errorMsg);
												}
											}

											@Override
											public void onSuccess(final VideoReportResponseBean responseBean) {
												Message msg = Message.obtain();
												msg.what = 102001;
												APP.sendMessage(msg);
												// When a live current activity exists, a gold dialog
												// is shown on the UI thread; a finishing or null
												// activity, or a null response, falls back to the
												// success toast.
												if (responseBean != null) {
													PluginRely.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Activity activity = PluginRely.getCurrActivity();
															if (activity == null || activity.isFinishing()) {
																APP.showToast(R.string.video_exchange_gold_success);
															} else {
																CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(PluginRely.getCurrActivity(), 0, responseBean.goldNum);
																dialog.setEventParams(APP.getString(R.string.tab_bookshelf),"书架");
																dialog.show();
													}
												}
												});
												} else {
													APP.showToast(R.string.video_exchange_gold_success);
												}
											}
										});
										// The show time is recorded after any played video,
										// whatever the reward report's outcome, so the cooldown
										// starts even if reporting fails.
										PluginRely.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												recordVideoShowTime();
											}
										});
									}
								}
							}
						});
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		//拉取视频封面
		loadVideoCover();
		//确定视频是否在时间间隔
		refreshVideoBanner();
	}

	private void openSignPage() {
		// Called only when signData is non-null. An empty URL uses the default sign URL.
		String url = signData.url;
		if (TextUtils.isEmpty(url)) {
			url = URL.URL_SIGN_DEFAULT;
		}
		// Jump type 2 treats the URL as a main-page tab reference and jumps only for an index of 0
		// or more with a current activity; any other type opens the URL, with parameters appended,
		// as a plugin page.
		if (signData.jumpType == 2) {
			int tabIndex = MineRely.parseTabIndex(url);
			if (tabIndex >= 0 && PluginRely.getCurrActivity() != null) {
				PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), tabIndex);
			}
		} else {
			DynPluginLauncher.startPage(APP.getCurrActivity(), URL.appendURLParam(url), null);
		}
		// The entrance report includes the shelf display type, which defaults to true when nothing
		// has been stored.
		BehaviorTracker.reportTaskEntrance("sign", "签到", SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true));
	}

    private void onTaskClicked() {
        // When the user is not logged in, the runnable handed to login calls this method again 500
        // ms later, where the login check runs once more before any page opens.
        if (!PluginRely.isLoginSuccess()) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onTaskClicked(); // 登录成功后自动执行点击事件
                        }
                    }, 500);
                }
            };
            PluginRely.login(APP.getCurrActivity(), run);
		} else if (signData != null) {
			openSignPage();
        } else {
            // The welfare URL is built with "&" followed by the tab's welfare parameters, so the
            // default URL is expected to already contain a query string.
            String url = URL.URL_WELFARE_DEFAULT + "&" + MainTabConfig.getWelfareParams();
            DynPluginLauncher.startPage(APP.getCurrActivity(), URL.appendURLParam(url), null);

			BehaviorTracker.reportTaskEntranceClick("gold", "金币任务", SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true),true);
        }
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interception is on, every touch goes to this view's own handlers, so the cards and
        // task area receive none.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

	/**
	 * The root layout is inflated without a parent and added last, at full width with 20 dp side
	 * margins. The 52 dp bottom padding reserves space below the content. Sign mode defaults to
	 * true until bindSignData supplies real data.
	 */
	private void init(Context context) {
        activity = (ActivityBase) context;
        setOrientation(VERTICAL);
        setBackground(new ColorDrawable(APP.getResources().getColor(R.color.main_color_base)));
        setPadding(0, 0, 0, Util.dipToPixel2(52));
        topOffset = ViewShelfHeadParent.titleBarHeight + ViewShelfHeadParent.topPadding;
        if (activity.isTransparentStatusBarAble()) {
            topOffset += Util.getStatusBarHeight();
        }
        rootView = View.inflate(context, R.layout.shelf_top_view_layout, null);
		topMask = rootView.findViewById(R.id.Id_top_mask);
        if (!FeatureSwitch.isAdMode()) {
            inflateBookLayout();
        } else {
            inflateAdLayout();
        }
        taskLayout = rootView.findViewById(R.id.Id_task_layout);
        defaultTitleView = rootView.findViewById(R.id.Id_default_title);
        bgView = rootView.findViewById(R.id.Id_bg_view);
        signedTitleView = rootView.findViewById(R.id.Id_signed_title);
        signedDescView = rootView.findViewById(R.id.Id_signed_desc);
        submitButton = rootView.findViewById(R.id.Id_submit_btn);
        taskLayout.setOnClickListener(taskClickListener);
        // Must follow the lookups above, since setSignedMode uses these views without null checks.
        setSignedMode(true);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
		layoutParams.rightMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
		addView(rootView, layoutParams);
	}

}
