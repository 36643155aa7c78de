/*
 * Drives the paid-chapter and promotion layer of a book reading screen. It builds the HTML fee
 * page and the video-unlock page shown after a chapter, handles clicks on that page's links, and
 * runs the HTTP calls for chapter previews, single-chapter purchases, discount dialogs, reward
 * claims and free-book status. Chapter order data is shared through the static orderCache, keyed
 * by the book id string with a chapter number appended: downloadChapterPreRead fills it, the HTML
 * builders and getChapterFeeStatus read it, and handleFeeUrl edits it before asking the fragment
 * to redraw. Plugin views from BookBrowserProxy and a top info bar share one top-right layout that
 * is created on demand, and guide data is polled again every ten minutes once startPendantPolling
 * runs. Network callbacks post to the main handler and check isViewAttached before they touch the
 * fragment; onCreate registers vipReceiver and onDestroy detaches the plugin views and unregisters
 * it.
 */
package app.presenter;

import account.auth.AccountResponseHandler;
import account.auth.LoginLauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.collection.ArrayMap;

import app.ads.RewardVideoPreloader;
import app.crypto.StringChecker;
import app.crypto.SystemBarHelper;
import app.login.NewUserGroupManager;
import app.reader.ResultCallback;
import app.reader.RewardAdManager;

import com.torbedor.iReader.voice.media.VoiceMediaManager;

import com.torbedor.iReader.core.download.logic.DownloadProcessorFactory;

import com.torbedor.iReader.core.fee.FeeManager;

import bookshelf.LimitFreeManager;

import com.vellelor.cata.zyts.readorder.ChapterOrderManager;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.EventUtil;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.AdBannerOneCentBean;
import com.torbedor.iReader.ui.fetcher.BookBrowserAudioBean;
import com.torbedor.iReader.ui.fetcher.Model.GuideVipBean;
import com.torbedor.iReader.ui.fetcher.Model.ReadPageCommonBean;
import com.torbedor.iReader.ui.fetcher.SVip;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import db.FreeBookDao;

import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;

import dialog.VipPopDialog;

import fetcher.AudioInfoFetcher;
import fetcher.GuideVipFetcher;
import fetcher.OneCentFloatFetcher;
import fetcher.OneCentPopFetcher;
import fetcher.ReadPageCommonFetcher;
import com.torbedor.iReader.ui.fetcher.VipFetcher;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.vellelor.cata.zyts.task.Observable2;
import com.vellelor.cata.zyts.task.Observer2;

import q4.BookReaderLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import plugin.PluginViewHelper;

import com.torbedor.iReader.DB.TmpBookPreferences;

import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

import tag.BookTagHelper;

import unlock.VideoUnlockHelper;

import welfare.WelfarePanel;

public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    /**
     * Action names that start fee-page links. fillFeeTemplate writes each button href as its type,
     * then "@@", then its url, and handleFeeUrl picks a branch with startsWith on API_COMMAND,
     * API_POP, HALF_H5, FULL_H5 or VIDEO_AD and splits on "@@" to get the url. AD_BUTTON_HREF and
     * BATCH_ORDER have the same text as placeholders that fillFeeTemplate replaces.
     */
    public static final String AD_BUTTON_HREF = "ad_button_href";
    public static final String RECHARGE_OPTIONS_HREF = "recharge_options_href";
    public static final String BATCH_ORDER = "batch_order";
    /**
     * Marker stored in ReadOrder.mPreReadValue for a failed preview. getChapterFeeStatusByValue
     * turns it into status 2, buildChapterHtml draws a retry link in place of the text, and
     * buildVipLockHtml treats it like a missing preview.
     */
    public static final String FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error";
    public static final String ONE_CENT = "ONE_CENT";
    public static final String API_COMMAND = "api_command";
    public static final String API_POP = "api_pop";
    public static final String HALF_H5 = "half_h5";
    public static final String FULL_H5 = "full_h5";
    public static final String VIDEO_AD = "video_ad";
    /**
     * Whole-link values of the auto-buy checkbox. fillFeeTemplate replaces AUTO_BUY_CHECK_ON with
     * AUTO_BUY_CHECK_OFF when the order's switch is off, and handleFeeUrl flips the cached switch
     * when either one is clicked.
     */
    public static final String AUTO_BUY_CHECK_ON = "auto_buy_check_on";
    public static final String AUTO_BUY_CHECK_OFF = "auto_buy_check_off";
    public static final String CHAP_FOOTER_VIDEO_URL = "chap_footer_video://";
    public static final String CHAP_FOOTER_COIN_VIDEO_URL = "chap_footer_coin_video://";
    public static final String CLOSE_COIN_VIDEO_URL = "close_coin_video://";
    public static final String UNLOCK_VIDEO_URL = "unlock_video://";
    public static final String BUY_VIP_URL = "buy_vip://";
    public static final int NO_VALUE_MINUS_ONE = -1;
    public static final int NO_VALUE_MINUS_TWO = -2;
    public static final int MAX_PREVIEW_CHAPTERS = 20;
    public static final int MAX_PREVIEW_COUNT = 10;
    /**
     * Activity typeId values read from the pop response. requestPopDialog builds the multi-gift
     * dialog with payment choices for ACTIVITY_TYPE_DISCOUNT and the single-coupon dialog for
     * ACTIVITY_TYPE_DISCOUNT_ALT, and receiveReward handles each claim response in its own way.
     */
    public static final int ACTIVITY_TYPE_DISCOUNT = 65;
    public static final int ACTIVITY_TYPE_DISCOUNT_ALT = 68;
    public static final long CACHE_TIMEOUT_MS = 1000L;
    public static final String TAG = "BookBrowserPresenter";
    /**
     * FEE_RELOAD is the href of the retry link that buildChapterHtml writes after a failed
     * preview. CHAPTER_ORDER has the same text as the top-button href placeholder that
     * fillFeeTemplate fills.
     */
    public static final String FEE_RELOAD = "fee_reload";
    public static final String CHAPTER_ORDER = "chapter_order";
    /**
     * Static, so every presenter instance shares it. Keys are the book id string followed directly
     * by a chapter number: book "812" and chapter 7 give "8127". buildChapterHtml and
     * buildVipLockHtml look up index + 1, while downloadChapterPreRead stores under
     * downloadInfo.chapterId. An entry is replaced when a new preview arrives and is dropped by
     * reloadOrder.
     */
    public static HashMap<String, ReadOrder> orderCache = new HashMap<>();
    /**
     * Raised one second after a successful ACTIVITY_TYPE_DISCOUNT claim in receiveReward. This
     * class never sets it back to false.
     */
    public static boolean rewardGranted = false;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. checkFreeStatus asks the server again about a
     * time-limited free book whose saved check is older than this.
     */
    private static final long MAX_AGE_MS = (long) (24 * 60 * 60 * 1000);
    /**
     * Report values. FEE_PAGE_INSERT_AD_TYPE is the "type" sent with the fee-page events.
     * FEE_PAGE_INSERT_VIDEO_AD_TYPE is the reward-video position used for preloading, for video
     * requests and for video report params.
     */
    private static final String FEE_PAGE_INSERT_AD_TYPE = "inset_page";
    private static final String FEE_PAGE_INSERT_VIDEO_AD_TYPE = "video_book";

    /**
     * Message view that addMessageView takes from the proxy and inserts at index 0 of the
     * top-right layout. removePendantView detaches it but keeps the reference.
     */
    public View messageView;
    /**
     * When set, onResume arms performAnim again and schedules a pendant show. This class only
     * reads it.
     */
    public boolean showPendantOnResume;
    /**
     * One-shot gate. startPendantPolling and onResume set it; showPendantMessage sends the bundle
     * only while it is true and clears it afterwards, so each arming gives one display.
     */
    public boolean performAnim;
    /**
     * Set by pendantReplyCallback once a fee url arrives. The next poll that returns pendants
     * schedules a show and clears it; a failed poll clears it without showing anything.
     */
    public boolean pendingShow;
    /**
     * Last url given to startPendantPolling. refreshTask polls it again, and isTtsAllowed passes
     * it to the unlock helper.
     */
    public String popUrl;
    /**
     * Ten-minute polling runnable, built once. startPendantPolling removes the pending copy before
     * it posts again, so at most one copy waits on the handler; onDestroy removes it and sets the
     * field to null.
     */
    public Runnable refreshTask;
    /**
     * Cached free-book row. hasBookRecord loads it from FreeBookDao the first time it is needed,
     * saveFreeBookStatus replaces it, and checkFreeStatus reads its time and flags. If it is null
     * when saveFreeBookStatus runs, the row is inserted rather than updated.
     */
    public FreeBookDbBean freeBookBean;
    /**
     * 金币倒计时插件view
     */
    public IPluginView pluginView;
    /**
     * FrameLayout that wraps the countdown view inside the top-right layout. It is created hidden
     * and is shown by showMessageViewAndLayout or by setChapterRewardState.
     */
    public FrameLayout countDownLayout;
    /**
     * Holds the proxy from the latest createProxy call made by the methods that assign it.
     * setViewHidden sends to that proxy and does nothing while the field is null.
     */
    public BookBrowserProxy bookBrowserProxy;
    /**
     * Chapter reward plugin view that addChapterRewardView adds hidden. setChapterRewardState
     * shows either this view or countDownLayout, never both.
     */
    public IPluginView chapterRewardView;
    /**
     * Filled by loadOneCentPopup and cleared when that load fails. vipReceiver shows its dialog
     * only when both urls are non-empty.
     */
    public String popJumpUrl;
    public String popImageUrl;
    public OneCentPopFetcher popPresenter;
    public OneCentFloatFetcher floatPresenter;
    /**
     * Banner list from OneCentFloatFetcher, set through onFirstBookRead. loadOneCentBannerFlow
     * does nothing while it is null or empty.
     */
    public List<AdBannerOneCentBean> oneCentBeans;
    /**
     * Top info bar container built by showTopInfobar. timeView and priceView point at its children
     * and are updated by setTimeText and refreshMoneyText.
     */
    public LinearLayout topInfoLayout;
    public TextView timeView;
    public TextView priceView;
    /**
     * Set by the delayShowPopup callback whether the pop was shown or not; after that
     * prepareRewardPop does nothing. loadingReward is raised only when a pop was actually shown.
     */
    public boolean rewardChecked;
    /**
     * 首读书本id
     */
    public int firstReadBookId;
    /**
     * 储存之前弹过的日期
     */
    public String lastPopYmd;
    /**
     * Threshold parsed from the last matching banner. When a later call reports fewer chapters
     * than this, loadOneCentBannerFlow removes the float.
     */
    public int oneCentChapterCount;
    public IPluginView chapterEndView;
    /**
     * Chapter list loaded lazily by loadChapters or by the HTML builders. Both builders index it
     * directly, so an index past its end throws inside their try block and they return null.
     */
    public ArrayList<ChapterItem> chapters;
    /**
     * Page templates read from the cover directory the first time they are needed and reused while
     * non-empty. buildChapterHtml picks one of the first three by layout, templateContentHtml is
     * used only to measure how much preview text fits, and templateVideoLockHtml serves
     * buildVipLockHtml.
     */
    public String template730Html;
    public String templateOrderHtml;
    public String templateVerticalHtml;
    public String templateContentHtml;
    public String templateVideoLockHtml;
    /**
     * fillFeeTemplate branches on this value. 10 and 20 lay out the bottom buttons in different
     * ways, and any other value hides them. This class does not assign it.
     */
    public int feeMode;
    public boolean dirtyFlag;
    public VipFetcher vipPresenter;
    public VipFetcher.Callback2 vipCallback;
    /**
     * Cached once fetched. After that, loadVipInfo answers from it without a request.
     */
    public VipBean vipBean;
    /**
     * Helper built by createTtsHelper for the book. unlockChapter, isTtsAllowed, isTtsReady and
     * the tip on the lock page all read it, and onDestroy releases it.
     */
    public VideoUnlockHelper ttsHelper;
    public GuideVipFetcher pendantPresenter;
    public IPluginView readSignView;
    public GuideVipFetcher.Listener pendantCallback;
    /**
     * Latest guide data from the poll. pop feeds delayShowPopup, backConfirm feeds hasBackConfirm,
     * and pendant holds the first pendant of the list, or null when the list was empty.
     */
    public GuideVipBean.Pop pop;
    public GuideVipBean.BackConfirm backConfirm;
    public GuideVipBean.Pendant pendant;
    public boolean unusedFlag;
    public ReadPageCommonFetcher pageCommonPresenter;
    public ReadPageCommonFetcher.Listener pageCommonCallback;
    /**
     * Cached after the first successful load. From then on loadPageCommon returns it directly.
     */
    public ReadPageCommonBean pageCommon;
    public boolean welfareShown;
    /**
     * Counts forward fee previews (see updatePreviewCounter). maxPreviewChapter keeps the highest
     * index counted, so building the same page again does not count it twice.
     */
    public int previewCount;
    /**
     * 是否正在显示浮窗
     */
    public volatile boolean popShowing;
    /**
     * Raised when a reward pop has been shown. Together with rewardChecked it stops
     * prepareRewardPop from scheduling again.
     */
    public volatile boolean loadingReward;
    public AudioInfoFetcher audioPresenter;
    /**
     * When true, buildChapterHtml fills the fee page with preview text cut by the layout engine to
     * the space above the buttons. When false, it writes only the chapter title.
     */
    public boolean extractEnabled = true;
    public int maxPreviewChapter = 0;
    /**
     * Chapter index whose fee buttons buildChapterHtml reported last, so building the same page
     * again does not repeat the exposure events. -1 means none has been reported yet.
     */
    public int lastChapterIndex = -1;
    /**
     * Receives replies from the pendant message view. A "clearData" reply drops the pendant.
     * Otherwise, unless auto scroll is running, a non-empty "feeUrl" sets pendingShow and opens
     * the url: as a new plugin page with the right icon hidden when the pendant action is FULL_H5,
     * or else as ActivityFee with request code 4096 and a slide-in animation.
     */
    public Callback pendantReplyCallback = new Callback() {
        @Override
        public void onReply(Bundle bundle, Object... os) {
            if (bundle == null) {
                return;
            }
            if (bundle.getBoolean("clearData")) {
                clearPendant();
                return;
            }
            if (isViewAttached() && getView().layoutCore != null && getView().layoutCore.mIsAutoScrolling) {
                return;
            }
            String feeUrl = bundle.getString("feeUrl", "");
            if (TextUtils.isEmpty(feeUrl) || !isViewAttached()) {
                return;
            }
            // pendingShow is set before the pendant null check, so even with no pendant cached the
            // next poll that brings one schedules a show.
            pendingShow = true;
            if (pendant == null) {
                return;
            }
            if (FULL_H5.equals(pendant.action)) {
                Bundle extras = new Bundle();
                extras.putBoolean("newActivity", true);
                extras.putBoolean("hideRightIcon", true);
                PluginRely.startActivityOrFragment(getView().getActivity(), feeUrl, extras);
            } else {
                Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                intent.putExtra("feeUrl", feeUrl);
                intent.putExtra("start_from", 1);
                mView.startActivityForResult(intent, 4096);
                Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
            }
        }
    };
    /**
     * Charge url and label for the ACTIVITY_TYPE_DISCOUNT dialog, set by applyRechargeOption. The
     * OK button posts rechargeUrl, which keeps its last value, or stays empty when no option has
     * been applied.
     */
    public String rechargeUrl = "";
    public String rechargeName = "";
    /**
     * Once true, saveFreeBookStatus ignores every later call on this presenter.
     */
    public boolean recordSaved = false;
    public ArrayMap<Integer, FreeBookDbBean> freeBookMap = new ArrayMap<>();
    /**
     * Records that command 3 was sent while offline with the timer running, so that
     * updateRewardView sends command 2 once when the view is shown again.
     */
    public boolean ttsFlag = false;
    /**
     * Listens for "action_pop_window_vip". When a one-cent pop has both an image url and a jump
     * url, it shows the VIP pop dialog 600 ms later on the app handler. It skips when the
     * preference "show_vip_order_close_dialog_count" holds today's date or when free mode with ads
     * is off. The delayed task checks the view again because the fragment may be gone by then.
     */
    public BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("action_pop_window_vip")
                    && !TextUtils.isEmpty(popJumpUrl) && !TextUtils.isEmpty(popImageUrl)) {
                String key = SPHelperTemp.getInstance().getString("show_vip_order_close_dialog_count", "");
                // The preference is compared with today's date string, so a value from any earlier
                // day lets the dialog through again.
                if (key.equals(DATE.getDateYMD())) {
                    return;
                }
                if (!FreeControl.getInstance().isFreeModeAndShowAd()) {
                    return;
                }
                IreaderApplication.getInstance().getHandler().postDelayed(() -> {
                    if (getView() == null) {
                        return;
                    }
                    getView().showVipPopDialog(popJumpUrl, popImageUrl);
                }, 600L);
            }
        }
    };

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    /**
     * Builds one exposure event for a fee button, using the book name and id as page fields and
     * "selected" or "unselected" for the button state. For type "video_ad_chapter" it also adds
     * video params and, when the ad proxy exists, reports a reward-video monitor entry under a
     * fresh id.
     */
    private void reportFeeButtonExpose(String name, boolean isLight, String type) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_name = mView.getBookName();
        mEventMapData.page_key = mView.getBookIdString();
        mEventMapData.cli_res_type = "expose";
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = name;
        block.type = "button";
        block.pos = "";
        mEventMapData.blocks = new ArrayList<>();
        mEventMapData.blocks.add(block);
        ArrayMap<String, String> mData = new ArrayMap<>();
        mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
        mData.put("button_type", isLight ? "selected" : "unselected");
        if ("video_ad_chapter".equals(type)) {
            EventUtil.addVideoParams(mData, FEE_PAGE_INSERT_VIDEO_AD_TYPE);
            AdProxy mProxy = ProxyFactory.createProxy(AdProxy.class);
            if (mProxy != null) {
                // A random UUID with its dashes removed gives a 32-character hex id.
                String uid = UUID.randomUUID().toString().replaceAll("-", "");
                mProxy.reportRewardVideoMonitor("1", FEE_PAGE_INSERT_VIDEO_AD_TYPE, mView.getBookIdString(), uid, 0L);
            }
        }
        mEventMapData.ext = mData;
        Util.showEvent(mEventMapData);
    }

    /**
     * Reports at most the first two fee buttons and then the ad entry. Entries with a null or
     * empty name are skipped, and a null order, pre-info or button array reports nothing at all,
     * not even the ad entry.
     */
    private void reportFeeButtonsExpose(ReadOrder currentOrder) {
        if (currentOrder == null || currentOrder.mFeePreInfo == null || currentOrder.mFeePreInfo.mFeeButtons == null) {
            return;
        }
        if (currentOrder.mFeePreInfo.mFeeButtons.length >= 1) {
            FeeButton feeButton = currentOrder.mFeePreInfo.mFeeButtons[0];
            if (feeButton != null && !TextUtils.isEmpty(feeButton.mName)) {
                reportFeeButtonExpose(feeButton.mName, feeButton.isLight, feeButton.mType);
            }
        }
        if (currentOrder.mFeePreInfo.mFeeButtons.length >= 2) {
            FeeButton feeButton = currentOrder.mFeePreInfo.mFeeButtons[1];
            if (feeButton != null && !TextUtils.isEmpty(feeButton.mName)) {
                reportFeeButtonExpose(feeButton.mName, feeButton.isLight, feeButton.mType);
            }
        }
        // The ad entry is reported as an "activity" block with a fixed recharge-activity name,
        // whatever its server name is.
        FeeButton feeButton = currentOrder.mFeePreInfo.mAdInfo;
        if (feeButton != null && !TextUtils.isEmpty(feeButton.mName)) {
            EventMapData mEventMapData = new EventMapData();
            mEventMapData.page_type = "reading";
            mEventMapData.page_name = mView.getBookName();
            mEventMapData.page_key = mView.getBookIdString();
            mEventMapData.cli_res_type = "expose";
            ExposeBlock block = new ExposeBlock();
            block.id = "";
            block.name = "充值活动";
            block.type = "activity";
            block.pos = "";
            mEventMapData.blocks = new ArrayList<>();
            mEventMapData.blocks.add(block);
            ArrayMap<String, String> mData = new ArrayMap<>();
            mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
            mEventMapData.ext = mData;
            Util.showEvent(mEventMapData);
        }
    }

    /**
     * Finds which of the first two buttons of this chapter's cached order has a url equal to the
     * given one after UTF-8 URL decoding. Any exception, such as a null button or a null url, is
     * swallowed and yields null, and so does a missing order.
     */
    private FeeButton findFeeButtonByUrl(String url, int chapterId) {
        if (url == null) {
            return null;
        }
        try {
            String key = mView.getBookIdString() + chapterId;
            ReadOrder order = orderCache.get(key);
            if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.mFeeButtons != null) {
                if (order.mFeePreInfo.mFeeButtons.length >= 1
                        && url.equals(URLDecoder.decode(order.mFeePreInfo.mFeeButtons[0].mUrl, "utf-8"))) {
                    return order.mFeePreInfo.mFeeButtons[0];
                }
                if (order.mFeePreInfo.mFeeButtons.length >= 2
                        && url.equals(URLDecoder.decode(order.mFeePreInfo.mFeeButtons[1].mUrl, "utf-8"))) {
                    return order.mFeePreInfo.mFeeButtons[1];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Pushes the pendant bundle to the proxy only while performAnim is armed: it shows the message
     * view and registers pendantReplyCallback for replies. The bundle is built before the flag is
     * cleared, so it carries performAnim as true.
     */
    private void showPendantMessage(@NonNull GuideVipBean.Pendant pendant, @NonNull BookBrowserProxy proxy) {
        if (performAnim) {
            Bundle bundle = buildPendantBundle(pendant);
            proxy.showMessageView(bundle);
            proxy.transact(bundle, pendantReplyCallback);
            performAnim = false;
        }
    }

    /**
     * Asks the server for the book's free status using signed parameters, and parses only event
     * type 5. The flags passed in are the cached values: they are saved back with fromServer false
     * when the reply has a non-zero code or no body. A code 0 body replaces all three flags with
     * server values. JSON that cannot be parsed is only logged.
     */
    private void requestFreeStatus(int bookId, final boolean isExist, final boolean isAsset, final boolean isTimeFree) {
        Map<String, String> params = new ArrayMap<>();
        params.put("bookId", "" + bookId);
        params.put("p2", AdUtil.getUrlParams("p2"));
        AccountResponseHandler.addSignParam(params);

        HttpChannel mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type != 5) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject body = jsonObject.optJSONObject("body");
                        if (body != null) {
                            boolean exist = body.optBoolean("isExist");
                            boolean asset = body.optBoolean("isAsset");
                            boolean timeFree = body.optBoolean("isTimeFree");
                            saveFreeBookStatus(exist, true, asset, timeFree);
                        } else {
                            saveFreeBookStatus(isExist, false, isAsset, isTimeFree);
                        }
                    } else {
                        saveFreeBookStatus(isExist, false, isAsset, isTimeFree);
                    }
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
        });
        // The query string built from the signed params is followed by a fixed "&resourceType=1",
        // and then the common url params are appended.
        mChannel.getUrlString(URL.appendURLParam(URL.URL_BOOK_FREE_STATUS + Util.getUrledParamStr(params) + "&resourceType=1"));
    }

    /**
     * Marks the option's text with the given check drawable and builds the charge url: for apiUrl
     * "u" and key "k" it becomes appendURLParam("u") + "&rechargeKey=k", and one specific key also
     * gets an app id parameter. rechargeName takes the option's show_name.
     */
    private void applyRechargeOption(TextView pay, Drawable check, JSONObject rechargeOption, String apiUrl) {
        pay.setCompoundDrawables(check, null, null, null);
        String rechargeKey = rechargeOption.optString("recharge_key");
        rechargeUrl = URL.appendURLParam(apiUrl) + "&rechargeKey=" + rechargeKey;
        rechargeName = rechargeOption.optString("show_name");
        if ("weixin".equals(rechargeKey)) {
            rechargeUrl = rechargeUrl + "&weixinId=" + ThirdAuthManager.WX_APP_ID;
        }
    }

    /**
     * Fetches the activity behind a clicked pop link while a cancellable progress dialog shows,
     * then opens one of two discount dialogs. Parsing and dialog building run on the main handler
     * after a view check. A non-zero code shows the server message, and an exception inside, such
     * as a missing body or activityInfo, drops the response with no message.
     */
    private void requestPopDialog(final String url, final int chapterId) {
        if (!isViewAttached()) {
            return;
        }
        final HttpChannel mChannel = new HttpChannel();
        // Cancelling the progress dialog cancels the request through the channel captured here.
        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object dialog) {
                mChannel.cancel();
            }
        });
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Event type 0 only hides the progress dialog. Types other than 0 and 5 are
                // ignored.
                if (type == 0) {
                    APP.hideProgressDialog();
                    return;
                }
                if (type != 5) {
                    return;
                }
                APP.hideProgressDialog();
                // Non-string data returns after the dialog is already hidden, so the user gets no
                // message.
                if (!(data instanceof String)) {
                    return;
                }
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isViewAttached()) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject((String) data);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            if (code != 0) {
                                if (!TextUtils.isEmpty(msg)) {
                                    APP.showToast(msg);
                                }
                                return;
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            final String apiUrl = body.optString("apiUrl");
                            JSONObject activityInfo = body.optJSONObject("activityInfo");
                            // typeId picks the dialog, and id is sent in the click events. Any
                            // other typeId shows nothing.
                            final int typeId = activityInfo.optInt("typeId");
                            final int id = activityInfo.optInt("id");
                            final JSONArray gifts = activityInfo.optJSONArray("gifts");
                            // Multi-gift dialog with up to three gift rows and up to three payment
                            // options. OK claims through rechargeUrl for a logged-in account and
                            // otherwise opens login.
                            if (typeId == ACTIVITY_TYPE_DISCOUNT) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
                                View view = View.inflate(mView.getActivity(), R.layout.fee_get_discount_layout2, null);
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                // The server name and sub-name replace the layout's default texts
                                // only when they are non-empty.
                                String subName = activityInfo.optString("subName");
                                if (!TextUtils.isEmpty(subName)) {
                                    ((TextView) view.findViewById(R.id.discount_title)).setText(subName);
                                }
                                String name = activityInfo.optString("name");
                                if (!TextUtils.isEmpty(name)) {
                                    ((TextView) view.findViewById(R.id.discount_content)).setText(name);
                                }
                                view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The claim needs both an account and an active login. The
                                        // receive event is sent as soon as receiveReward starts,
                                        // not after it succeeds.
                                        if (Account.getInstance().hasAccount() && Account.getInstance().isLoggedIn()) {
                                            receiveReward(rechargeUrl, dialog, chapterId, typeId);
                                            EventMapData mEventMapData = new EventMapData();
                                            mEventMapData.page_type = "reading";
                                            mEventMapData.page_key = mView.getBookIdString();
                                            mEventMapData.page_name = mView.getBookName();
                                            mEventMapData.cli_res_type = "receive";
                                            mEventMapData.cli_res_id = String.valueOf(id);
                                            mEventMapData.block_type = "window";
                                            mEventMapData.block_name = "充值活动弹窗";
                                            ArrayMap<String, String> mData = new ArrayMap<>();
                                            mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                                            mData.put("recharge_type", rechargeName);
                                            mEventMapData.ext = mData;
                                            Util.clickEvent(mEventMapData);
                                        } else {
                                            LoginLauncher.launchLogin(mView.getActivity());
                                        }
                                    }
                                });
                                // Row one is filled in place. Rows two and three become visible
                                // only when the list has that many gifts, and any further gifts
                                // are ignored.
                                if (gifts != null) {
                                    if (gifts.length() >= 1) {
                                        JSONObject gift1 = gifts.optJSONObject(0);
                                        TextView leftText1 = (TextView) view.findViewById(R.id.discount_left_text1);
                                        TextView rightText1 = (TextView) view.findViewById(R.id.discount_right_text1);
                                        leftText1.setText(gift1.optString("giftDesc"));
                                        rightText1.setText(gift1.optString("limitDesc"));
                                    }
                                    if (gifts.length() >= 2) {
                                        view.findViewById(R.id.discount_layout2).setVisibility(View.VISIBLE);
                                        JSONObject gift2 = gifts.optJSONObject(1);
                                        TextView leftText2 = (TextView) view.findViewById(R.id.discount_left_text2);
                                        TextView rightText2 = (TextView) view.findViewById(R.id.discount_right_text2);
                                        leftText2.setText(gift2.optString("giftDesc"));
                                        rightText2.setText(gift2.optString("limitDesc"));
                                    }
                                    if (gifts.length() >= 3) {
                                        view.findViewById(R.id.discount_layout3).setVisibility(View.VISIBLE);
                                        JSONObject gift3 = gifts.optJSONObject(2);
                                        TextView leftText3 = (TextView) view.findViewById(R.id.discount_left_text3);
                                        TextView rightText3 = (TextView) view.findViewById(R.id.discount_right_text3);
                                        leftText3.setText(gift3.optString("giftDesc"));
                                        rightText3.setText(gift3.optString("limitDesc"));
                                    }
                                }
                                // With no rechargeList the payment rows keep their layout defaults
                                // and rechargeUrl keeps its previous value.
                                JSONArray rechargeList = body.optJSONArray("rechargeList");
                                if (rechargeList != null) {
                                    final TextView payTypeTxt1 = (TextView) view.findViewById(R.id.pay_type_text1);
                                    final TextView payTypeTxt2 = (TextView) view.findViewById(R.id.pay_type_text2);
                                    final TextView payTypeTxt3 = (TextView) view.findViewById(R.id.pay_type_text3);
                                    // check1 marks an unselected option and check2 the selected
                                    // one. setBounds gives each drawable its intrinsic size, which
                                    // setCompoundDrawables needs before it can draw it.
                                    final Drawable check1Drawable = mView.getResources().getDrawable(R.drawable.discount_check1);
                                    check1Drawable.setBounds(0, 0, check1Drawable.getIntrinsicWidth(), check1Drawable.getIntrinsicHeight());
                                    final Drawable check2Drawable = mView.getResources().getDrawable(R.drawable.discount_check2);
                                    int intrinsicWidth = check2Drawable.getIntrinsicWidth();
                                    int intrinsicHeight = check2Drawable.getIntrinsicHeight();
                                    check2Drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                    if (rechargeList.length() >= 1) {
                                        final JSONObject payType = rechargeList.optJSONObject(0);
                                        // The first option is applied at once when it is flagged
                                        // selected or is the only option; options two and three
                                        // are applied only when flagged. If several are flagged,
                                        // the last one applied sets rechargeUrl.
                                        if (payType.optBoolean("selected") || rechargeList.length() == 1) {
                                            applyRechargeOption(payTypeTxt1, check2Drawable, payType, apiUrl);
                                        }
                                        View payLayout1 = view.findViewById(R.id.pay_type_layout1);
                                        payLayout1.setVisibility(View.VISIBLE);
                                        // Tapping a row applies its option and sets the other two
                                        // rows back to the unselected drawable.
                                        payLayout1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                applyRechargeOption(payTypeTxt1, check2Drawable, payType, apiUrl);
                                                payTypeTxt2.setCompoundDrawables(check1Drawable, null, null, null);
                                                payTypeTxt3.setCompoundDrawables(check1Drawable, null, null, null);
                                            }
                                        });
                                        payTypeTxt1.setText(payType.optString("show_name"));
                                    } else {
                                        view.findViewById(R.id.pay_type_all_layout).setVisibility(View.GONE);
                                    }
                                    if (rechargeList.length() >= 2) {
                                        final JSONObject payType2 = rechargeList.optJSONObject(1);
                                        if (payType2.optBoolean("selected")) {
                                            applyRechargeOption(payTypeTxt2, check2Drawable, payType2, apiUrl);
                                        }
                                        View payLayout2 = view.findViewById(R.id.pay_type_layout2);
                                        payLayout2.setVisibility(View.VISIBLE);
                                        payLayout2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                applyRechargeOption(payTypeTxt2, check2Drawable, payType2, apiUrl);
                                                payTypeTxt1.setCompoundDrawables(check1Drawable, null, null, null);
                                                payTypeTxt3.setCompoundDrawables(check1Drawable, null, null, null);
                                            }
                                        });
                                        payTypeTxt2.setText(payType2.optString("show_name"));
                                    } else {
                                        // Fewer than two options also hides the whole payment
                                        // section. With exactly one option the user sees no
                                        // choice, but its url has already been set by the
                                        // preselection above.
                                        view.findViewById(R.id.pay_type_all_layout).setVisibility(View.GONE);
                                    }
                                    if (rechargeList.length() >= 3) {
                                        final JSONObject payType3 = rechargeList.optJSONObject(2);
                                        if (payType3.optBoolean("selected")) {
                                            applyRechargeOption(payTypeTxt3, check2Drawable, payType3, apiUrl);
                                        }
                                        View payLayout3 = view.findViewById(R.id.pay_type_layout3);
                                        payLayout3.setVisibility(View.VISIBLE);
                                        payLayout3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                applyRechargeOption(payTypeTxt3, check2Drawable, payType3, apiUrl);
                                                payTypeTxt1.setCompoundDrawables(check1Drawable, null, null, null);
                                                payTypeTxt2.setCompoundDrawables(check1Drawable, null, null, null);
                                            }
                                        });
                                        payTypeTxt3.setText(payType3.optString("show_name"));
                                    }
                                }
                                builder.setView(R.layout.fee_get_discount_layout2);
                                dialog.show();
                                // Showing the dialog is reported as a click event with
                                // cli_res_type "activity", carrying "1" or "2" for whether a video
                                // has been seen.
                                EventMapData mEventMapData = new EventMapData();
                                mEventMapData.page_type = "reading";
                                mEventMapData.page_key = mView.getBookIdString();
                                mEventMapData.page_name = mView.getBookName();
                                mEventMapData.cli_res_type = "activity";
                                mEventMapData.cli_res_name = "充值活动";
                                mEventMapData.cli_res_id = String.valueOf(id);
                                ArrayMap<String, String> mData = new ArrayMap<>();
                                mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                                mData.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                                mEventMapData.ext = mData;
                                Util.clickEvent(mEventMapData);
                            } else if (typeId == ACTIVITY_TYPE_DISCOUNT_ALT) {
                                // Single-coupon dialog. Only the first gift is shown, with its
                                // gift text placed both in the name line and in the left text. OK
                                // claims through apiUrl and has no login check.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
                                View view = View.inflate(mView.getActivity(), R.layout.fee_get_discount_layout, null);
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                View okBtn = view.findViewById(R.id.ok_btn);
                                okBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        receiveReward(URL.appendURLParam(apiUrl), dialog, chapterId, typeId);
                                        EventMapData mEventMapData = new EventMapData();
                                        mEventMapData.page_type = "reading";
                                        mEventMapData.page_key = mView.getBookIdString();
                                        mEventMapData.page_name = mView.getBookName();
                                        mEventMapData.cli_res_type = "receive";
                                        mEventMapData.cli_res_id = String.valueOf(id);
                                        // The coupon's gift text becomes the event's resource name
                                        // when it is present.
                                        if (gifts != null && gifts.length() >= 1) {
                                            String giftDesc = gifts.optJSONObject(0).optString("giftDesc");
                                            if (!TextUtils.isEmpty(giftDesc)) {
                                                mEventMapData.cli_res_name = giftDesc;
                                            }
                                        }
                                        mEventMapData.block_type = "window";
                                        mEventMapData.block_name = "优惠劵弹窗";
                                        ArrayMap<String, String> mData = new ArrayMap<>();
                                        mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                                        mEventMapData.ext = mData;
                                        Util.clickEvent(mEventMapData);
                                    }
                                });
                                if (gifts != null && gifts.length() >= 1) {
                                    TextView leftText = (TextView) view.findViewById(R.id.discount_left_text);
                                    TextView rightText = (TextView) view.findViewById(R.id.discount_right_text);
                                    TextView nameRightText = (TextView) view.findViewById(R.id.name_right);
                                    String left = gifts.optJSONObject(0).optString("giftDesc");
                                    String right = gifts.optJSONObject(0).optString("limitDesc");
                                    nameRightText.setText(left);
                                    leftText.setText(left);
                                    rightText.setText(right);
                                }
                                builder.setView(R.layout.fee_get_discount_layout);
                                dialog.show();
                                EventMapData mEventMapData = new EventMapData();
                                mEventMapData.page_type = "reading";
                                mEventMapData.page_key = mView.getBookIdString();
                                mEventMapData.page_name = mView.getBookName();
                                mEventMapData.cli_res_type = "button";
                                mEventMapData.cli_res_id = String.valueOf(id);
                                mEventMapData.cli_res_name = "领劵";
                                ArrayMap<String, String> mData = new ArrayMap<>();
                                mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                                mData.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                                EventUtil.addVideoParams(mData, FEE_PAGE_INSERT_VIDEO_AD_TYPE);
                                // button_type is added only when the clicked url matches one of
                                // the first two cached fee buttons.
                                FeeButton button = findFeeButtonByUrl(url, chapterId);
                                if (button != null) {
                                    mData.put("button_type", button.isLight ? "selected" : "unselected");
                                }
                                mEventMapData.ext = mData;
                                Util.clickEvent(mEventMapData);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        // The pop url gets the common url params appended before the request is sent.
        mChannel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * Shows the pendant only while one is cached and the view is attached, installing the web
     * plugin asset first. A missing activity or proxy ends silently, and having no pendant removes
     * any message view.
     */
    private void showPendant() {
        if (pendant != null && isViewAttached()) {
            FragmentActivity activity = getView().getActivity();
            PluginManager.installAssetPlugin("pluginweb_bookbrowser");
            BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
            if (activity == null) {
                return;
            }
            if (proxy == null) {
                return;
            }
            addMessageView(activity, proxy);
            showPendantMessage(pendant, proxy);
        } else {
            removePendantView();
        }
    }

    /**
     * 1 加载中，2 加载失败，3 加载成功
     */
    private int getChapterFeeStatusByValue(String value, int chapter) {
        // Maps a preview value to the status codes documented above: empty or null gives 1, the
        // FEE_PREVIEW_LOAD_ERROR marker gives 2, and any other text gives 3.
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.equals(value, FEE_PREVIEW_LOAD_ERROR)) {
                LOG.D("tws", "getChapterFeeStatus -- 3 -- status = 2 chapterId = " + chapter);
                return 2;
            }
            LOG.D("tws", "getChapterFeeStatus -- 4 -- status = 3 chapterId = " + chapter);
            return 3;
        }
        LOG.D("tws", "getChapterFeeStatus -- 5 -- status = 1 chapterId = " + chapter);
        return 1;
    }

    /**
     * Passes the recommendation body, or null on any failure, to the fragment on the main handler
     * and hides the progress dialog there. It hides it even for silent requests, which never
     * showed one.
     */
    private void onReadRecommendResult(final JSONObject jsonObject, final boolean silent) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.onReadRecommend(jsonObject, silent);
                }
                APP.hideProgressDialog();
            }
        });
    }

    /**
     * Stores whatever view the proxy returns, null included, and inserts it at the front of the
     * top-right layout only when it has no parent. A view that is already attached stays where it
     * is.
     */
    private void addMessageView(@NonNull Activity activity, @NonNull BookBrowserProxy proxy) {
        View view = proxy.getMessageView(activity, getView().getHandler());
        messageView = view;
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            return;
        }
        messageView.clearAnimation();
        // Wrap-content parameters (-2) let the view keep its own size inside the horizontal
        // container.
        ViewGroup rightTopLayout = getTopRightLayout();
        if (rightTopLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            rightTopLayout.addView(messageView, 0, params);
        }
    }

    /**
     * Fills the fee-page template by plain placeholder replacement in a fixed order: ad button,
     * recharge entry, colours and paths, then the button block chosen by feeMode and isHalfScreen,
     * then the discount line. The order matters because some replacements insert further
     * placeholders; for example, a normal ad button colour becomes "text80color", which is
     * resolved only in the colour step.
     */
    private String fillFeeTemplate(String answer, ReadOrder currentOrder, boolean isV, boolean isHalfScreen) {
        String couponText = "";
        if (Account.getInstance().isLoggedIn() && currentOrder != null) {
            if (currentOrder.chargingInfo != null && currentOrder.chargingInfo.price > 0.0F) {
                // Logged-in users with a positive chapter price get a coin price prefix: price ×
                // 100 truncated to int, so a price of 0.5 becomes "50", then the coins string,
                // then a space.
                couponText = (int) (currentOrder.chargingInfo.price * 100.0F) + APP.getString(R.string.coins) + " ";
            }
        }
        if (currentOrder != null && currentOrder.mFeePreInfo != null) {
            if (currentOrder.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(currentOrder.mFeePreInfo.mAdInfo.mUrl)
                    && !TextUtils.isEmpty(currentOrder.mFeePreInfo.mAdInfo.mName)) {
                answer = answer.replaceAll("ad_button_is_show", "block");
                answer = answer.replaceAll("ad_button_text", currentOrder.mFeePreInfo.mAdInfo.mName);
                // The ad href is the ad's type, "@@" and its url, the same shape that handleFeeUrl
                // splits.
                answer = answer.replaceAll("ad_button_href", currentOrder.mFeePreInfo.mAdInfo.mType + "@@" + currentOrder.mFeePreInfo.mAdInfo.mUrl);
                if (currentOrder.mFeePreInfo.mAdInfo.isLight) {
                    answer = answer.replaceAll("ad_class_button_style", "ad_light_style");
                    answer = answer.replaceAll("ad_a_color_button", "#FFE8554D");
                } else {
                    answer = answer.replaceAll("ad_class_button_style", "ad_normal_style");
                    answer = answer.replaceAll("ad_a_color_button", "text80color");
                }
            } else {
                answer = answer.replaceAll("ad_button_is_show", "none");
            }
        } else {
            answer = answer.replaceAll("ad_button_is_show", "none");
        }
        if (currentOrder != null && currentOrder.mFeePreInfo != null && currentOrder.mFeePreInfo.mRechargeInfo != null
                && !TextUtils.isEmpty(currentOrder.mFeePreInfo.mRechargeInfo.mUrl) && !TextUtils.isEmpty(currentOrder.mFeePreInfo.mRechargeInfo.mDesc)) {
            answer = answer.replaceAll("recharge_options_txt", currentOrder.mFeePreInfo.mRechargeInfo.mDesc);
            answer = answer.replaceAll("icon_more_recharge", "icon_more_recharge.png");
            // Screens with density 1.5 or less get zero margins around the recharge entry; others
            // get 2.5em above and 1em below.
            boolean lowDpi = (APP.getResources().getDisplayMetrics().density <= 1.5);
            answer = answer.replaceAll("recharge_options_margin_top", lowDpi ? "0em" : "2.5em");
            answer = answer.replaceAll("recharge_options_margin_bottom", lowDpi ? "0em" : "1em");
        } else {
            // Without a recharge url and description, only the container's visibility placeholder
            // is replaced, to none.
            answer = answer.replaceAll("recharge_container_is_show", "none");
        }
        // Colours come from the current render config as hex text. Integer.toHexString adds no
        // leading zeros, so an opaque colour gives eight digits. The 30, 50 and 80 placeholders
        // pass the font colour to Util.colorChangeAlpha with 4C, 7F and CC (76, 127 and 204 of
        // 255). They run before "text_color" and after the ad block, so every colour placeholder
        // inserted earlier is resolved.
        String bgColor = "#" + Integer.toHexString(mView.renderView.getRenderConfig().getBgColor());
        String fontColor = Integer.toHexString(mView.renderView.getRenderConfig().getFontColor());
        answer = answer.replaceAll("filepath", PATH.getCoverDir());
        answer = answer.replaceAll("fee_page_hint", APP.getString(R.string.book_pre_read_to_be_continued));
        answer = answer.replaceAll("text30color", "#" + Util.colorChangeAlpha(fontColor, "4C"));
        answer = answer.replaceAll("text50color", "#" + Util.colorChangeAlpha(fontColor, "7F"));
        answer = answer.replaceAll("text80color", "#" + Util.colorChangeAlpha(fontColor, "CC"));
        answer = answer.replaceAll("text_color", "#" + fontColor);
        answer = answer.replaceAll("bg_color", bgColor);
        // isV selects the "_v" image variants and a 90% bottom container; otherwise 85% is used.
        if (isV) {
            answer = answer.replaceAll("order_btn_bg", "order_btn_bg_v.png");
            answer = answer.replaceAll("discount.png", "discount_v.png");
            answer = answer.replaceAll("bottom_bottom_container_width", "90%");
        } else {
            answer = answer.replaceAll("order_btn_bg", "order_btn_bg.png");
            answer = answer.replaceAll("bottom_bottom_container_width", "85%");
        }

        // Mode 10 shows the bottom buttons with the top button titled by the purchase string,
        // prefixed with the coin price when one is known. The top button's text colour token
        // "tbtc" takes the background colour, and the more-chapters and price rows are hidden.
        if (feeMode == 10) {
            answer = answer.replaceAll("bottom_button_container_is_show", "block");
            if (TextUtils.isEmpty(couponText)) {
                answer = answer.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_full_buy));
            } else {
                answer = answer.replaceAll("top_button_title", couponText + APP.getString(R.string.book_pre_read_full_buy));
            }
            answer = answer.replaceAll("top_button_class", "light_button_style");
            answer = answer.replace("tbtc", bgColor);
            answer = answer.replaceAll("more_chap_is_show", "none");
            answer = answer.replaceAll("left_right_margin", "28");
            answer = answer.replaceAll("pre_price_is_show", "none");
        } else if (feeMode == 20) {
            // Mode 20 on the half-screen template. Price, voucher tip and balance come from the
            // order's pre-info, the auto-buy image and link switch to their off versions when the
            // switch is off, and up to two server buttons fill the top and bottom slots with hrefs
            // of the form type@@url.
            if (isHalfScreen) {
                if (currentOrder != null && currentOrder.mFeePreInfo != null && currentOrder.mFeePreInfo.mFeeButtons != null) {
                    if (currentOrder.mFeePreInfo.mPrice != null) {
                        answer = answer.replaceAll("fee_pre_price", currentOrder.mFeePreInfo.mPrice);
                    }
                    if (currentOrder.mFeePreInfo.mCouponDesc != null) {
                        answer = answer.replaceAll("pay_by_voucher_tip", currentOrder.mFeePreInfo.mCouponDesc);
                    } else {
                        answer = answer.replaceAll("pay_by_voucher_tip", "");
                    }
                    if (currentOrder.mFeePreInfo.mAmount != null) {
                        answer = answer.replaceAll("fee_pre_balance", currentOrder.mFeePreInfo.mAmount);
                    }
                    // Auto-buy is on by default in the template; only an off switch rewrites both
                    // the image name and the checkbox link.
                    if (!currentOrder.mFeePreInfo.mAutoBuySwitch) {
                        answer = answer.replaceAll("read_fee_auto_buy2.png", "read_fee_auto_buy1.png");
                        answer = answer.replaceAll(AUTO_BUY_CHECK_ON, AUTO_BUY_CHECK_OFF);
                    }
                    answer = answer.replaceAll("pre_price_is_show", "block");
                    // The top slot is shown only when at least one button exists. A light button
                    // gets the light style with background-coloured text, and any other button
                    // gets the normal style with font-coloured text.
                    if (currentOrder.mFeePreInfo.mFeeButtons.length >= 1) {
                        answer = answer.replaceAll("bottom_button_container_is_show", "block");
                        FeeButton topButton = currentOrder.mFeePreInfo.mFeeButtons[0];
                        if (topButton.isLight) {
                            answer = answer.replaceAll("top_button_class", "light_button_style");
                            answer = answer.replace("tbtc", bgColor);
                        } else {
                            answer = answer.replaceAll("top_button_class", "normal_button_style");
                            answer = answer.replace("tbtc", "#" + fontColor);
                        }
                        answer = answer.replaceAll("top_button_title", topButton.mName);
                        answer = answer.replaceAll("chapter_order", topButton.mType + "@@" + topButton.mUrl);
                    } else {
                        answer = answer.replaceAll("bottom_button_container_is_show", "none");
                    }
                    if (currentOrder.mFeePreInfo.mFeeButtons.length >= 2) {
                        FeeButton bottomButton = currentOrder.mFeePreInfo.mFeeButtons[1];
                        if (bottomButton.isLight) {
                            answer = answer.replaceAll("bottom_button_class", "light_button_style");
                            answer = answer.replace("bbtc", bgColor);
                        } else {
                            answer = answer.replaceAll("bottom_button_class", "normal_button_style");
                            answer = answer.replace("bbtc", "#" + fontColor);
                        }
                        answer = answer.replaceAll("more_chap_is_show", "block");
                        answer = answer.replaceAll("fee_page_download_more", bottomButton.mName);
                        answer = answer.replaceAll("batch_order", bottomButton.mType + "@@" + bottomButton.mUrl);
                        // The bottom button gets its discount badge only when it has a description
                        // and a name of at most four characters; the badge area is then 5em wide.
                        // Otherwise the badge is hidden and the width is 100em.
                        if (!TextUtils.isEmpty(bottomButton.mDesc) && bottomButton.mName != null && bottomButton.mName.length() <= 4) {
                            answer = answer.replaceAll("discountIsShow", "block");
                            answer = answer.replaceAll("discountText", bottomButton.mDesc);
                            answer = answer.replaceAll("bottom2width", "5em");
                        } else {
                            answer = answer.replaceAll("discountIsShow", "none");
                            answer = answer.replaceAll("bottom2width", "100em");
                        }
                    } else {
                        answer = answer.replaceAll("more_chap_is_show", "none");
                    }
                } else {
                    // Without pre-info or a button array, the half-screen page hides both the
                    // button container and the price row.
                    answer = answer.replaceAll("bottom_button_container_is_show", "none");
                    answer = answer.replaceAll("pre_price_is_show", "none");
                }
                answer = answer.replaceAll("left_right_margin", "3");
            } else {
                // Mode 20 on a full-screen template uses fixed strings. A known coin price
                // switches the top title from the download string to the buy-chapter string.
                answer = answer.replaceAll("pre_price_is_show", "none");
                answer = answer.replaceAll("bottom_button_container_is_show", "block");
                answer = answer.replaceAll("fee_page_download_more", APP.getString(R.string.book_pre_read_batch_buy));
                if (TextUtils.isEmpty(couponText)) {
                    answer = answer.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter));
                } else {
                    answer = answer.replaceAll("top_button_title", couponText + APP.getString(R.string.book_pre_read_buy_chapter));
                }
                answer = answer.replaceAll("more_chap_is_show", "block");
                answer = answer.replaceAll("left_right_margin", "3");
            }
        } else {
            // Any other mode hides the bottom buttons and the price row.
            answer = answer.replaceAll("bottom_button_container_is_show", "none");
            answer = answer.replaceAll("left_right_margin", "3");
            answer = answer.replaceAll("pre_price_is_show", "none");
        }
        //配置折扣信息
        if (!isHalfScreen) {
            // Only full-screen pages get this line. "discountTextIsShow" is replaced before
            // "discountText", because the shorter name is a prefix of the longer one and would
            // break it if replaced first.
            if (currentOrder != null && currentOrder.chargingInfo != null && !TextUtils.isEmpty(currentOrder.chargingInfo.discountInfo)) {
                return answer.replaceAll("discountTextIsShow", "block")
                        .replaceAll("discountText", currentOrder.chargingInfo.discountInfo);
            }
            answer = answer.replaceAll("discountTextIsShow", "none");
        }
        return answer;
    }

    /**
     * Turns plain text into HTML paragraphs and skips empty lines. With withTitle, the first
     * non-empty line becomes the h1 and the last line loses its final character and ends in "...".
     * For example, "T\nAb\nCd" gives h1 "T", p "Ab", p "C...". Empty input returns null.
     */
    private String textToHtml(String text, boolean withTitle) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // String.split drops trailing empty strings, so a final newline does not change which line
        // counts as last.
        String[] lines = text.split("\n");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (!TextUtils.isEmpty(line)) {
                // buffer is still empty only before the first non-empty line, so exactly one h1 is
                // written; a single-line text becomes just the title and is not cut.
                if (withTitle && buffer.length() <= 0) {
                    buffer.append("<h1 class=\"text-title-1\">");
                    buffer.append(TextUtils.htmlEncode(line));
                    buffer.append("</h1>");
                } else {
                    buffer.append("<p class=\"bodytext\">");
                    if (withTitle && i == lines.length - 1) {
                        buffer.append(TextUtils.htmlEncode(line.substring(0, line.length() - 1)) + "...");
                    } else {
                        buffer.append(TextUtils.htmlEncode(line));
                    }
                    buffer.append("</p>");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Carries the pendant's fields, the book name and id, and the reading font and background
     * colours so the plugin matches the page. performAnim is copied as it is at the moment the
     * bundle is built.
     */
    private Bundle buildPendantBundle(GuideVipBean.Pendant pendant) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCartoon", false);
        bundle.putBoolean("performAnim", performAnim);
        bundle.putString("text", pendant.text);
        bundle.putString("url", pendant.url);
        bundle.putString("type", pendant.type);
        bundle.putString("action", pendant.action);
        bundle.putString("bookName", getBookName());
        bundle.putString("bookId", getBookIdString());
        bundle.putString("adItemId", "" + pendant.pid);
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        bundle.putInt("textColor", renderConfig.getFontColor());
        bundle.putInt("textBgColor", renderConfig.getBgColor());
        return bundle;
    }

    /**
     * Schedules the guide pop only when a book id exists, no earlier attempt has finished, and no
     * reward pop is loading.
     */
    private void prepareRewardPop(String bookId) {
        if (!TextUtils.isEmpty(bookId) && !rewardChecked && !loadingReward) {
            delayShowPopup(new ResultCallback() {
                @Override
                public void onFail() {
                    rewardChecked = true;
                }

                @Override
                public void onSuccess() {
                    loadingReward = true;
                    rewardChecked = true;
                }
            });
        }
    }

    /**
     * Buys a single chapter through the api url while a cancellable progress dialog shows. Code 0
     * leads to ordering on the main handler, code 50000 opens login, and any other non-zero code
     * shows the message as a toast. Event type 0 shows a purchase error toast.
     */
    private void sendApiCommand(String apiUrl, final int chapterId) {
        if (!isViewAttached()) {
            return;
        }
        final HttpChannel mChannel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object dialog) {
                mChannel.cancel();
            }
        });
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == 0) {
                    APP.showToast(R.string.read_fee_bug_error);
                    APP.hideProgressDialog();
                    return;
                }
                if (type != 5) {
                    return;
                }
                // Non-string data only hides the progress dialog and shows no message.
                if (!(data instanceof String)) {
                    APP.hideProgressDialog();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    final int code = jsonObject.optInt("code");
                    final String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isViewAttached()) {
                                    return;
                                }
                                // If the cached order had auto-buy switched on, the state is
                                // stored in FeeManager, persisted, and copied into the book item
                                // before the chapter is ordered.
                                String key = mView.getBookIdString() + chapterId;
                                ReadOrder order = orderCache.get(key);
                                if (order != null) {
                                    if (order.mFeePreInfo != null && order.mFeePreInfo.mAutoBuySwitch) {
                                        FeeManager.getInstance().setAutoBuy(mView.getBookIdInt(), true);
                                        FeeManager.saveAutoBuyState(mView.getBookIdInt(), true);
                                        mView.mBook.getBookItem().mAutoOrder = 1;
                                    }
                                }
                                // The progress dialog stays up until ordering finishes. Success
                                // posts message 91073 with the chapter id, and failure posts 90072
                                // with the book and chapter ids.
                                ChapterOrderManager.getInstance().orderChapter(mView.getBookIdInt(), chapterId, new Observer2() {
                                    @Override
                                    public void update(Observable2 job, boolean succeed, Object orgData) {
                                        APP.hideProgressDialog();
                                        if (succeed) {
                                            APP.sendMessage(91073, Integer.valueOf(chapterId));
                                        } else {
                                            APP.sendMessage(90072, mView.getBookIdInt(), chapterId);
                                        }
                                    }
                                }, false, true, true);
                            }
                        });
                    } else {
                        if (code == 50000) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached()) {
                                        LoginLauncher.launchLogin(mView.getActivity());
                                    }
                                }
                            });
                        } else if (!TextUtils.isEmpty(msg)) {
                            APP.showToast(msg);
                        }
                        // For every non-zero code the progress dialog is hidden here, on the
                        // network callback, while the login launch is posted.
                        APP.hideProgressDialog();
                    }
                } catch (Exception e) {
                    APP.hideProgressDialog();
                }
            }
        });
        mChannel.getUrlString(URL.appendURLParam(apiUrl));
    }

    /**
     * Builds the top info bar once. It needs the infobar setting, a top-right layout and an
     * attached view, and it returns early while the previous bar is still attached. Each build
     * replaces topInfoLayout and both text views.
     */
    private void showTopInfobar() {
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
            return;
        }
        ViewGroup rightTopLayout = getTopRightLayout();
        if (rightTopLayout == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        View infoView = topInfoLayout;
        if (infoView instanceof LinearLayout && infoView.getParent() != null) {
            return;
        }
        Context ctx = getView().getContext();
        topInfoLayout = new LinearLayout(ctx);
        View topLayout = View.inflate(mView.getActivity(), R.layout.layout_hongbao, null);
        timeView = (TextView) topLayout.findViewById(R.id.tv_time);
        // VIP users see "VIP" in place of the remaining time from the start.
        if (PluginRely.isFreeAd()) {
            timeView.setText("VIP");
        }
        priceView = (TextView) topLayout.findViewById(R.id.tv_price);
        refreshMoneyText();
        // The first area opens the welfare page only when welfare is enabled; it then marks the
        // page shown and hides the bar.
        topLayout.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FreeControl.getInstance().isShowWelfare()) {
                    return;
                }
                setWelfareShown(true);
                BookReaderLauncher.openUrl(URL.appendURLParam(URL.URL_ONLINE_WELFARE) + "&customNav=1");
                topInfoLayout.setVisibility(View.GONE);
            }
        });
        topLayout.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() == null || getView().rewardAdManager == null) {
                    return;
                }
                // The second area plays a timed reward video; choosing VIP there opens the free-ad
                // url.
                getView().rewardAdManager.showTimerVideoAd(new RewardAdManager.RewardListenerAdapter() {
                    @Override
                    public void onOpenVip() {
                        BookReaderLauncher.openUrl(PluginRely.getFreeAdUrl());
                    }

                    @Override
                    public void onRewardSuccess(int rewardType, int rewardMinute, float rewardMoney) {
                        LOG.E("111111111", "rewardMoney == " + rewardMinute);
                        // Earnings add up in APP.sGetMoney and are cut down to three decimals: 0.1
                        // + 0.2 = 0.30000000000000004 becomes 0.3, and 1.2349 becomes 1.234.
                        // Locale.US keeps "." as the decimal separator, so parseDouble can read
                        // the formatted text.
                        APP.sGetMoney += (double) rewardMoney;
                        LOG.E("111111111", "rewardMoney == " + rewardMoney);
                        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
                        df.setRoundingMode(RoundingMode.DOWN); // 设置为向下取整
                        APP.sGetMoney = Double.parseDouble(df.format(APP.sGetMoney));
                        refreshMoneyText();
                        if (getView() == null) {
                            return;
                        }
                        // Free-ad time ends rewardMinute minutes from now; 30 minutes adds
                        // 1,800,000 ms. The product is computed in int before it is added to the
                        // long.
                        getView().freeAdEndTime = System.currentTimeMillis() + rewardMinute * 60 * 1000;
                        getView().updateFreeAdTime();
                    }
                });
            }
        });
        topInfoLayout.addView(topLayout);
        rightTopLayout.addView(topInfoLayout);
        // The bar stays hidden while the fragment has its top info hidden.
        if (getView().isTopInfoHidden) {
            topInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves only on the first call per presenter, and only once a book item is loaded. Each flag is
     * stored as given (true as 1): checkFreeStatus reads them back through FreeBookDbBean and
     * passes them in again when the server gives no answer. The database write runs on a worker
     * thread and the view refresh on the UI thread.
     */
    private void saveFreeBookStatus(boolean isExist, boolean fromServer, boolean isAsset, boolean isTimeFree) {
        if (!recordSaved && isViewAttached() && getView().mBook != null
                && getView().mBook.getBookItem() != null) {
            recordSaved = true;
            int bookId = getView().mBook.getBookItem().mBookID;
            FreeBookDbBean freeBookDbBean = new FreeBookDbBean();
            freeBookDbBean.bookId = bookId;
            freeBookDbBean.isFreeBook = isExist ? 1 : 0;
            freeBookDbBean.isAsset = isAsset ? 1 : 0;
            freeBookDbBean.isTimeFree = isTimeFree ? 1 : 0;
            freeBookDbBean.time = System.currentTimeMillis();
            // add is decided before freeBookBean is replaced: a null cache means no row was
            // loaded, so the worker inserts, and otherwise it updates. The worker reads the field
            // when it runs, and recordSaved stops later calls from replacing it again.
            final boolean add = freeBookBean == null;
            freeBookBean = freeBookDbBean;
            PluginRely.submitTaskOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    if (add) {
                        FreeBookDao.getInstance().insert(freeBookBean);
                    } else {
                        FreeBookDao.getInstance().update(freeBookBean);
                    }
                }
            });
            // The page refresh is posted at once and does not wait for the database write.
            notifyPageUpdate();
        }
    }

    /**
     * Posts the free-status refresh to the UI thread and drops it if the view has detached in the
     * meantime.
     */
    private void notifyPageUpdate() {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateFreeStatusView();
            }
        });
    }

    /**
     * buildChapterHtml calls this with index as the page's chapter and currentIndex as the reading
     * chapter. A page for the current chapter with fee buttons prepares the reward pop directly. A
     * page one ahead counts as a new preview when its index passes maxPreviewChapter: reading 4
     * and then 5 builds pages 5 and 6, previewCount reaches 2, and the pop is prepared.
     */
    private void updatePreviewCounter(boolean isLast, ReadOrder currentOrder, int index, int currentIndex) {
        if ((isLast || index - 1 == currentIndex) && currentOrder != null && currentOrder.mFeePreInfo != null
                && currentOrder.mFeePreInfo.mFeeButtons != null && currentOrder.mFeePreInfo.mFeeButtons.length > 0) {
            if (index - 1 == currentIndex) {
                if (index > maxPreviewChapter) {
                    maxPreviewChapter = index;
                    previewCount++;
                }
                if (previewCount > 1) {
                    prepareRewardPop(getBookIdString());
                }
            } else {
                prepareRewardPop(getBookIdString());
            }
        }
    }

    /**
     * Returns the shared top-right container, creating it once under a fixed id so later calls
     * find it. A new container sits 39dp from the right and 17dp plus the status bar height from
     * the top. On each layout change, while the system bar setting is on, the top margin is reset
     * to 12dp in cutout mode or 17dp otherwise, without the status bar height.
     */
    private ViewGroup getTopRightLayout() {
        BookBrowserFragment fragment = getView();
        if (fragment != null && fragment.getView() != null) {
            ViewGroup rightTopLayout = (ViewGroup) fragment.getView().findViewById(R.id.id_read_page_right_top_layout);
            if (rightTopLayout == null) {
                final LinearLayout layout = new LinearLayout(fragment.getView().getContext());
                rightTopLayout = layout;
                layout.setId(R.id.id_read_page_right_top_layout);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.rightMargin = Util.dipToPixel2(39);
                params.topMargin = Util.dipToPixel2(17) + SystemBarHelper.getStatusBarHeight();
                params.gravity = Gravity.TOP | Gravity.END;
                ((ViewGroup) fragment.getView()).addView(rightTopLayout, params);
                fragment.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
                            layoutParams.topMargin = Util.dipToPixel2(SystemBarHelper.isCutoutMode ? 12 : 17);
                            layout.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
            return rightTopLayout;
        }
        return null;
    }

    /**
     * Claims an activity reward and reads the response by typeId. For ACTIVITY_TYPE_DISCOUNT the
     * body's command runs as a JavascriptAction and the dialog closes. For
     * ACTIVITY_TYPE_DISCOUNT_ALT, code 0 orders the chapter after one second, 50000 opens login,
     * and other codes show the message. Event type 0 shows an error toast and closes the dialog.
     */
    private void receiveReward(String url, final AlertDialog dialog, final int chapterId, final int typeId) {
        if (!isViewAttached()) {
            return;
        }
        final HttpChannel mChannel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.read_fee_receiving), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object progress) {
                mChannel.cancel();
            }
        });
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == 0) {
                    APP.showToast(R.string.read_fee_receive_error);
                    APP.hideProgressDialog();
                    dialog.cancel();
                    return;
                }
                if (type != 5) {
                    return;
                }
                if (!(data instanceof String)) {
                    APP.hideProgressDialog();
                    return;
                }
                try {
                    final JSONObject jsonObject = new JSONObject((String) data);
                    // This branch checks no code: any body's command is run. A null body leaves
                    // the dialog open and only hides the progress dialog.
                    if (typeId == ACTIVITY_TYPE_DISCOUNT) {
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isViewAttached()) {
                                    return;
                                }
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body != null) {
                                    String command = body.optString("command");
                                    new JavascriptAction().do_command(command);
                                    dialog.cancel();
                                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardGranted = true;
                                        }
                                    }, 1000L);
                                }
                                APP.hideProgressDialog();
                            }
                        });
                    } else if (typeId == ACTIVITY_TYPE_DISCOUNT_ALT) {
                        // code and msg are read here on the network thread and captured by the
                        // posted runnables.
                        final int code = jsonObject.optInt("code");
                        final String msg = jsonObject.optString("msg");
                        if (code == 0) {
                            // The one-second delay comes before ordering. The ordering callback
                            // hides the progress dialog again and sends 91073 or 90072 as
                            // sendApiCommand does.
                            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAttached()) {
                                        return;
                                    }
                                    APP.hideProgressDialog();
                                    if (!TextUtils.isEmpty(msg)) {
                                        APP.showToast(msg);
                                    }
                                    dialog.cancel();
                                    ChapterOrderManager.getInstance().orderChapter(mView.getBookIdInt(), chapterId, new Observer2() {
                                        @Override
                                        public void update(Observable2 job, boolean succeed, Object orgData) {
                                            APP.hideProgressDialog();
                                            if (succeed) {
                                                APP.sendMessage(91073, Integer.valueOf(chapterId));
                                            } else {
                                                APP.sendMessage(90072, mView.getBookIdInt(), chapterId);
                                            }
                                        }
                                    }, false, true, true);
                                }
                            }, 1000L);
                        } else {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAttached()) {
                                        return;
                                    }
                                    APP.hideProgressDialog();
                                    if (code == 50000) {
                                        LoginLauncher.launchLogin(mView.getActivity());
                                    } else if (!TextUtils.isEmpty(msg)) {
                                        APP.showToast(msg);
                                    }
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    APP.hideProgressDialog();
                }
            }
        });
        mChannel.getUrlString(url);
    }

    /**
     * Fetches the fee preview for bookId and chapterId. When both "Result" and "Data" are
     * non-empty, Data is parsed with fastjson into a ReadOrder and passed to
     * downloadChapterPreRead, which downloads the text and fills orderCache.
     */
    public void loadChapterPreview(final String bookId, String chapterId) {
        String url = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cp=" + chapterId + "&rt=3&save_assets=0");
        HttpChannel mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only event type 5 is parsed, so a failed request leaves the page in its loading
                // state.
                if (type != 5) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    String result = jsonObject.optString("Result");
                    String dataStr = jsonObject.optString("Data");
                    if (!StringChecker.isEmpty(result) && !StringChecker.isEmpty(dataStr)) {
                        ReadOrder order = JSON.parseObject(dataStr, ReadOrder.class);
                        if (order != null) {
                            downloadChapterPreRead(bookId, order);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mChannel.getUrlString(url);
    }

    /**
     * The listener built here reaches the fetcher only when the fetcher is first created; later
     * loads report through that first listener, which writes the same two fields. A failed load
     * clears both urls, so vipReceiver stops showing the pop.
     */
    private void loadOneCentPopup(String bookId) {
        OneCentPopFetcher.Listener popCallback = new OneCentPopFetcher.Listener() {
            @Override
            public void onLoaded(String img, String url) {
                if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(url)) {
                    LOG.D(ONE_CENT, "弹窗t图片地址--" + img);
                    LOG.D(ONE_CENT, "弹窗跳转地址---" + url);
                    popImageUrl = img;
                    popJumpUrl = url;
                }
            }

            @Override
            public void onLoadFail() {
                popImageUrl = null;
                popJumpUrl = null;
            }
        };
        if (popPresenter == null) {
            popPresenter = new OneCentPopFetcher(popCallback);
            popPresenter.load(bookId);
        } else {
            popPresenter.load(bookId);
        }
    }

    /**
     * Tells the countdown plugin about a page turn, with the current auto-scroll, TTS, page effect
     * and screen direction states. Nothing is sent without a view or plugin.
     */
    public void sendPageChangeCommand() {
        if (getView() != null && pluginView != null) {
            int bookEffect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_page_change_without_ad_dialog");
            bundle.putBoolean("param_is_auto_scrolling", getView().layoutCore.mIsAutoScrolling);
            bundle.putBoolean("param_is_playing_tts", getView().isTtsPlaying());
            bundle.putInt("param_book_effect_mode", bookEffect);
            bundle.putInt("screen_duration", ConfigMgr.getInstance().getReadConfig().mScreenDirection);
            pluginView.transact(bundle, null);
        }
    }

    public void createTtsHelper(String bookId) {
        ttsHelper = new VideoUnlockHelper(bookId);
    }

    public void loadAudioInfo(String bookId) {
        if (audioPresenter == null) {
            audioPresenter = new AudioInfoFetcher();
        }
        audioPresenter.load(bookId, new AudioInfoFetcher.OnLoadListener() {
            @Override
            public void onLoaded(final BookBrowserAudioBean audioBean) {
                // The loaded audio entry is posted to the fragment's handler, and attachment is
                // checked before and after the post because the result may arrive after the
                // fragment is gone. Failures show nothing.
                if (isViewAttached() && getView().getHandler() != null) {
                    getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().showAudioEntrance(audioBean);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Forwards the command number only while the countdown view is attached and its wrapper is not
     * GONE.
     */
    public void sendPluginCommand(int command, Object extra) {
        if (pluginView instanceof View && ((View) pluginView).getParent() != null) {
            if (countDownLayout != null && countDownLayout.getVisibility() != View.GONE) {
                PluginViewHelper.sendCommand(pluginView, command);
            }
        }
    }

    /**
     * Answers from vipBean when it is cached; otherwise fetches for the current book and chapter.
     * Results and failures both reach updateVipView on the UI thread, and a failure hides the
     * entrance.
     */
    public void loadVipInfo() {
        VipBean bean = vipBean;
        if (bean == null) {
            if (vipPresenter == null) {
                vipCallback = new VipFetcher.Callback2() {
                    @Override
                    public void onSuccess(VipBean loaded) {
                        vipBean = loaded;
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVipView(vipBean);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVipView(null);
                            }
                        });
                    }
                };
                vipPresenter = new VipFetcher(vipCallback);
            }
            vipPresenter.fetchVip(getBookIdString(), getChapterId());
        } else {
            updateVipView(bean);
        }
    }

    /**
     * Acts only while the countdown view is attached. Hiding while offline with the timer running
     * sends command 3 and sets ttsFlag; the next show sends command 2 only if that happened, and
     * clears the flag.
     */
    public void updateRewardView(boolean isShow) {
        if (pluginView instanceof View && ((View) pluginView).getParent() != null) {
            if (isShow) {
                if (ttsFlag) {
                    ttsFlag = false;
                    sendPluginCommand(2, null);
                }
            } else if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE && PluginViewHelper.isTimerRunning()) {
                ttsFlag = true;
                sendPluginCommand(3, null);
            }
        }
    }

    public GuideVipBean.BackConfirm getBackConfirm() {
        return backConfirm;
    }

    //章节充值点击事件
    public void onChapterFeeClick(String bookID, int index) {
        // Works on the order of the next chapter: index 3 of book "7" reads key "74". A cached
        // preview is cleared so the page redraws in its loading state. An order with download info
        // and a non-zero feeUnit is fetched again; otherwise the current chapter is reloaded.
        if (orderCache != null && mView != null) {
            int nextIndex = index + 1;
            String key = bookID + nextIndex;
            ReadOrder order = orderCache.get(key);
            if (order != null && !TextUtils.isEmpty(order.mPreReadValue)) {
                order.mPreReadValue = null;
                mView.refreshChapter(nextIndex);
            }
            if (order != null && order.downloadInfo != null && order.downloadInfo.feeUnit != 0) {
                downloadChapterPreRead(bookID, order);
                return;
            }
            mView.reloadChapter(index);
        }
    }

    /**
     * Returns "0" while the view is detached.
     */
    public String getBookIdString() {
        if (!isViewAttached()) {
            return "0";
        }
        return getView().getBookIdString();
    }

    /**
     * Reuses the cached chapter end view. Otherwise it asks the proxy for one, passing the book id
     * and the 1-based chapter index, and caches it only if it is a real View. A proxy is created
     * on every call, and a null proxy returns null even when a view is cached.
     */
    public View createChapterEndView(Activity act) {
        if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", mView.getBookIdInt());
        bundle.putInt("chapter_index", getCurrentChapterIndex());
        IPluginView endView = chapterEndView;
        if (endView == null) {
            IPluginView view = bookBrowserProxy.getChapterEndView(act, null, bundle, new BackCallable() {
                @Override
                public Bundle onReply(Bundle in, Object... os) {
                    return null;
                }

                @Override
                public Object onReplyObject(Bundle in, Object... os) {
                    return null;
                }
            });
            if (view instanceof View) {
                chapterEndView = view;
                return (View) view;
            }
            return null;
        }
        return (View) endView;
    }

    /**
     * Sets the three per-book relation flags in temporary book preferences back to 0.
     */
    public void resetBookRelation() {
        TmpBookPreferences.getInstance().putInt("bookRelation_tts" + getBookIdString(), 0);
        TmpBookPreferences.getInstance().putInt("bookRelation_player" + getBookIdString(), 0);
        TmpBookPreferences.getInstance().putInt("bookRelation_AI" + getBookIdString(), 0);
    }

    /**
     * Same caching as createChapterEndView, for the read sign view: the proxy is created first,
     * and a null proxy returns null even when a view is cached.
     */
    public View createReadSignView(Activity act) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        bookBrowserProxy = proxy;
        if (proxy == null) {
            return null;
        }
        if (readSignView != null) {
            return (View) readSignView;
        }
        IPluginView view = proxy.getReadSignView(act, null, new BackCallable() {
            @Override
            public Bundle onReply(Bundle in, Object... os) {
                return null;
            }

            @Override
            public Object onReplyObject(Bundle in, Object... os) {
                return null;
            }
        });
        if (view instanceof View) {
            readSignView = view;
            return (View) view;
        }
        return null;
    }

    /**
     * 1 加载中，2 加载失败，3 加载成功，4 无需加载
     */
    public int getChapterFeeStatus(int chapterId) {
        // For the current chapter: 4 when no fee HTML is on screen, 2 when no order is cached and
        // the net type is -1, 1 while the order is still missing, and otherwise the result from
        // the preview value. For other chapters: 1 with no order, 4 when no fee applies, and
        // otherwise from the preview value. Returns 4 when detached.
        if (isViewAttached() && orderCache != null && getView().layoutCore != null) {
            ReadOrder mChapOrder = orderCache.get(getBookIdString() + chapterId);
            int currentChapterId = getCurrentChapterId();
            if (chapterId == currentChapterId) {
                if (!getView().layoutCore.isContainFeeHtmlCur()) {
                    return 4;
                }
                if (mChapOrder == null) {
                    if (Device.getNetType() == -1) {
                        LOG.D("tws", "getChapterFeeStatus -- 1 -- status = 2 chapterId = " + chapterId);
                        return 2;
                    }
                    return 1;
                }
                return getChapterFeeStatusByValue(mChapOrder.mPreReadValue, chapterId);
            }
            if (mChapOrder == null) {
                return 1;
            }
            ChargingInfo chargingInfo = mChapOrder.chargingInfo;
            // && binds tighter than ||. A fee applies when there is no charging info, or when the
            // price is non-zero, the action is not "order", feeType is not -1, and either the
            // action is "download", feeType is not 2, or auto-buy is off for the book. Price 0
            // gives status 4, and so does feeType 2 with auto-buy on and an action that is neither
            // order nor download.
            boolean needFee = chargingInfo == null
                    || chargingInfo.price != 0.0F
                    && !mChapOrder.action.equalsIgnoreCase("order")
                    && chargingInfo.feeType != -1
                    && (mChapOrder.action.equalsIgnoreCase("download")
                    || chargingInfo.feeType != 2
                    || !FeeManager.isAutoBuyState(mChapOrder.downloadInfo.bookId));
            if (!needFee) {
                LOG.D("tws", "getChapterFeeStatus -- 6 -- status = 4 chapterId = " + chapterId);
                return 4;
            }
            return getChapterFeeStatusByValue(mChapOrder.mPreReadValue, chapterId);
        }
        return 4;
    }

    /**
     * Shows "0元" for exactly zero; otherwise the double's text followed by 元, so 1.234 gives
     * "1.234元".
     */
    public void refreshMoneyText() {
        LOG.E("111111111", Thread.currentThread() + "-----");
        if (priceView != null) {
            priceView.setText(APP.sGetMoney == 0.0 ? "0元" : APP.sGetMoney + "元");
        }
    }

    /**
     * 1-based: book chapter index 0 gives 1. Returns -1 when there is no view or book.
     */
    public int getCurrentChapterIndex() {
        if (getView() != null && getView().mBook != null) {
            return getView().mBook.getChapterIndex() + 1;
        }
        return -1;
    }

    public void setWelfareShown(boolean welfareShown) {
        this.welfareShown = welfareShown;
    }

    public int getCurrentFeeStatus() {
        return getChapterFeeStatus(getCurrentChapterId());
    }

    /**
     * VIP users see "VIP" in place of the time, and null text shows the zero-minutes label.
     */
    public void setTimeText(String text) {
        if (timeView != null) {
            if (PluginRely.isFreeAd()) {
                timeView.setText("VIP");
            } else {
                timeView.setText(text == null ? "剩0分钟" : text);
            }
        }
    }

    /**
     * Has no attachment check, unlike getCurrentChapterId.
     */
    public String getChapterId() {
        return String.valueOf(getView().getCurrentChapterId());
    }

    /**
     * The value sent is the inverse of flag: setViewHidden(true) puts false under
     * "paran_is_hide_view". Callers pass true when they make countDownLayout visible.
     */
    public void setViewHidden(boolean flag) {
        if (bookBrowserProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("paran_is_hide_view", !flag);
            bundle.putString("transact_command", "paran_is_hide_view");
            bookBrowserProxy.transact(bundle, null);
        }
    }

    public int getCurrentChapterId() {
        if (isViewAttached()) {
            return getView().getCurrentChapterId();
        }
        return -1;
    }

    public void reportListenBookExpose(String pageKey, String pageName, String id) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = pageKey;
        mEventMapData.page_name = pageName;
        mEventMapData.cli_res_type = "expose";
        ExposeBlock block = new ExposeBlock();
        block.id = id;
        block.name = "听书";
        block.type = "listen_book";
        block.pos = "";
        mEventMapData.blocks = new ArrayList<>();
        mEventMapData.blocks.add(block);
        Util.showEvent(mEventMapData);
    }

    /**
     * Shows the guide pop once, on the UI thread. If a pop is already showing, neither callback
     * runs. A null pop or a missing handler calls onFail, and a null view returns without any
     * callback. The dialog's button opens btnUrl in ActivityFee with request code 4096.
     */
    public void showPop(final GuideVipBean.Pop guidePop, final ResultCallback callback) {
        if (getView() == null) {
            return;
        }
        if (guidePop != null && IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!popShowing) {
                        popShowing = true;
                        guidePop.bookId = getBookIdString();
                        VipPopDialog.show(getView().getContext(), guidePop, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(guidePop.btnUrl) && mView.getActivity() != null) {
                                    Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                                    intent.putExtra("feeUrl", guidePop.btnUrl);
                                    intent.putExtra("start_from", 1);
                                    mView.startActivityForResult(intent, 4096);
                                    Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                                }
                            }
                        });
                        // onSuccess runs right after the dialog is requested, inside the
                        // popShowing guard.
                        callback.onSuccess();
                    }
                }
            });
        } else {
            callback.onFail();
        }
    }

    /**
     * Builds the fee page HTML shown after chapterIndex, looking up the order for the next
     * chapter. It reports fee-button exposure once per chapter end, updates the preview counter,
     * picks a template and height budget by layout, measures the preview text against that budget
     * with the layout engine, and finishes with fillFeeTemplate. Any exception returns null.
     */
    public JNIHtmlItem buildChapterHtml(String bookId, int chapterIndex, int currentIndex) {
        boolean isEnd = chapterIndex == currentIndex;
        ReadOrder currentOrder = orderCache.get(bookId + (chapterIndex + 1));
        //章节末尾的预览阶段上报监测
        if (isEnd && lastChapterIndex != chapterIndex && currentOrder != null && currentOrder.mFeePreInfo != null
                && currentOrder.mFeePreInfo.mFeeButtons != null && currentOrder.mFeePreInfo.mFeeButtons.length > 0) {
            // Recording the index before reporting stops repeated builds of the same chapter end
            // from sending the exposure again.
            lastChapterIndex = chapterIndex;
            reportFeeButtonsExpose(currentOrder);
        }
        updatePreviewCounter(isEnd, currentOrder, chapterIndex, currentIndex);
        boolean isVLayout = ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        boolean isLandscape = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        String orderContent;
        float contentHeight;
        int bannerHeight;
        boolean isHalfScreen;
        // Layout choice. mIsVLayout in portrait, or neither mIsVLayout nor two pages in landscape,
        // uses order_h with width × 0.5 and no banner. Otherwise portrait or single-page uses the
        // half-screen order_730 with height × 0.45 and a 20% banner, preloading the video on the
        // first read. Landscape two-page uses order_v_h with height × 0.4 (mIsVLayout) or width ×
        // 0.8 and a 30% banner. A portrait page without mIsVLayout lands in the half-screen case.
        if (isVLayout && !isLandscape || !isVLayout && isLandscape && !enableTwoPage) {
            if (TextUtils.isEmpty(templateOrderHtml)) {
                templateOrderHtml = Util.readString(PATH.getCoverDir() + "order_h.xhtml");
            }
            orderContent = templateOrderHtml;
            contentHeight = DeviceInfor.DisplayWidth() * 0.5F;
            bannerHeight = 0;
            isHalfScreen = false;
        } else if (!isLandscape || !enableTwoPage) {
            if (TextUtils.isEmpty(template730Html)) {
                template730Html = Util.readString(PATH.getCoverDir() + "order_730.xhtml");
                //半屏的时候预加载视频
                RewardVideoPreloader.getInstance().preloadRewardVideo(FEE_PAGE_INSERT_VIDEO_AD_TYPE);
            }
            orderContent = template730Html;
            contentHeight = DeviceInfor.DisplayHeight() * 0.45F;
            bannerHeight = 20;
            isHalfScreen = true;
        } else {
            if (TextUtils.isEmpty(templateVerticalHtml)) {
                templateVerticalHtml = Util.readString(PATH.getCoverDir() + "order_v_h.xhtml");
            }
            orderContent = templateVerticalHtml;
            float height;
            float ratio;
            if (isVLayout) {
                height = DeviceInfor.DisplayHeight();
                ratio = 0.4F;
            } else {
                height = DeviceInfor.DisplayWidth();
                ratio = 0.8F;
            }
            contentHeight = height * ratio;
            bannerHeight = 30;
            isHalfScreen = false;
        }
        // The content template serves only measurement: preview text goes into it so that
        // extractHtmlContentAbove can return the part that fits.
        if (TextUtils.isEmpty(templateContentHtml)) {
            templateContentHtml = Util.readString(PATH.getCoverDir() + "order_content.xhtml");
        }
        String orderContentUse = templateContentHtml;
        JNIHtmlItem jniHtmlItem = new JNIHtmlItem();
        jniHtmlItem.htmlPath = "";
        try {
            if (chapters == null) {
                chapters = mView.mBook.getChapterList(false);
            }
            if (chapters == null) {
                return null;
            }
            // A chapter with no name uses an empty title; an index past the list end throws and
            // the method returns null.
            String bookName = chapters.get(chapterIndex).mName;
            if (TextUtils.isEmpty(bookName)) {
                bookName = "";
            }
            String updateCommonPadding;
            if (extractEnabled) {
                String pageContent;
                if (currentOrder != null && !TextUtils.isEmpty(currentOrder.mPreReadValue)) {
                    // Failed preview: a retry link to fee_reload goes below the title. The title's
                    // budget is the content height minus bannerHeight percent of the display
                    // height; in half-screen mode that is 0.45H − 0.20H = 0.25H. The measured
                    // text, or else the chapter name, becomes the h1.
                    if (currentOrder.mPreReadValue == FEE_PREVIEW_LOAD_ERROR) {
                        //加载失败时显示重新加载按钮
                        String allBookText = "<p class=\"error_hint\" style=\"width:100%;height:" + bannerHeight
                                + "%;text-align:center;vertical-align: middle;\"><a href=\"fee_reload\" style=\"color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">"
                                + APP.getString(R.string.idea_loading_fail) + "</a></p>";
                        jniHtmlItem.htmlData = orderContentUse.replace("chapatername", bookName).replaceAll("book_content", "")
                                .getBytes("utf-8");
                        String bookTitle = mView.layoutCore
                                .extractHtmlContentAbove(jniHtmlItem, contentHeight - DeviceInfor.DisplayHeight() * bannerHeight / 100);
                        if (bookTitle != null) {
                            String title = "<h1 class=\"text-title-1\">" + bookTitle + "</h1>";
                            pageContent = orderContent.replaceAll("book_content", title + allBookText);
                        } else {
                            String title = "<h1 class=\"text-title-1\">" + bookName + "</h1>";
                            pageContent = orderContent.replaceAll("book_content", title + allBookText);
                        }
                        updateRewardView(false);
                    } else {
                        // Preview present: the text that fits contentHeight is rebuilt by
                        // textToHtml as a title plus paragraphs, with the last one cut and ending
                        // in "...". If nothing fits, only the chapter name is used.
                        jniHtmlItem.htmlData = orderContentUse.replace("chapatername", bookName)
                                .replaceAll("book_content", currentOrder.mPreReadValue).getBytes("utf-8");
                        String bookTitle = mView.layoutCore.extractHtmlContentAbove(jniHtmlItem, contentHeight);
                        pageContent = !TextUtils.isEmpty(bookTitle) ? orderContent.replaceAll("book_content", textToHtml(bookTitle, true))
                                : orderContent.replaceAll("book_content", "<h1 class=\"text-title-1\">" + bookName + "</h1>");
                        updateRewardView(true);
                    }
                } else {
                    // No preview yet: a loading hint takes the place of the text, laid out like
                    // the failure case.
                    String allBookText = "<p class=\"error_hint\" style=\"width:100%;height:" + bannerHeight
                            + "%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">"
                            + APP.getString(R.string.dealing_tip) + "</p>";
                    jniHtmlItem.htmlData = orderContentUse.replace("chapatername", bookName).replaceAll("book_content", "").getBytes("utf-8");
                    String bookTitle = mView.layoutCore
                            .extractHtmlContentAbove(jniHtmlItem, contentHeight - DeviceInfor.DisplayHeight() * bannerHeight / 100);
                    if (bookTitle != null) {
                        String title = "<h1 class=\"text-title-1\">" + bookTitle + "</h1>";
                        pageContent = orderContent.replaceAll("book_content", title + allBookText);
                    } else {
                        String title = "<h1 class=\"text-title-1\">" + bookName + "</h1>";
                        pageContent = orderContent.replaceAll("book_content", title + allBookText);
                    }
                    updateRewardView(true);
                }
                updateCommonPadding = fillFeeTemplate(pageContent, currentOrder, isVLayout, isHalfScreen);
            } else {
                // Without extraction the template is filled first, and then only the chapter name
                // goes where the text would be.
                updateCommonPadding = fillFeeTemplate(orderContent, currentOrder, isVLayout, isHalfScreen)
                        .replaceAll("book_content",
                        new StringBuffer().append("<h1 class=\"text-title-1\">").append(bookName).append("</h1>")
                        .toString());
            }
            // The final page replaces the measurement HTML that was set on the same item earlier.
            jniHtmlItem.htmlData = updateCommonPadding.getBytes("utf-8");
            return jniHtmlItem;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * Runs on the UI thread and shows at most one one-cent float per day, only for the first book
     * read and only for users in free-ad mode or the VIP group. It stops when a float is already
     * present, and it removes the float when the chapter count is below the last threshold.
     */
    public void loadOneCentBannerFlow(int chapterCount, int bookId, FrameLayout topRightLayoutOneCent) {
        IreaderApplication.getInstance().runOnUiThread(() -> {
            if (getView() == null || topRightLayoutOneCent == null) {
                return;
            }
            if (bookId <= 0) {
                return;
            }
            if (oneCentBeans == null || oneCentBeans.size() == 0) {
                return;
            }
            // A stored first book that differs from this one stops the flow; an unset value lets
            // any book through.
            if (firstReadBookId <= 0) {
                firstReadBookId = SPHelperTemp.getInstance().getInt("save_first_read_book", -1);
            }
            if (firstReadBookId > 0 && firstReadBookId != bookId) {
                return;
            }
            if (oneCentChapterCount > chapterCount) {
                getView().removeOneCentFloat();
                return;
            }
            //判断有没有弹过
            if (!TextUtils.isEmpty(lastPopYmd) && lastPopYmd.equals(DATE.getDateYMD())) {
                return;
            }
            //当前浮窗存在
            if (topRightLayoutOneCent.findViewById(R.id.book_browser_float_view_id) != null) {
                return;
            }
            LOG.D(ONE_CENT, "VIP是否购买成功" + FreeControl.getInstance().isFreeModeAndShowAd());
            if (!FreeControl.getInstance().isFreeModeAndShowAd() && !NewUserGroupManager.getInstance().isVipUserGroup()) {
                return;
            }
            // Only banners with ad "zhuidu_read_ad" and a non-empty sub-instruction count, and
            // that sub-instruction is parsed as the chapter threshold. Threshold 30 with
            // chapterCount 42 shows the float when image and url exist; a banner over its
            // threshold that lacks either one ends the loop.
            for (AdBannerOneCentBean adBannerBean : oneCentBeans) {
                if (adBannerBean != null && adBannerBean.getAd() != null && adBannerBean.getAd().equals("zhuidu_read_ad")
                        && !TextUtils.isEmpty(adBannerBean.getSubInstructions())) {
                    int fromJson = Integer.parseInt(adBannerBean.getSubInstructions());
                    LOG.D(ONE_CENT, "目前章节数" + chapterCount);
                    LOG.D(ONE_CENT, "配置章节数" + fromJson);
                    oneCentChapterCount = fromJson;
                    if (fromJson <= chapterCount) {
                        if (!TextUtils.isEmpty(adBannerBean.getImage()) && !TextUtils.isEmpty(adBannerBean.getUrl())) {
                            getView().showOneCentFloat(adBannerBean.getImage(), adBannerBean.getUrl());
                            lastPopYmd = DATE.getDateYMD();
                            continue;
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Asks the proxy for a recommendation ad position on this page and returns its "param_ad_id".
     * Returns -1 when the book id is empty or 0, when the proxy is missing, or when it returns
     * null.
     */
    public int showRecBookPos(String bookId, int chapterIndex, boolean isLastPage, boolean isNextChapter, int pageCount) {
        if (!TextUtils.isEmpty(bookId) && Integer.parseInt(bookId) != 0) {
            if (FreeControl.getInstance().getCurrentMode() != 5 && Integer.parseInt(bookId) == 0) {
                return -1;
            }
            if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
                return -1;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("book_id", Integer.parseInt(bookId));
            bundle.putInt("chapter_index", chapterIndex);
            bundle.putInt("page_count", pageCount);
            bundle.putBoolean("is_chapter_last_page", isLastPage);
            bundle.putBoolean("is_next_flip", isNextChapter);
            Bundle result = bookBrowserProxy.showRecBookPos(bundle);
            if (result == null) {
                return -1;
            }
            return result.getInt("param_ad_id");
        }
        return -1;
    }

    /**
     * Same as showPop, except that the url is passed to the dialog and the pop's book id is not
     * set.
     */
    public void showPopupWithUrl(final GuideVipBean.Pop guidePop, final String url, final ResultCallback callback) {
        if (getView() == null) {
            return;
        }
        if (guidePop != null && IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!popShowing) {
                        popShowing = true;
                        VipPopDialog.showWithUrl(getView().getContext(), guidePop, url, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(guidePop.btnUrl) && mView.getActivity() != null) {
                                    Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                                    intent.putExtra("feeUrl", guidePop.btnUrl);
                                    intent.putExtra("start_from", 1);
                                    mView.startActivityForResult(intent, 4096);
                                    Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                                }
                            }
                        });
                        callback.onSuccess();
                    }
                }
            });
        } else {
            callback.onFail();
        }
    }

    public boolean isWelfareShown() {
        return welfareShown;
    }

    /**
     * Opens the one-cent order page with argument -1 when the page is allowed and free mode with
     * ads is on; jumpOneCentOrder100 does the same with argument 4.
     */
    public void jumpOneCentOrder() {
        IreaderApplication.getInstance().runOnUiThread(() -> {
            LOG.D(ONE_CENT, "是否显示1分钱订单位置：：" + AdUtil.showOneCentPageUtil());
            if (AdUtil.showOneCentPageUtil() && FreeControl.getInstance().isFreeModeAndShowAd()) {
                FreeControl.getInstance().jump2OrderForOneCent(-1);
            }
        });
    }

    /**
     * Fetches read recommendations for the user. A silent call while offline only shows a toast; a
     * non-silent call shows a cancellable progress dialog. Every failure, a non-zero code
     * included, passes null to the fragment.
     */
    public void requestReadRecommend(final boolean silent) {
        if (!isViewAttached()) {
            return;
        }
        if (silent && Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        final HttpChannel mChannel = new HttpChannel();
        if (!silent) {
            APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object dialog) {
                    mChannel.cancel();
                }
            });
        }
        mChannel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == 0) {
                    onReadRecommendResult(null, silent);
                    return;
                }
                if (type != 5) {
                    return;
                }
                if (!(data instanceof String)) {
                    onReadRecommendResult(null, silent);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    int code = jsonObject.optInt("code");
                    jsonObject.optString("msg");
                    if (code == 0) {
                        JSONObject resultsObj = jsonObject.optJSONObject("body");
                        onReadRecommendResult(resultsObj, silent);
                    } else {
                        onReadRecommendResult(null, silent);
                    }
                } catch (Exception e) {
                    onReadRecommendResult(null, silent);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountResponseHandler.addSignParam(params);
        mChannel.getUrlString(URL.appendURLParam(URL.URL_READ_RECOMMEND + Util.getUrledParamStr(params, "usr")));
    }

    public void jumpOneCentOrder100() {
        IreaderApplication.getInstance().runOnUiThread(() -> {
            LOG.D(ONE_CENT, "是否显示1分钱订单位置：：" + AdUtil.showOneCentPageUtil());
            LOG.D(ONE_CENT, "100章是否显示弹窗：：" + FreeControl.getInstance().isFreeModeAndShowAd());
            if (AdUtil.showOneCentPageUtil() && FreeControl.getInstance().isFreeModeAndShowAd()) {
                FreeControl.getInstance().jump2OrderForOneCent(4);
            }
        });
    }

    public View getTopInfoView() {
        return topInfoLayout;
    }

    /**
     * Shows the countdown side: calls setViewHidden(true) and makes countDownLayout visible.
     */
    public void showMessageViewAndLayout() {
        setViewHidden(true);
        if (countDownLayout != null) {
            countDownLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads guide data for mPopUrl and keeps polling: refreshTask calls this method again after
     * 600,000 ms (ten minutes) while the view is attached and popUrl is non-empty. The fetcher and
     * its listener are created on the first call, and each call replaces any pending refresh.
     */
    public void startPendantPolling(String mPopUrl) {
        popUrl = mPopUrl;
        if (pendantPresenter == null) {
            pendantCallback = new GuideVipFetcher.Listener() {
                @Override
                public void onLoaded(GuideVipBean.Pop popBean, GuideVipBean.FloatMessageBean message,
                        GuideVipBean.BackConfirm confirm, List<GuideVipBean.Pendant> mPendants) {
                    LOG.E(TAG, "mPendants = " + mPendants);
                    pop = popBean;
                    backConfirm = confirm;
                    // Only the first pendant is used. New data arms performAnim again, and a show
                    // is scheduled only when pendingShow was set. An empty list drops the pendant
                    // and removes its view.
                    if (mPendants != null && mPendants.size() > 0) {
                        // 只显示第一个
                        performAnim = true;
                        pendant = mPendants.get(0);
                        if (pendingShow) {
                            schedulePendantShow();
                            pendingShow = false;
                        }
                        LOG.E(TAG, "mPendants type = " + pendant.type);
                    } else {
                        pendant = null;
                        removePendantView();
                    }
                }

                @Override
                public void onLoadFail() {
                    backConfirm = null;
                    pendingShow = false;
                }
            };
            pendantPresenter = new GuideVipFetcher(pendantCallback);
        }
        pendantPresenter.load(popUrl);
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    LOG.E(TAG, "定时请求");
                    if (isViewAttached() && pendantPresenter != null && !TextUtils.isEmpty(popUrl)) {
                        startPendantPolling(popUrl);
                    }
                }
            };
        } else {
            IreaderApplication.getInstance().getHandler().removeCallbacks(refreshTask);
        }
        IreaderApplication.getInstance().getHandler().postDelayed(refreshTask, 600000L);
    }

    //显示视频解锁页
    public JNIHtmlItem buildVipLockHtml(final String bookId, final int chapterId, int amount) {
        // Builds the video-unlock page for the chapter at list index chapterId, and only when
        // mIsVLayout, landscape and two pages are all off; other layouts return null. The order
        // comes from key chapterId + 1, and the height budget is half the display height.
        ReadOrder currentOrder = orderCache.get(bookId + (chapterId + 1));
        boolean isVLayout = ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        boolean isLandscape = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        if (!isVLayout && !isLandscape && !enableTwoPage) {
            float contentHeight = DeviceInfor.DisplayHeight() * 0.5F;
            if (TextUtils.isEmpty(templateVideoLockHtml)) {
                templateVideoLockHtml = Util.readString(PATH.getCoverDir() + "video_lock.xhtml");
            }
            String orderContent = templateVideoLockHtml;
            if (TextUtils.isEmpty(templateContentHtml)) {
                templateContentHtml = Util.readString(PATH.getCoverDir() + "order_content.xhtml");
            }
            String orderContentUse = templateContentHtml;
            JNIHtmlItem jniHtmlItem = new JNIHtmlItem();
            jniHtmlItem.htmlPath = "";
            try {
                if (chapters == null) {
                    chapters = mView.mBook.getChapterList(false);
                }
                if (chapters == null) {
                    return null;
                }
                ChapterItem cItem = chapters.get(chapterId);
                String bookName = cItem.mName;
                if (TextUtils.isEmpty(bookName)) {
                    bookName = "";
                }
                String updateCommonPadding;
                // A usable preview is cut to fit and formatted as in buildChapterHtml. Otherwise a
                // loading hint goes under the title, the reward view is updated as shown, and the
                // preview for that chapter's id is requested; downloadChapterPreRead redraws the
                // chapter when it arrives.
                if (currentOrder != null && !TextUtils.isEmpty(currentOrder.mPreReadValue)
                        && !currentOrder.mPreReadValue.equals(FEE_PREVIEW_LOAD_ERROR)) {
                    jniHtmlItem.htmlData = orderContentUse.replace("chapatername", bookName)
                            .replaceAll("book_content", currentOrder.mPreReadValue).getBytes("utf-8");
                    String answer = mView.layoutCore.extractHtmlContentAbove(jniHtmlItem, contentHeight);
                    updateCommonPadding = !TextUtils.isEmpty(answer) ? orderContent.replaceAll("book_content", textToHtml(answer, true))
                            : orderContent.replaceAll("book_content", "<h1 class=\"text-title-1\">" + bookName + "</h1>");
                } else {
                    String allBookText = "<p class=\"error_hint\" style=\"width:100%;height:20%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">"
                            + APP.getString(R.string.dealing_tip) + "</p>";
                    jniHtmlItem.htmlData = orderContentUse.replace("chapatername", bookName).replaceAll("book_content", "").getBytes("utf-8");
                    String bookTitle = mView.layoutCore
                            .extractHtmlContentAbove(jniHtmlItem, contentHeight - DeviceInfor.DisplayHeight() * 20 / 100);
                    if (bookTitle != null) {
                        String title = "<h1 class=\"text-title-1\">" + bookTitle + "</h1>";
                        updateCommonPadding = orderContent.replaceAll("book_content", title + allBookText);
                    } else {
                        String title = "<h1 class=\"text-title-1\">" + bookName + "</h1>";
                        updateCommonPadding = orderContent.replaceAll("book_content", title + allBookText);
                    }
                    updateRewardView(true);
                    loadChapterPreview(bookId, String.valueOf(cItem.getId()));
                }
                // "__filepath__" and "__tip__" are filled last. The tip comes from the unlock
                // helper, or a default line when there is no helper.
                jniHtmlItem.htmlData = updateCommonPadding.replaceAll("__filepath__", PATH.getCoverDir())
                        .replaceAll("__tip__", ttsHelper != null ? ttsHelper.getTip() : "—— 观看广告即可解锁后续章节 ——")
                        .getBytes("utf-8");
                return jniHtmlItem;
            } catch (Exception e) {
                LOG.e(e);
                return null;
            }
        }
        return null;
    }

    /**
     * svip comes first: an svip with vBuy 1 shows the entrance with svip's flags. Otherwise the
     * plain vBuy decides, and a null bean or any vBuy other than 1 hides the entrance.
     */
    public void updateVipView(VipBean vipBean) {
        if (getView() == null) {
            return;
        }
        if (vipBean == null) {
            getView().hideVipEntrance(0);
            return;
        }
        SVip svip = vipBean.svip;
        if (svip != null && svip.vBuy == 1) {
            getView().showVipEntrance(true, svip.isVipUser, svip.isVipBook);
            return;
        }
        if (vipBean.vBuy == 1) {
            getView().showVipEntrance(false, vipBean.isVipUser, vipBean.isVipBook);
        } else {
            getView().hideVipEntrance(0);
        }
    }

    /**
     * Returns the cached bean straight to the caller; otherwise it loads. The listener is built on
     * the first call around that call's callback, so loads made before a result is cached report
     * through the first caller's callback.
     */
    public void loadPageCommon(String bookId, final ReadPageCommonFetcher.Listener callback) {
        ReadPageCommonBean bean = pageCommon;
        if (bean == null) {
            if (pageCommonPresenter == null) {
                pageCommonCallback = new ReadPageCommonFetcher.Listener() {
                    @Override
                    public void onLoaded(ReadPageCommonBean detail) {
                        pageCommon = detail;
                        callback.onLoaded(pageCommon);
                    }

                    @Override
                    public void onLoadFail() {
                        callback.onLoadFail();
                    }
                };
                pageCommonPresenter = new ReadPageCommonFetcher(pageCommonCallback);
            }
            pageCommonPresenter.load(bookId);
        } else {
            callback.onLoaded(bean);
        }
    }

    /**
     * After 800 ms it shows the cached guide pop through showPop, or calls onFail when none is
     * cached. Without an app handler nothing is scheduled and the callback never runs.
     */
    public void delayShowPopup(final ResultCallback callback) {
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pop != null) {
                        showPop(pop, callback);
                    } else {
                        callback.onFail();
                    }
                }
            }, 800L);
        }
    }

    public void loadChapters() {
        if (chapters == null && mView != null && mView.mBook != null) {
            chapters = mView.mBook.getChapterList(false);
        }
    }

    /**
     * With a reward manager, no restrictions, free mode, the infobar on and welfare enabled, it
     * adds the chapter reward plugin view, hidden, to the top-right layout once; a click reply
     * opens the reward. If any of those conditions fails, the countdown side is shown instead.
     * Early returns after the checks have passed do not fall back to it.
     */
    public void addChapterRewardView(String bookId, String bookName) {
        if (getView().chapterRewardManager != null && !getView().isRewardRestricted() && !getView().isRestrictedMode()
                && PluginRely.isCurrentFreeMode() && ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar
                && FreeControl.getInstance().isShowWelfare()) {
            if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
                return;
            }
            ViewGroup rightTopLayout = getTopRightLayout();
            if (rightTopLayout == null) {
                return;
            }
            if (!isViewAttached()) {
                return;
            }
            if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
                return;
            }
            Bundle param = new Bundle();
            param.putString("param_book_id", bookId);
            param.putString("param_book_name", bookName);
            param.putInt("param_book_chapter", getCurrentChapterIndex());
            param.putString("param_book_chapterid", getChapterId());
            // Progress and tag are added only when book, book item access and layout core are all
            // present.
            if (mView != null && mView.mBook != null && mView.layoutCore != null) {
                BookItem bookItem = mView.mBook.getBookItem();
                param.putFloat("param_book_progress", mView.layoutCore.getPositionPercent());
                param.putString("param_book_tg", BookTagHelper.getTag(bookItem.mType));
            }
            IPluginView rewardView = bookBrowserProxy.getChapterRewardView(getView().getContext(), getView().getHandler(),
                    param, new BackCallable() {
                @Override
                public Bundle onReply(Bundle bundle, Object... os) {
                    if (!isViewAttached()) {
                        return null;
                    }
                    if (bundle == null) {
                        return null;
                    }
                    if (getView() != null
                            && TextUtils.equals(bundle.getString("transact_command"), "command_chapterreward_click")
                            && getView().chapterRewardManager != null) {
                        getView().chapterRewardManager.openReward(getView().getActivity(), getBookIdString());
                    }
                    return null;
                }

                @Override
                public Object onReplyObject(Bundle bundle, Object... os) {
                    return null;
                }
            });
            if (rewardView instanceof View) {
                View view = (View) rewardView;
                rightTopLayout.addView(view);
                view.setVisibility(View.GONE);
                chapterRewardView = rewardView;
            }
            return;
        }
        showMessageViewAndLayout();
    }

    /**
     * Unlocks through the helper and reloads the chapter at chapterIndex when the reply's
     * "param_result" is true. Nothing happens without a helper.
     */
    public void unlockChapter(String bookId, String chapterId, final int chapterIndex) {
        VideoUnlockHelper helper = ttsHelper;
        if (helper == null) {
            return;
        }
        helper.unlock(bookId, chapterId, chapterIndex, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                if (bundle.getBoolean("param_result", false)) {
                    getView().reloadChapter(chapterIndex);
                }
            }
        });
    }

    public void removeAd() {
        PluginRely.removeAD();
    }

    /**
     * Acts only while the reward view is attached. Status 2 shows the countdown side and hides the
     * reward view, and any other status does the reverse. Both report with the 1-based chapter
     * index and reading percent when a book item exists, and then pass status and time to the
     * plugin.
     */
    public void setChapterRewardState(int status, int time) {
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            BookItem bookItem = null;
            float percent;
            if (mView != null && mView.mBook != null && mView.layoutCore != null) {
                bookItem = mView.mBook.getBookItem();
                percent = mView.layoutCore.getPositionPercent();
            } else {
                percent = 0.0F;
            }
            if (status == 2) {
                setViewHidden(true);
                if (countDownLayout != null) {
                    countDownLayout.setVisibility(View.VISIBLE);
                }
                ((View) chapterRewardView).setVisibility(View.GONE);
                if (bookItem != null) {
                    EventUtil.reportChapterReward(getBookName(), getBookIdString(), String.valueOf(getCurrentChapterIndex()),
                            BookTagHelper.getTag(bookItem.mType), percent, getChapterId(), "金币");
                }
            } else {
                setViewHidden(false);
                if (countDownLayout != null) {
                    countDownLayout.setVisibility(View.GONE);
                }
                ((View) chapterRewardView).setVisibility(View.VISIBLE);
                if (bookItem != null) {
                    EventUtil.reportChapterReward(getBookName(), getBookIdString(), String.valueOf(getCurrentChapterIndex()),
                            BookTagHelper.getTag(bookItem.mType), percent, getChapterId(), "章节阅读奖励");
                }
            }
            PluginViewHelper.setRewardState(chapterRewardView, status, time);
        }
    }

    /**
     * Sends the book id to the proxy to prepare recommendation data. It is skipped for id 0 and in
     * lite mode.
     */
    public void initNewRecBook(ReadBook menu) {
        if (menu != null && menu.getBookItem() != null && menu.getBookItem().mBookID != 0) {
            if (FreeControl.getInstance().getCurrentMode() != 5 && menu.getBookItem().mBookID == 0) {
                return;
            }
            if (FreeControl.getInstance().isCurrentLiteMode() && menu.getBookItem().mBookID != 0) {
                return;
            }
            if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("book_id", menu.getBookItem().mBookID);
            bookBrowserProxy.initNewRecBookData(bundle);
        }
    }

    public void hideChapterReward() {
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            PluginViewHelper.hide(chapterRewardView);
        }
    }

    public void showTopInfo(String bookId, String bookName) {
        if (getView() != null && ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
            showTopInfobar();
        }
    }

    /**
     * 检查书本是否免费
     */
    public void checkFreeStatus(int bookId) {
        // Uses the cached row when present; otherwise time 0 with all flags false. A time-free
        // book is checked again when it was never checked or the check is older than a day;
        // otherwise the page refreshes from the cache. Separately, a check time of 0 or older than
        // 1471228928 ms requests again. With no row, the page refreshes and then one request goes
        // out. Since recordSaved is set on the first save, later responses save nothing.
        if (getView() == null) {
            return;
        }
        if (bookId == 0) {
            return;
        }
        boolean isTimeFree = false;
        boolean isAsset;
        boolean isFreeBook;
        long time;
        if (freeBookBean != null) {
            time = freeBookBean.time;
            isFreeBook = freeBookBean.isFreeBook();
            isAsset = freeBookBean.isAsset();
            isTimeFree = freeBookBean.isTimeFree();
        } else {
            time = 0L;
            isFreeBook = false;
            isAsset = false;
        }
        long interval = System.currentTimeMillis() - time;
        if (isTimeFree && (time == 0L || interval > MAX_AGE_MS)) {
            requestFreeStatus(bookId, isFreeBook, isAsset, isTimeFree);
        } else {
            notifyPageUpdate();
        }
        if (time == 0L || interval > 1471228928L) {
            requestFreeStatus(bookId, isFreeBook, isAsset, isTimeFree);
        }
    }

    /**
     * Adds the coin countdown plugin once, wrapped in a hidden FrameLayout inside the top-right
     * layout, then sends command 5 with the book id through sendPluginCommand. Replies from the
     * plugin can open the welfare half panel or ask whether audio is playing.
     */
    public void addCoinCountDownView(String bookId, String bookName) {
        if (!getView().isRestrictedMode() && PluginRely.isCurrentFreeMode()
                && ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar
                && FreeControl.getInstance().isShowWelfare()) {
            if (pluginView instanceof View && ((View) pluginView).getParent() != null) {
                return;
            }
            ViewGroup rightTopLayout = getTopRightLayout();
            if (rightTopLayout == null) {
                return;
            }
            if (!isViewAttached()) {
                return;
            }
            if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
                return;
            }
            Bundle param = new Bundle();
            param.putString("param_book_id", bookId);
            param.putString("param_book_name", bookName);
            param.putInt("param_book_chapter", getCurrentChapterIndex());
            param.putString("param_book_chapterid", getChapterId());
            if (mView != null && mView.mBook != null && mView.layoutCore != null) {
                BookItem bookItem = mView.mBook.getBookItem();
                param.putFloat("param_book_progress", mView.layoutCore.getPositionPercent());
                param.putString("param_book_tg", BookTagHelper.getTag(bookItem.mType));
            }
            IPluginView countDownView = bookBrowserProxy.getCoinCountDownView(getView().getContext(), getView().getHandler(),
                    param, new BackCallable() {
                @Override
                public Bundle onReply(Bundle bundle, Object... os) {
                    if (bundle != null) {
                        String command = bundle.getString("transact_command");
                        if (TextUtils.equals(command, "command_onopenhalftaskh5")) {
                            // 打开半屏H5
                            WelfarePanel panel;
                            if (getView() != null) {
                                panel = getView().getWelfarePanel();
                            } else {
                                panel = null;
                            }
                            if (panel != null) {
                                panel.show(false, false);
                            }
                        } else if (TextUtils.equals(command, "command_isplaying")) {
                            // The plugin's "command_isplaying" query is answered with a bundle
                            // holding "param_boolean"; every other reply returns null.
                            boolean flag = getView() != null && getView().isAudioPlaying();
                            Bundle result = new Bundle();
                            result.putBoolean("param_boolean", flag);
                            return result;
                        }
                    }
                    return null;
                }

                @Override
                public Object onReplyObject(Bundle bundle, Object... os) {
                    return null;
                }
            });
            if (countDownView instanceof View) {
                countDownLayout = new FrameLayout(getView().getContext());
                countDownLayout.addView((View) countDownView);
                rightTopLayout.addView(countDownLayout);
                pluginView = countDownView;
                countDownLayout.setVisibility(View.GONE);
                sendPluginCommand(5, bookId);
            }
        }
    }

    public void refreshTopInfo(String bookId, String bookName) {
        showTopInfo(bookId, bookName);
    }

    /**
     * Needs url, text and pic all non-empty.
     */
    public boolean hasBackConfirm() {
        GuideVipBean.BackConfirm confirm = backConfirm;
        return confirm != null && !TextUtils.isEmpty(confirm.url) && !TextUtils.isEmpty(backConfirm.text)
                && !TextUtils.isEmpty(backConfirm.pic);
    }

    /** The reader settings page (from the read menu's settings entry). */
    public void openReadSetting() {
        if (isViewAttached()) {
            getView().openReaderSetting();
        }
    }

    /** The book's chapter list (from the read menu's catalog entry). */
    public void openCatalog() {
        if (isViewAttached()) {
            getView().showChapterList(true);
        }
    }

    /**
     * The order of chapter chapterIndex of book bookId no longer holds (an ad watched, gold paid):
     * it is dropped and the chapter is read anew, which asks for its order again.
     */
    public void reloadOrder(String bookId, int chapterIndex) {
        // For example, reloadOrder("9", 2) drops key "93" and reloads chapter 2, so the order is
        // requested again.
        orderCache.remove(bookId + (chapterIndex + 1));
        if (isViewAttached()) {
            getView().reloadChapter(chapterIndex);
        }
    }

    /**
     * Has no attachment check, so it needs a live view.
     */
    public String getBookName() {
        ReadBook bookCore = getView().mBook;
        if (bookCore != null && bookCore.getBookItem() != null) {
            return bookCore.getBookItem().mName;
        }
        return "";
    }

    /**
     * After 500 ms, removes the pendant while TTS is playing, auto scroll is on or the infobar is
     * off; otherwise shows it.
     */
    public void schedulePendantShow() {
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (getView().isTtsPlaying()) {
                    removePendantView();
                    return;
                }
                if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                    removePendantView();
                    return;
                }
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
                    showPendant();
                } else {
                    removePendantView();
                }
            }
        }, 500L);
    }

    /**
     * Queries FreeBookDao on the calling thread the first time. The book id must be numeric for
     * Integer.valueOf.
     */
    public boolean hasBookRecord() {
        if (freeBookBean == null) {
            String bookId = getView().getBookIdString();
            freeBookBean = FreeBookDao.getInstance().query(Integer.valueOf(bookId));
        }
        return freeBookBean != null;
    }

    /**
     * Removal runs on the app handler, and only when the view still has a parent.
     */
    public void removePendantView() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null && messageView.getParent() != null) {
                    ((ViewGroup) messageView.getParent()).removeView(messageView);
                }
            }
        });
    }

    /**
     * Locked means the page shows fee HTML and the current status is 3, a loaded preview.
     */
    public boolean isFeeStatusLocked() {
        if (!isViewAttached()) {
            return false;
        }
        return getView().layoutCore.isContainFeeHtmlCur() && getCurrentFeeStatus() == 3;
    }

    public void clearPendant() {
        if (pendant != null) {
            pendant = null;
        }
    }

    /**
     * Returns the helper's isChapterLocked result for popUrl and the index, or false without a
     * helper.
     */
    public boolean isTtsAllowed(int chapterIndex) {
        VideoUnlockHelper helper = ttsHelper;
        if (helper == null) {
            return false;
        }
        return helper.isChapterLocked(popUrl, chapterIndex);
    }

    /**
     * Click event for the listen block, using the caller's ids; the block id is the same as
     * cli_res_id.
     */
    public void reportListenBookClick(String pageKey, String pageName, String cliResId, String cliResName, String cliResType) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = pageKey;
        mEventMapData.page_name = pageName;
        mEventMapData.cli_res_type = cliResType;
        mEventMapData.cli_res_id = cliResId;
        mEventMapData.cli_res_name = cliResName;
        mEventMapData.block_type = "earclub";
        mEventMapData.block_id = cliResId;
        mEventMapData.block_name = "听书";
        Util.clickEvent(mEventMapData);
    }

    /**
     * Returns the helper's isEnabled result, or false without a helper.
     */
    public boolean isTtsReady() {
        VideoUnlockHelper helper = ttsHelper;
        if (helper == null) {
            return false;
        }
        return helper.isEnabled();
    }

    /**
     * Click event for buying the audio book from the TTS window.
     */
    public void reportBuyAudioBookClick() {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "pay";
        mEventMapData.cli_res_name = "购买有声书";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        Util.clickEvent(mEventMapData);
    }

    public boolean isListening() {
        return isViewAttached() && getView().isListening();
    }

    /**
     * Sends "read_listen" as 1 or 0 and the speed as given.
     */
    public void reportSpeedClick(boolean readListen, int speed) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "regulator";
        mEventMapData.cli_res_name = "调节速度";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        ArrayMap<String, String> mData = new ArrayMap<>();
        mData.put("read_listen", readListen ? "1" : "0");
        mData.put("speed", String.valueOf(speed));
        mEventMapData.ext = mData;
        Util.clickEvent(mEventMapData);
    }

    /**
     * Sends the voice type mapped by getVoiceType.
     */
    public void reportVoiceClick(int voiceMode, String voiceType) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "voice";
        mEventMapData.cli_res_name = "声音选择";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        ArrayMap<String, String> mData = new ArrayMap<>();
        mData.put("voice_type", getVoiceType(voiceMode, voiceType));
        mEventMapData.ext = mData;
        Util.clickEvent(mEventMapData);
    }

    /**
     * Click event for downloading the audio book; openSelections sends it too.
     */
    public void reportDownloadClick() {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "down";
        mEventMapData.cli_res_name = "下载有声书";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        Util.clickEvent(mEventMapData);
    }

    /**
     * Registers vipReceiver on the activity, matching the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().registerReceiver(vipReceiver, new IntentFilter("action_pop_window_vip"));
        }
    }

    /**
     * Teardown: removes the pendant view, stops polling, destroys and detaches the countdown,
     * chapter reward, chapter end and read sign views when they are attached, releases the unlock
     * helper, and unregisters vipReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removePendantView();
        if (refreshTask != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
        if (pluginView instanceof View && ((View) pluginView).getParent() != null) {
            pluginView.onDestroy();
            ((ViewGroup) ((View) pluginView).getParent()).removeView((View) pluginView);
            pluginView = null;
        }
        sendPluginCommand(7, null);
        VideoUnlockHelper helper = ttsHelper;
        if (helper != null) {
            helper.release();
        }
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            chapterRewardView.onDestroy();
            ((ViewGroup) ((View) chapterRewardView).getParent()).removeView((View) chapterRewardView);
        }
        if (chapterEndView instanceof View && ((View) chapterEndView).getParent() != null) {
            chapterEndView.onDestroy();
            ((ViewGroup) ((View) chapterEndView).getParent()).removeView((View) chapterEndView);
        }
        if (readSignView instanceof View && ((View) readSignView).getParent() != null) {
            readSignView.onDestroy();
            ((ViewGroup) ((View) readSignView).getParent()).removeView((View) readSignView);
        }
        if (vipReceiver != null) {
            getView().getActivity().unregisterReceiver(vipReceiver);
        }
    }

    /**
     * Pauses the plugin views that exist.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pluginView != null) {
            pluginView.onPause();
        }
        if (chapterRewardView != null) {
            chapterRewardView.onPause();
        }
    }

    @Override
    public void onResume() {
        // On resume: an attached countdown gets command 4, removal and then 7 when the infobar is
        // now off, or command 2 otherwise; playing audio or TTS on a page whose fee status is
        // still loading reloads the chapter; the pendant is removed or shown again according to
        // the settings; the one-cent count resets on a new day; and lastPopYmd is reloaded.
        super.onResume();
        BookBrowserFragment view = getView();
        if (view != null) {
            if (pluginView instanceof View && ((View) pluginView).getParent() != null) {
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
                    sendPluginCommand(4, null);
                    ((ViewGroup) ((View) pluginView).getParent()).removeView((View) pluginView);
                    sendPluginCommand(7, null);
                } else {
                    sendPluginCommand(2, null);
                }
                if (pluginView != null) {
                    pluginView.onResume();
                }
            }
            // getCurrentChapterId() - 1 turns the chapter id into the index that reloadChapter
            // takes, the same shift openChapter applies.
            boolean isReading = VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING || view.isTtsPlaying();
            if (isReading && getCurrentFeeStatus() == 1) {
                view.reloadChapter(getCurrentChapterId() - 1);
            }
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
                removePendantView();
            } else if (showPendantOnResume) {
                performAnim = true;
                schedulePendantShow();
            }
            if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
                if (chapterRewardView != null) {
                    chapterRewardView.onResume();
                }
            }
            // The one-cent dialog count is cleared when its saved date is not today.
            if (!SPHelperTemp.getInstance().getString("one_cent_dialog_ymd", "").equals(DATE.getDateYMD())) {
                SPHelperTemp.getInstance().setString("show_one_cent_count", "");
            }
            lastPopYmd = SPHelperTemp.getInstance().getString("save_first_read_book_time_ymd", "");
        }
    }

    public void reportVoicePackageDownloadClick() {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "download_voice";
        mEventMapData.cli_res_name = "语音包下载";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        Util.clickEvent(mEventMapData);
    }

    public void reportQuitClick(boolean readListen) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "quit";
        mEventMapData.cli_res_name = "退出语音朗读";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        ArrayMap<String, String> mData = new ArrayMap<>();
        mData.put("read_listen", readListen ? "1" : "0");
        mEventMapData.ext = mData;
        Util.clickEvent(mEventMapData);
    }

    /**
     * Loads the audio book's chapters through DownloadProcessorFactory.create(26, bookId). With
     * autoPlay, the first ChapterBean plays and the list becomes the playlist. Otherwise the list
     * replaces the playlist only if the playing chapter belongs to this book. audioBean.bookId
     * must parse as an int.
     */
    public void playAudioBook(final BookBrowserAudioBean audioBean, final boolean autoPlay) {
        final int bookId = Integer.parseInt(audioBean.bookId);
        DownloadProcessorFactory.create(26, bookId).loadChapter(bookId, new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                PluginRely.showToast("加载失败，请稍后再试");
            }

            @Override
            public void onFinish(int code, int count, String msg, List list) {
                if (isViewAttached() && list != null && !list.isEmpty()) {
                    Object first = list.get(0);
                    if (autoPlay && first instanceof ChapterBean) {
                        ChapterBean bean = (ChapterBean) first;
                        VoiceMediaManager.getInstance().play(bean);
                        VoiceMediaManager.getInstance().setPlayList(list, audioBean.bookName);
                    } else {
                        ChapterBean current = VoiceMediaManager.getInstance().getCurrentChapter();
                        if (current != null && current.mBookId == bookId) {
                            VoiceMediaManager.getInstance().setPlayList(list, audioBean.bookName);
                        }
                    }
                }
            }
        });
    }

    public void reportPlayerClick() {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "player";
        mEventMapData.cli_res_name = "播放器";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        Util.clickEvent(mEventMapData);
    }

    /**
     * Returns when a different first book is already saved. Otherwise it loads the one-cent banner
     * list, always through the listener given when the fetcher was created, and checks the VIP
     * user group.
     */
    public void onFirstBookRead(int bookId) {
        if (bookId == 0) {
            return;
        }
        int savedBookId = SPHelperTemp.getInstance().getInt("save_first_read_book", -1);
        LOG.D(ONE_CENT, "用户读的第一本书bookId----->" + bookId);
        LOG.D(ONE_CENT, "存储的第一本书bookId----->" + savedBookId);
        if (savedBookId > 0 && savedBookId != bookId) {
            return;
        }
        OneCentFloatFetcher.Listener floatCallback = new OneCentFloatFetcher.Listener() {
            @Override
            public void onLoaded(List<AdBannerOneCentBean> data) {
                if (data != null) {
                    LOG.D(ONE_CENT, "浮窗数据" + data.toString());
                    oneCentBeans = data;
                }
            }

            @Override
            public void onLoadFail() {
                oneCentBeans = null;
            }
        };
        if (floatPresenter == null) {
            floatPresenter = new OneCentFloatFetcher(floatCallback);
            floatPresenter.load();
        } else {
            floatPresenter.load();
        }
        NewUserGroupManager.getInstance().checkVipUserGroup();
    }

    public void reportTimingClick(int minutes) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_key = getBookIdString();
        mEventMapData.page_name = getBookName();
        mEventMapData.cli_res_type = "timing";
        mEventMapData.cli_res_name = "定时";
        mEventMapData.block_type = "window";
        mEventMapData.block_name = "tts弹窗";
        ArrayMap<String, String> mData = new ArrayMap<>();
        mData.put("time", minutes > 0 ? String.valueOf(minutes) : "未开启");
        mEventMapData.ext = mData;
        Util.clickEvent(mEventMapData);
    }

    /**
     * Same fetcher as loadAudioInfo, but the result goes to AutoPlayListener with this presenter
     * and the autoPlay flag.
     */
    public void loadAudioInfoAndPlay(String bookId, boolean autoPlay) {
        if (audioPresenter == null) {
            audioPresenter = new AudioInfoFetcher();
        }
        audioPresenter.load(bookId, new AudioInfoFetcher.AutoPlayListener(this, autoPlay));
    }

    public void stopPlayer() {
        VoiceMediaManager.getInstance().stop();
    }

    /**
     * Downloads the preview text from downloadInfo.chapterPreReadUrl, converts it with textToHtml
     * without a title, and stores the order again under book id + downloadInfo.chapterId before
     * refreshing that chapter. Event type 0 or non-string data posts message 90072. The order
     * object is changed in place, so any other holder of it sees the new text.
     */
    public void downloadChapterPreRead(final String strBookId, final ReadOrder order) {
        if (order != null && order.downloadInfo != null && !TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
            String url = order.downloadInfo.chapterPreReadUrl;
            HttpChannel mChannel = new HttpChannel();
            mChannel.setOnHttpEventListener(new HttpListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int type, Object data) {
                    if (type == 0) {
                        APP.sendMessage(90072, Integer.parseInt(strBookId), order.downloadInfo.chapterId);
                        return;
                    }
                    if (type != 5) {
                        return;
                    }
                    if (data instanceof String && orderCache != null) {
                        order.mPreReadValue = textToHtml((String) data, false);
                        String key = strBookId + order.downloadInfo.chapterId;
                        orderCache.remove(key);
                        orderCache.put(key, order);
                        if (mView != null) {
                            mView.refreshChapter(order.downloadInfo.chapterId);
                        }
                    } else {
                        APP.sendMessage(90072, Integer.parseInt(strBookId), order.downloadInfo.chapterId);
                    }
                }
            });
            mChannel.getUrlString(url);
        }
    }

    /**
     * chapterId - 1 converts the id to the 0-based index that the fragment opens.
     */
    public void openChapter(int chapterId, boolean flag) {
        if (!isViewAttached()) {
            return;
        }
        getView().openChapter(getView().getBookIdInt(), chapterId - 1, flag, null);
    }

    /**
     * Opens the selections plugin page with request code 12292 and then reports a download click.
     */
    public void openSelections(int selectionId, String name, int chapterId, int totalCount, int reqType) {
        String url = "page://main/SelectionsFragment?&reqType=" + reqType + "&id=" + selectionId
                + "&totalCount=" + totalCount + "&name=" + name + "&chapterId=" + chapterId;
        new Bundle().putBoolean("newActivity", true);
        DynPluginLauncher.openPluginPage(true, mView.getActivity(), url, null, 12292, true);
        reportDownloadClick();
    }

    /**
     * After 200 ms loads the one-cent pop, for a real book and only in free mode with ads.
     */
    public void showDelayedPop(String bookId) {
        if (bookId.equals("0")) {
            return;
        }
        if (!FreeControl.getInstance().isFreeModeAndShowAd()) {
            return;
        }
        IreaderApplication.getInstance().getHandler().postDelayed(() -> loadOneCentPopup(bookId), 200L);
    }

    /**
     * Sends the "bk" event on every open, and a bookshelf click event when mBookSrc is 2, marking
     * limit-free books.
     */
    public void reportOpenBook(BookItem item, int chapterId, String tg) {
        String bookId = String.valueOf(item.mBookID);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", bookId);
        map.put("cid", String.valueOf(chapterId));
        map.put("src", String.valueOf(item.mBookSrc));
        map.put("bookname", item.mName);
        map.put("tg", tg);
        BEvent.event("bk", map);
        if (item.mBookSrc == 2) {
            EventMapData mEventMapData = new EventMapData();
            mEventMapData.page_type = "bookshelf";
            mEventMapData.page_name = "书架页";
            mEventMapData.cli_res_type = "bk";
            mEventMapData.cli_res_id = bookId;
            mEventMapData.cli_res_name = item.mName;
            ArrayMap<String, String> mData = new ArrayMap<>();
            mData.put("book_type", "1");
            mData.put("activity_type", LimitFreeManager.getInstance().isLimitFree(bookId) ? "限免" : "");
            mEventMapData.ext = mData;
            Util.clickEvent(mEventMapData);
        }
    }

    /**
     * Tells the proxy the book was added to the shelf; does nothing without a proxy.
     */
    public void notifyAddBookShelf(int bookId) {
        if ((bookBrowserProxy = ProxyFactory.createProxy(BookBrowserProxy.class)) == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", bookId);
        bookBrowserProxy.notifyAddBookShelf(bundle);
    }

    public void finishView() {
        if (isViewAttached()) {
            getView().finish();
        }
    }

    public void clearReadSign() {
        readSignView = null;
    }

    public boolean handleFeeUrl(String url, final int chapterId) {
        if (!isViewAttached()) {
            return false;
        }
        // Clicking the "on" link turns auto-buy off and the "off" link turns it on; the redraw
        // then shows the other image and link.
        if (url.equals(AUTO_BUY_CHECK_ON)) {
            String key = mView.getBookIdString() + chapterId;
            ReadOrder order = orderCache.get(key);
            if (order != null && order.mFeePreInfo != null) {
                order.mFeePreInfo.mAutoBuySwitch = false;
                mView.refreshChapter(chapterId);
            }
            return true;
        }
        if (url.equals(AUTO_BUY_CHECK_OFF)) {
            String key = mView.getBookIdString() + chapterId;
            ReadOrder order = orderCache.get(key);
            if (order != null && order.mFeePreInfo != null) {
                order.mFeePreInfo.mAutoBuySwitch = true;
                mView.refreshChapter(chapterId);
            }
            return true;
        }
        // "api_command@@u" buys the chapter through u. The click event records the auto-buy state
        // and, when the url matches a cached button, its style.
        if (url.startsWith(API_COMMAND)) {
            String[] parts = url.split("@@");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                sendApiCommand(parts[1], chapterId);
                String key = mView.getBookIdString() + chapterId;
                ReadOrder order = orderCache.get(key);
                if (order != null && order.mFeePreInfo != null) {
                    EventMapData mEventMapData = new EventMapData();
                    mEventMapData.page_type = "reading";
                    mEventMapData.page_key = mView.getBookIdString();
                    mEventMapData.page_name = mView.getBookName();
                    mEventMapData.cli_res_type = "button";
                    mEventMapData.cli_res_name = "单章";
                    ArrayMap<String, String> mData = new ArrayMap<>();
                    mData.put("is_buy", order.mFeePreInfo.mAutoBuySwitch ? "1" : "2");
                    mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                    mData.put("buy_type", "buy");
                    mData.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                    EventUtil.addVideoParams(mData, FEE_PAGE_INSERT_VIDEO_AD_TYPE);
                    FeeButton button = findFeeButtonByUrl(parts[1], chapterId);
                    if (button != null) {
                        mData.put("button_type", button.isLight ? "selected" : "unselected");
                    }
                    mEventMapData.ext = mData;
                    Util.clickEvent(mEventMapData);
                }
                return true;
            }
        } else {
            if (url.startsWith(API_POP)) {
                String[] parts = url.split("@@");
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    requestPopDialog(parts[1], chapterId);
                }
                return true;
            }
            // Opens ActivityFee for the url, appending nextChapterAutoBuy=1 or 0 from the cached
            // switch when an order exists, and marks the fee page opened. Clicks are reported as
            // batch or single-chapter by matching the button's name.
            if (url.startsWith(HALF_H5)) {
                String[] parts = url.split("@@");
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                    String feeUrl = parts[1];
                    String key = mView.getBookIdString() + chapterId;
                    ReadOrder order = orderCache.get(key);
                    intent.putExtra("feeUrl",
                            order != null && order.mFeePreInfo != null
                            ? feeUrl + "&nextChapterAutoBuy=" + (order.mFeePreInfo.mAutoBuySwitch ? 1 : 0) : feeUrl);
                    intent.putExtra("start_from", 1);
                    mView.startActivityForResult(intent, 4096);
                    Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                    if (isViewAttached() && getView() != null) {
                        getView().setFeePageOpened(true);
                    }
                    if (order != null && order.mFeePreInfo != null) {
                        FeeButton button = findFeeButtonByUrl(parts[1], chapterId);
                        if (button != null && "批量购买".equals(button.mName)) {
                            EventMapData mEventMapData = new EventMapData();
                            mEventMapData.page_type = "reading";
                            mEventMapData.page_key = mView.getBookIdString();
                            mEventMapData.page_name = mView.getBookName();
                            mEventMapData.cli_res_type = "button";
                            mEventMapData.cli_res_name = "批量购买";
                            ArrayMap<String, String> mData = new ArrayMap<>();
                            mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                            mData.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                            mData.put("button_type", button.isLight ? "selected" : "unselected");
                            mEventMapData.ext = mData;
                            Util.clickEvent(mEventMapData);
                        }
                        if (button != null && "充值购买本章".equals(button.mName)) {
                            EventMapData mEventMapData = new EventMapData();
                            mEventMapData.page_type = "reading";
                            mEventMapData.page_key = mView.getBookIdString();
                            mEventMapData.page_name = mView.getBookName();
                            mEventMapData.cli_res_type = "button";
                            mEventMapData.cli_res_name = "单章";
                            ArrayMap<String, String> mData = new ArrayMap<>();
                            mData.put("is_buy", order.mFeePreInfo.mAutoBuySwitch ? "1" : "2");
                            mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                            mData.put("buy_type", "recharge");
                            mData.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                            EventUtil.addVideoParams(mData, FEE_PAGE_INSERT_VIDEO_AD_TYPE);
                            mData.put("button_type", button.isLight ? "selected" : "unselected");
                            mEventMapData.ext = mData;
                            Util.clickEvent(mEventMapData);
                        }
                    }
                }
                return true;
            }
            // Opens the url as a plugin page. If it matches the cached ad info url after decoding,
            // an ad click is reported. Errors in that check are only logged.
            if (url.startsWith(FULL_H5)) {
                String[] parts = url.split("@@");
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    DynPluginLauncher.openPluginPage(true, mView.getActivity(), parts[1], null, -1, true);
                    try {
                        String key = mView.getBookIdString() + chapterId;
                        ReadOrder order = orderCache.get(key);
                        if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.mAdInfo != null) {
                            String adName = order.mFeePreInfo.mAdInfo.mName;
                            if (!TextUtils.isEmpty(adName)
                                    && parts[1].equals(URLDecoder.decode(order.mFeePreInfo.mAdInfo.mUrl, "utf-8"))) {
                                EventMapData mEventMapData = new EventMapData();
                                mEventMapData.page_type = "reading";
                                mEventMapData.page_key = mView.getBookIdString();
                                mEventMapData.page_name = mView.getBookName();
                                mEventMapData.cli_res_type = FEE_PAGE_INSERT_AD_TYPE;
                                mEventMapData.cli_res_name = adName;
                                ArrayMap<String, String> mData = new ArrayMap<>();
                                mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                                mEventMapData.ext = mData;
                                Util.clickEvent(mEventMapData);
                            }
                        }
                    } catch (Throwable e) {
                        LOG.E("log", e.getMessage());
                    }
                }
                return true;
            }
            // Requests a reward video with action 100. Its reply marks a video as seen, reloads
            // the current chapter and refreshes the page one second later. The click event is sent
            // even when there is no ad proxy.
            if (url.startsWith(VIDEO_AD)) {
                Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_video_action", 100);
                    bundle.putString("reward_video_position", FEE_PAGE_INSERT_VIDEO_AD_TYPE);
                    bundle.putString("reward_video_book_id", getBookIdString());
                    bundle.putString("reward_video_book_name", getBookName());
                    bundle.putString("reward_video_chapter_index", String.valueOf(getCurrentChapterIndex()));
                    bundle.putBoolean("reward_video_is_read_page", true);
                    proxy.transact(bundle, new Callback() {
                        @Override
                        public void onReply(Bundle result, Object... os) {
                            if (isViewAttached()) {
                                if (mView.mBook != null) {
                                    APP.mIsSeeVideo = true;
                                    mView.reloadChapter(mView.mBook.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isViewAttached()) {
                                                try {
                                                    mView.refreshCurrentPage();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }, 1000L);
                                }
                            }
                        }
                    });
                }
                EventMapData mEventMapData = new EventMapData();
                mEventMapData.page_type = "reading";
                mEventMapData.page_key = mView.getBookIdString();
                mEventMapData.page_name = mView.getBookName();
                mEventMapData.cli_res_type = "video";
                mEventMapData.cli_res_name = "激励视频";
                ArrayMap<String, String> mData = new ArrayMap<>();
                mData.put("type", FEE_PAGE_INSERT_AD_TYPE);
                EventUtil.addVideoParams(mData, FEE_PAGE_INSERT_VIDEO_AD_TYPE);
                mEventMapData.ext = mData;
                Util.clickEvent(mEventMapData);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the cached chapter end view so the next createChapterEndView builds a new one, then
     * asks the proxy to refresh its recommendation data.
     */
    public void resetChapterEnd() {
        chapterEndView = null;
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        bookBrowserProxy = proxy;
        if (proxy == null) {
            return;
        }
        proxy.updateRecViewData();
    }

    /**
     * Voice modes 0 and 1 report "real", mode 2 reports "ai", and any other mode keeps the given
     * type.
     */
    private String getVoiceType(int voiceMode, String voiceType) {
        if (voiceMode != 0 && voiceMode != 1) {
            if (voiceMode == 2) {
                voiceType = "ai";
            }
        } else {
            voiceType = "real";
        }
        return voiceType;
    }

    public void noOp() {
    }
}
