/*
 * Hosts one H5 page in a fragment. onCreateView reads the arguments bundle into flags and a start
 * URL, builds an OnlineCoverView whose ProgressWebView and CustomWebView it keeps, and loads the
 * URL either at once or on the first onResume when loadDataOnVisible is set. Page navigation
 * passes through shouldOverrideUrl, which may open a book, launch a plugin, toggle the JavaScript
 * interface or push a new WebFragment onto the cover fragment manager. Results from login,
 * payment, icon upload and other screens arrive through onActivityResult, and broadcasts through
 * handlerReceive; most are answered by loading a URL or a "javascript:" call into the same web
 * view. Shared fields such as currentUrl, loadingUrl and pendingClearHistory, together with the
 * pending-URL store, tie loading, refresh and resume together, and onDestroy tears the views down,
 * may request privilege data and reports stay time.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.feature.FeatureSwitch;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.voice.FloatStatistics;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceState;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.PendingUrlStore;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.fee.FeeItem;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.thirdAuthor.WebPayHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.UploadIconHelper;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class WebFragment extends BaseFragment implements ProgressWebView.UrlInterceptor, JavascriptAction.ActionCallback, IAccountChangeCallback {

    // 昵称 图片 上传成功 msg
    private static final int MSG_UPLOAD_FINISH = 8100;
    /**
     * Argument keys read in onAttach and onCreateView; URL_KEY carries the start URL that becomes
     * currentUrl after welfare parameters are appended and the title marker is stripped.
     */
    public static final String URL_KEY = "url";
    public static final String LOCAL_CHAPTER_TAIL_KEY = "localChapterTail";
    public static final String IS_SHOW_TITLE_KEY = "isShowTitle";
    public static final String TAG = "WebFragment";
    public static final String IS_SHOW_LEFT_BTN_KEY = "isShowLeftBtn";
    public static final String NEED_HANDLE_NVI_AGAIN_MSG_KEY = "needHandleNviAgainMsg";
    public static final String IS_ENABLE_PULL_KEY = "isEnablePull";
    public static final String IS_SHOW_PULL_TO_REFRESH_KEY = "isShowPullToRefresh";
    public static final String NEED_HANDLE_IMMERSIVE_KEY = "needHandleImmersive";
    public static final String IS_IN_MAIN_TAB_KEY = "is_in_main_tab";
    public static final String POST_DATA_KEY = "postData";
    public static final String IS_HOME_PAGE_KEY = "isHomePage";
    public static final String IS_TRANSPARENT_CONTAINER_KEY = "isTransparentContainer";

    /**
     * IS_LOAD_KEY is also written to saved state as true, so a recreated fragment loads its URL
     * even when the first creation was told not to load on start.
     */
    public static final String IS_LOAD_ON_RESUME_KEY = "isloadOnResume";
    public static final String LOAD_DATA_ON_VISIBLE_KEY = "loadDataOnVisible";
    public static final String IS_LOAD_KEY = "isload";
    public static final String HIDE_RIGHT_ICON_KEY = "hideRightIcon";
    public static final String RIGHT_STR_KEY = "rightStr";
    /**
     * What values for the private download thread: MSG_DOWNLOAD_URL carries one page to fetch,
     * while MSG_DOWNLOAD_DONE is only queued far in the future and is read as a flag through
     * hasMessages.
     */
    private static final int MSG_DOWNLOAD_URL = 1;

    private static final int MSG_DOWNLOAD_DONE = 2;
    private CustomWebView webView;
    private ProgressWebView progressWebView;
    /**
     * Last URL handed to the web view by loadUrlInWebView, loadRefreshUrl or postUrlWithData;
     * notifyUploadState reloads it when no JS callback name is registered.
     */
    public String loadingUrl;
    private NestedScrollWebView nestedWebView;
    private ZYToolbar toolbar;
    private String pageTitle;
    private boolean shouldRefreshOnLogin;

    /**
     * Start URL after argument processing; it is also the key returned by getKey and the URL
     * reloaded when message 910030 arrives with the page already at the top.
     */
    protected String currentUrl;

    /**
     * True after EVENT_PAGE_FINISHED and false again after EVENT_ERROR.
     */
    public boolean pageFinished;
    /**
     * Sent with the payment success or failure message in onActivityResult together with payArg;
     * set to 2 whenever a pay_result extra comes back.
     */
    protected int payStatus;
    protected int payArg;
    private HandlerThread downloadThread;
    /**
     * Set when a refresh-style load starts; the next finished or failed page clears history once,
     * so the page from that load becomes the first history entry.
     */
    private boolean pendingClearHistory;

    private boolean isShowTitle = true;
    private boolean isShowLeftBtn = true;
    private boolean shouldLoadOnStart;
    /**
     * Gates message 910030; starts from the arguments and becomes true after any non-empty call to
     * loadUrlIfNotEmpty.
     */
    private boolean needHandleNviAgainMsg = false;
    /**
     * Keeps the deferred first load in onResume to a single run; postUrlWithData also sets it.
     */
    private boolean urlLoadStarted = false;
    /**
     * Set by gotoLogin and read when request 28672 returns, so a login started from the shopping
     * cart opens the shop page instead of replaying a JS action.
     */
    private boolean launchingLogin;
    private boolean isLocalChapterTail;
    private boolean isResumed = false;
    private String postData;
    private String eventPage = "none";
    private boolean isShowPullToRefresh = true;
    private boolean isTransparentContainer = false;
    private boolean needHandleImmersive;
    private boolean isInMainTab = false;
    /**
     * Read in onAttach; when true, onCreateView skips the first load and onResume performs it
     * instead.
     */
    private boolean loadDataOnVisible;
    /**
     * True once an arguments bundle was read; onCreateView hides the cover on creation only in
     * that case.
     */
    private boolean argumentsParsed = false;

    protected TextMenu feedbackMenu;

    private final String typeFlag = "1";

    /**
     * Wall-clock start stamp from onCreate; reportStayTime sends it as begintime while the
     * duration comes from createElapsedTime, which SystemClock keeps monotonic.
     */
    private long createTime = 0;

    private long createElapsedTime = 0;

    /**
     * True when the URL carries &isClose=1 or the isClose argument is set; the cover's state 1
     * event then finishes this fragment instead of running the activity's back handling.
     */
    private boolean isClosed = false;

    private boolean isHomePage = false;
    /**
     * Set by onAfterAccountChange, which is registered only for home pages, and consumed in
     * onResume to load the resolved pending URL.
     */
    private boolean accountChanged = false;

    /**
     * Turns cover-view events into navigation: state 1 finishes this fragment when isClosed and
     * otherwise runs the activity's back handling; state 2 clears the cover stack inside
     * ActivityBookShelf or finishes any other activity; state 4 starts the shopping-cart flow; all
     * other states are ignored.
     */
    private class CoverEventListener implements OnlineCoverView.OnCoverListener {

        @Override
        public void onCoverEvent(OnlineCoverView view, int state, Object obj) {

            switch (state) {
                case 1:
                    if (isClosed) {
                        finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case 2:
                    if (getActivity() instanceof ActivityBookShelf) {
                        getCoverFragmentManager().clearTop();
                    } else {
                        getActivity().finish();
                    }
                    break;
                case 4:
                    onShoppingCartClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends the pop-up and token fragments from the bundle to currentUrl exactly as given, each
     * only when non-empty and not already present, so re-creation does not duplicate them; e.g.
     * currentUrl "u?a=1" with show "&p=1" becomes "u?a=1&p=1". currentUrl must be non-null here,
     * which onCreateView guarantees by checking it first.
     */
    private void appendWelfareParams(Bundle bundle) {

        String show = bundle.getString("param_update_welfare_show_pop");
        if (!TextUtils.isEmpty(show) && !currentUrl.contains(show)) {
            currentUrl += show;
        }
        String token = bundle.getString("param_welfare_page_token");
        if (!TextUtils.isEmpty(token) && !currentUrl.contains(token)) {
            currentUrl += token;
        }
    }

    /**
     * Recomputed from Util.isVipH5 on every EVENT_PAGE_STARTED and also settable through
     * setNeedCheckPrivilege; onDestroy reads it together with isTriggerPay.
     */
    private boolean isPrivilegePage;//当前H5页面的URL是否加载特权
    private boolean isTriggerPay;//是否在当前页面触发了购买（点击购买按钮），只要触发过，不管是否购买成功，都需要去请求特权

    /**
     * Builds a text menu labelled with title, or the bookshelf string when title is empty. Clicks
     * do nothing while the helper is paused or inside ActivityBookShelf; the feedback title opens
     * the feedback page in a new WebFragment, and any other title inside ActivityOnline finishes
     * that activity with result 4098.
     */
    private TextMenu buildFeedbackMenu(final String title) {

        return new TextMenu.TextMenuBuilder().setText(TextUtils.isEmpty(title) ? getString(R.string.top_bookshelf) : title).setTextColor(getResources().getColorStateList(R.color.bookshelf_icon_selector)).setListener(new Menu.OnMenuItemListener() {

            @Override
            public void onMenuItemClick(View v) {

                if (((OnlineHelper) mHelper).mIsPause) {
                    return;
                }
                if (getActivity() instanceof ActivityBookShelf) {
                    return;
                }
                if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                    BEvent.event("myFeedback");
                    startFragment2(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                } else if (getActivity() instanceof ActivityOnline) {
                    getActivity().setResult(4098);
                    getActivity().finish();
                }
            }
        }).build();
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public int getInputMode() {
        return 16;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Records the URL in loadingUrl even when the web view is absent, then loads it and reports
     * the load to the tracking helper. It does not set pendingClearHistory, so history is kept;
     * the welfare broadcasts and the upload callback go through here.
     */
    private void loadUrlInWebView(String url) {

        LOG.E(TAG, "[WebView_Js]-loadUrl: perform webview loadurl");
        loadingUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Parses the login-return payload as a JSON object. With ActionType goUrl and a non-empty Url
     * it navigates; otherwise, for a non-null payload, it loads the URL parked in PendingUrlStore
     * for the page's original URL and removes that entry first. Malformed JSON, or a NavIndex that
     * is not an integer, throws inside the try and is only printed.
     */
    private void handleJsAction(String jsonArrayString) {

        try {

            String url = "";
            String actionType = "";
            String navIndex = "0";
            boolean isNavi = false;
            if (jsonArrayString != null) {
                JSONObject json = new JSONObject(jsonArrayString);
                actionType = json.optString("ActionType", "");
                url = json.optString("Url", "");
                navIndex = json.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                    isNavi = true;
                }
            }

            if (isNavi) {
                // NavIndex "-1" hands the URL to EntranceNavigator on the current activity, doing
                // nothing when there is none; e.g. {"ActionType":"goUrl","Url":"u","NavIndex":"2"}
                // instead parses 2 and loads "u" here as a refresh.
                if (navIndex.equalsIgnoreCase("-1")) {
                    Activity activity = APP.getCurrActivity();
                    if (activity != null) {
                        EntranceNavigator.navigate(activity, url, false);
                    }
                } else {
                    LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl1");
                    loadUrlWithNavIndex(url, Integer.parseInt(navIndex));
                }
            } else if (jsonArrayString != null) {
                //登录后回调
                String registerUrl = webView != null ? webView.getOriginalUrl() : "";
                if (!TextUtils.isEmpty(registerUrl)) {
                    // The store entry is cleared before loading so onResume will not load the same
                    // pending URL a second time; the web view's clear-history flag is armed first.
                    if (PendingUrlStore.hasPendingUrl(registerUrl)) {
                        String pendingUrl = PendingUrlStore.getPendingUrl(registerUrl);
                        PendingUrlStore.clearPendingUrl(registerUrl);
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            webView.enableChlearHistory();
                            LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl2");
                            webView.loadUrl(pendingUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, pendingUrl);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments set here are not read until onAttach and onCreateView, so they must be complete
     * before the fragment is started.
     */
    public static WebFragment newInstance(Bundle bundle) {

        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Makes the toolbar's navigation icon visible only when a title bar is shown, the cover
     * fragment manager exists and no cover view is showing; each refresh-style load calls it
     * first. toolbar must be set whenever isShowTitle is true.
     */
    private void showNavigationIconIfReady() {

        if (isShowTitle) {

            if (getCoverFragmentManager() != null && (!getCoverFragmentManager().isCoverViewShow())) {
                if (toolbar.getNavigationIcon() != null) {
                    toolbar.getNavigationIcon().setVisible(true, true);
                }
            }
        }
    }

    /**
     * Refreshes the cover 20 ms after the views are built, checking coverView again because the
     * runnable may fire after release.
     */
    private void postCoverTask() {

        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.refreshCover();
                }
            }

        }, 20);
    }

    /**
     * Sends a stay event only for URLs that contain both the mall host text and pca=discovery.
     * Stay time is the elapsed-realtime difference since onCreate: created at 10000 ms and
     * destroyed at 25000 ms gives staytime "15000".
     */
    private void reportStayTime() {

        if (TextUtils.isEmpty(currentUrl) || !currentUrl.contains("mall.vendor.example") || !currentUrl.contains("pca=discovery")) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "e_reader");
        map.put("cli_res_type", "stay");
        map.put("begintime", String.valueOf(createTime));
        long staytime = SystemClock.elapsedRealtime() - createElapsedTime;
        map.put("staytime", String.valueOf(staytime));
        BEvent.showEvent(map, true, null);
    }

    /**
     * Reloads the page when a result arrives with result code 910027 and extras actionName
     * op_finish and Refresh "1"; onActivityResult runs it for every request code before its
     * switch.
     */
    private void handleOpFinishResult(int resultCode, Intent intent) {

        if (resultCode == 910027 && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String actionName = bundle.getString("actionName");
                String ref = bundle.getString("Refresh");
                if ("op_finish".equals(actionName) && "1".equals(ref) && getWebView() != null) {
                    getWebView().reload();
                }
            }
        }
    }

    /**
     * Creates a page fragment with only a URL, so every other option takes its default: title
     * shown, left button shown, pull enabled and load on start.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        return newInstance(bundle);
    }

    private boolean isTitleSameAsUrl() {
        boolean titleSameAsUrl = false;
        String filterUrl = webView.getOriginalUrl();
        String title = webView.getTitle();
        String filterTitle = null;
        if (filterUrl != null && title != null) {
            int index = filterUrl.indexOf("//");
            if (index > 0) {
                filterTitle = filterUrl.substring(filterUrl.indexOf("//") + 2);
                if (title.equals(filterTitle)) {
                    titleSameAsUrl = true;
                }
            }
        }
        return titleSameAsUrl;
    }

    /**
     * The three actions registered here are the only ones handlerReceive acts on.
     */
    @Override
    protected IntentFilter getIntentFilter() {

        return ACTION.getIntentFilter(
                "action_trigger_sdk_payment",  // 触发支付 判断是否有查看H5页面特权
                "dj.action.welfare.showpop",
                "dj.action.welfare.refresh");
    }

    /**
     * Keys the fragment by currentUrl, which stays null when no arguments or no URL were given.
     */
    @Override
    protected String getKey() {

        return currentUrl;
    }

    /**
     * MSG_UPLOAD_FINISH hides the progress dialog, shows a success toast only when no JS callback
     * name is registered, and passes the upload state, empty when msg.obj is null, to
     * notifyUploadState. Message 910030 is consumed only once needHandleNviAgainMsg is true: a
     * scrolled page scrolls to the top, a page at the top reloads currentUrl. Anything not
     * consumed goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {

        boolean res = false;
        switch (msg.what) {
            case MSG_UPLOAD_FINISH:
                APP.hideProgressDialog();
                if (TextUtils.isEmpty(UploadIconHelper.callbackName)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                String uploadState = "";
                if (msg.obj != null) {
                    uploadState = (String) msg.obj;
                }
                notifyUploadState(uploadState);
                res = true;
                break;
            case 910030:
                if (needHandleNviAgainMsg) {
                    if (webView.getScrollY() != 0) {
                        webView.smoothScrollToTop();
                    } else {
                        loadUrlIfNotEmpty(currentUrl);
                    }
                    res = true;
                }
                break;
            default:
                break;
        }

        return res ? res : super.handleMessage(msg);
    }

    /**
     * action_trigger_sdk_payment only marks that a purchase was triggered, for onDestroy. The two
     * welfare actions append their extra to the page's original URL and load it, skipping when the
     * extra or original URL is missing or the URL already contains it; e.g. original "u?a=1" with
     * token "&t=9" loads "u?a=1&t=9", and a repeat broadcast does nothing.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {

        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        if (action.equals("action_trigger_sdk_payment")) {
            isTriggerPay = true;//触发支付
            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "当前页面触发了购买: isTriggerPay = " + isTriggerPay);
            }
        } else if (action.equals("dj.action.welfare.showpop")) {
            String show = intent.getStringExtra("param_update_welfare_show_pop");
            if (show != null) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("Withdraw_welfare", "福利页收到刷新广播：" + show);
                }
                if (webView != null) {
                    String getOriginalUrl = webView.getOriginalUrl();
                    if (!TextUtils.isEmpty(getOriginalUrl)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("Withdraw_welfare", "福利页收到刷新广播：getOriginalUrl:" + getOriginalUrl);
                        }
                        if (!getOriginalUrl.contains(show)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("Withdraw_welfare", "福利页收到刷新广播：loadUrl--> " + getOriginalUrl + show);
                            }
                            loadUrlInWebView(getOriginalUrl + show);
                        }
                    }
                }
            }
        } else if (action.equals("dj.action.welfare.refresh")) {
            String token = intent.getStringExtra("param_welfare_page_token");
            LOG.I("换量", "开始刷新福利页 获取到token ： " + token);
            if (!TextUtils.isEmpty(token) && webView != null) {
                String getOriginalUrl = webView.getOriginalUrl();
                if (!TextUtils.isEmpty(getOriginalUrl)) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("换量", "福利页收到刷新广播：getOriginalUrl:" + getOriginalUrl);
                    }
                    if (!getOriginalUrl.contains(token)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("换量", "福利页收到刷新广播：loadUrl--> " + getOriginalUrl + token);
                        }
                        loadUrlInWebView(getOriginalUrl + token);
                    }
                }
            }
        }
    }

    /**
     * Adds a view over the page inside the cover; ignored before onCreateView has built the cover.
     */
    public void addCoverChildView(View child) {

        if (coverView != null)
            coverView.addView(child);
    }

    /**
     * Returns true when this fragment consumed the URL and false to let the web view load it
     * itself. Checks run in order: a gotoRead link opens the book, a URL the plugin launcher
     * accepts is handed off, then the JavaScript interface is matched to the URL and routing
     * follows the hit-test result. Consumed links call closeIfBlank so a blank page opened only
     * for the redirect goes away.
     */
    @Override
    public boolean shouldOverrideUrl(ProgressWebView view, String url) {

        // True when there is no web view, or when the current page has a real title that is not
        // blank, not about:blank and not its own address; the plugin launcher receives it.
        boolean callNativeApp = webView == null ? true : (!StringUtil.isBlank(webView.getTitle()) && !TextUtils.equals("about:blank", webView.getTitle()) && !isTitleSameAsUrl()) ? true : false;
        // bookId, encStr and previous_page come from the query; a parse or open failure is ignored
        // and the link still counts as handled.
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri gotoReadUri = Uri.parse(url);
                BookOpener.openBook(gotoReadUri.getQueryParameter("bookId"), gotoReadUri.getQueryParameter("encStr"), gotoReadUri.getQueryParameter("previous_page"));
            } catch (Exception e) {
                // can not open, do nothing
            }
            closeIfBlank();
            return true;
        }

        if (DynPluginLauncher.launch(callNativeApp, getActivity(), url, null, false)) {
            closeIfBlank();
            return true;
        }

        CustomWebView webView = view.getWebView();

        if (view != null && webView != null) {
            try {
                LOG.E(TAG, "[WebView_Js]-processLoadUrl: url: " + url);
                // When the URL needs a different JavaScript interface state than the web view has,
                // the state is switched; switching it off also sends a custom error report with
                // the new and original URLs. Report failures are swallowed, other failures go to
                // CrashHandler and routing continues.
                boolean enable = CustomWebView.needEnableJavascriptInterface(url);
                if (webView.ismEnableJavascriptInterface() != enable) {
                    if (!enable) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("url_bad", url);
                            map.put("url_original", webView.getOriginalUrl());
                            PluginRely.reportCustomErr("TorbeDorJS移除",
                                    "keyEvent", map);
                        } catch (Throwable e) {

                        }
                    }
                    webView.setJavascriptInterfaceEnable(enable);
                }
            } catch (Exception e) {
                CrashHandler.throwCustomCrash(e);
            }

            // A clearhistory=1 marker arms the web view's clear-history flag before routing goes
            // on.
            if (url.contains("clearhistory=1")) {
                webView.enableChlearHistory();
            }

            // Without a hit-test result the navigation source is unknown, so the web view loads
            // the URL itself.
            WebView.HitTestResult hr = null;
            try {
                hr = webView.getHitTestResult();
            } catch (Throwable e) {
                //继续执行
            }
            if (hr == null) {
                return false;
            }
            int type = hr.getType();
            // Only unknown, anchor, image-anchor and image hit types are routed here; every other
            // type falls through to return false.
            if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_TYPE) {

                // Falls back to the hit-test extra when the callback URL is empty.
                String trueUrl = "";

                if (!TextUtils.isEmpty(url)) {
                    trueUrl = url;
                } else {
                    trueUrl = webView.getHitTestResult().getExtra();
                }
                if (!TextUtils.isEmpty(trueUrl)) {
                    // While the web view reports an empty load, the URL is left to default
                    // loading.
                    if (webView.isEmptyLoad()) {
                        return false;
                    }

                    // tab=gobackbookshelf clears history and loads in place; tab=gobacktopretab
                    // only turns off going back and routing continues.
                    boolean clearHistory = trueUrl.contains("tab=gobackbookshelf");
                    if (trueUrl.contains("tab=gobacktopretab")) {
                        webView.setIsCanGoBack(false);
                    }

                    // The same URL as shown is loaded explicitly and consumed; launch=inpage or a
                    // history clear loads in place; launch=newpage opens a new WebFragment;
                    // otherwise the web view's own mode decides, and a new page opens only when
                    // the cover manager can add a layer. Every in-place case resets the empty skip
                    // and returns false.
                    if (trueUrl.equals(webView.getUrl())) {
                        LOG.E(TAG, "[WebView_Js]-processLoadUrl: loadurl");
                        webView.loadUrl(url);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        return true;
                    } else if (trueUrl.contains("launch=inpage") || clearHistory) {

                        if (clearHistory) {
                            webView.clearHistory();
                        }
                        webView.resetEmptySkip();
                    } else if (trueUrl.contains("launch=newpage")) {
                        startFragment2(newInstanceWithUrl(trueUrl));
                        return true;
                    } else {
                        if (webView.isLoadUrlInCurrentPage()) {
                            webView.resetEmptySkip();
                        } else if (webView.isLoadUrlInNewPage() && getCoverFragmentManager().isEnableAddLayer()) {
                            startFragment2(newInstanceWithUrl(trueUrl));
                            return true;
                        } else {
                            webView.resetEmptySkip();
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Refresh-style load shared by the other load helpers: remembers the URL, arms the one-time
     * history clear for when the page finishes or fails, resets the empty skip, then POSTs the
     * postData bytes when postData is set and does a plain GET otherwise. The bytes use the
     * platform default charset, and webView must already exist.
     */
    public void loadRefreshUrl(String url) {
        loadingUrl = url;
        pendingClearHistory = true;
        webView.resetEmptySkip();
        if (!TextUtils.isEmpty(postData)) {//postData不为空使用postUrl加载
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: postUrl");
            webView.postUrl(url, postData.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData.getBytes());
        } else {
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: loadurl");
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Escapes backslashes and single quotes so the state fits inside a quoted JS string argument:
     * state it's ok becomes ('it\'s ok'), and a null state becomes the text null. After 2000 ms it
     * calls the registered callback with those arguments, or reloads loadingUrl when no callback
     * name is set. The host activity must be an ActivityBase.
     */
    public void notifyUploadState(String uploadState) {

        // 转义后放入JS字符串参数
        String safeState = String.valueOf(uploadState).replace("\\", "\\\\").replace("'", "\\'");
        UploadIconHelper.callbackArgs = "(" + "'" + safeState + "'" + ")";
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(UploadIconHelper.callbackName)) {
                    loadUrlInWebView("javascript:" + UploadIconHelper.callbackName + UploadIconHelper.callbackArgs);
                } else {
                    loadUrlInWebView(loadingUrl);
                }
            }

        }, 2 * 1000);
    }

    /**
     * Shows the navigation icon when allowed, then loads url through loadRefreshUrl, so history is
     * cleared once that page finishes or fails.
     */
    public void loadUrlWithNavIndex(String url, int navIndex) {

        showNavigationIconIfReady();
        loadRefreshUrl(url);
    }

    /**
     * Logs the click, stops with a toast when Device reports network type -1, opens the shop
     * entrance for the user name when logged in, and otherwise starts login, whose return reopens
     * the shop.
     */
    void onShoppingCartClick() {

        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("pos", "online#" + 0);
        BEvent.event("shopping_cart", data);
        String userName = Account.getInstance().getUserName();
        int type = Device.getNetworkType();
        if (type == -1) {
            APP.showToast(R.string.online_net_error_tip);
            return;
        }

        if (!TextUtils.isEmpty(userName) && Account.getInstance().isLoggedIn()) {
            startFragment2(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + userName));
        } else {
            gotoLogin();
        }
    }

    /**
     * Null or empty URLs are ignored; a real load also arms the handling of message 910030.
     */
    public void loadUrlIfNotEmpty(String url) {

        if (!TextUtils.isEmpty(url)) {
            showNavigationIconIfReady();
            LOG.E(TAG, "[WebView_Js]-loadURL: loadurl");
            loadRefreshUrl(url);
            needHandleNviAgainMsg = true;
        }
    }

    /**
     * Stored only; isOnlineShopRefresh returns it.
     */
    @Override
    public void setRefreshOnLogin(boolean shouldRefresh) {
        shouldRefreshOnLogin = shouldRefresh;
    }

    public boolean isOnlineShopRefresh() {
        return shouldRefreshOnLogin;
    }

    /**
     * Request code 28672 routes the result to the login branch of onActivityResult, where
     * launchingLogin makes it open the shop entrance.
     */
    public void gotoLogin() {

        launchingLogin = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.OnlineShop);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Replaces currentUrl, and with it the getKey result and the 910030 reload target, then loads
     * with a plain GET: history is kept and postData is not sent.
     */
    public void updateUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            webView.loadUrl(currentUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, currentUrl);
        }
    }

    /**
     * The next page start recomputes isPrivilegePage, so this value lasts only until then.
     */
    public void setNeedCheckPrivilege(boolean need) {
        isPrivilegePage = need;
    }

    public void setCoverVisible(boolean visible) {
        coverView.showCover(visible);
    }

    /**
     * The helper gets configuration changes only while the app is in multi-window mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (APP.isInMultiWindowMode) {
            ((OnlineHelper) mHelper).onConfigurationChanged(newConfig);
        }
    }

    /**
     * Reloads only when the web view sits in a parent with more than two children; a web view
     * without a parent is left alone. onResume calls it each time when loadDataOnVisible is set.
     */
    public void reloadIfAttached() {

        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null && parent.getChildCount() > 2) {
            webView.reload();
        }
    }

    /**
     * Empty data falls back to loadUrlIfNotEmpty. Otherwise it mirrors loadRefreshUrl but posts
     * the given data instead of the postData field, and sets urlLoadStarted so the deferred load
     * in onResume does not run; data with an empty URL does nothing.
     */
    public void postUrlWithData(String url, String data) {
        if (TextUtils.isEmpty(data)) {
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl1");
            loadUrlIfNotEmpty(url);
        } else if (!TextUtils.isEmpty(url)) {
            showNavigationIconIfReady();
            loadingUrl = url;
            pendingClearHistory = true;
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl2");
            webView.resetEmptySkip();
            webView.postUrl(url, data.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView, url, data.getBytes());
            urlLoadStarted = true;
        }
    }

    /**
     * Returns the key query parameter of currentUrl: "h/p?key=abc&x=1" gives "abc". The result is
     * null when the parameter is absent or parsing throws, and an empty string when currentUrl is
     * empty.
     */
    public String getKeyParam() {
        if (!TextUtils.isEmpty(currentUrl)) {
            String keyParam = null;
            try {
                Uri uri = Uri.parse(currentUrl);
                if (uri != null) {
                    keyParam = uri.getQueryParameter("key");
                }
            } catch (Throwable e) {
            }
            return keyParam;
        }
        return "";
    }

    public ProgressWebView getProgressWebView() {

        return progressWebView;
    }

    /** The view that shows the page (the one a pager hosting this fragment shows). */
    public View getContentView() {
        return progressWebView;
    }

    public String getLoadingUrl() {

        return loadingUrl;
    }

    public NestedScrollWebView getNestedWebView() {
        return nestedWebView;
    }

    public String getPageTitle() {

        return pageTitle;
    }

    public ZYToolbar getToolbar() {

        return toolbar;
    }

    public CustomWebView getWebView() {

        return webView;
    }

    /**
     * Null until onCreateView has built the progress web view.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {

        if (progressWebView != null) {
            return progressWebView.getRefreshLayout();
        }
        return null;
    }

    /**
     * Error and page-finished events update pageFinished and perform the pending history clear
     * once, so the page from a refresh becomes the first history entry whether it loads or fails.
     * Title events update the toolbar only with a title bar and a non-empty title without the host
     * text. Page-start events recompute isPrivilegePage from the URL.
     */
    private OnWebViewEventListener webViewEventListener = new OnWebViewEventListener() {

        @Override
        public void onWebViewEvent(CustomWebView view, int type, Object obj) {
            switch (type) {
                case CustomWebView.EVENT_ERROR:
                    pageFinished = false;
                    if (pendingClearHistory) {
                        pendingClearHistory = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case CustomWebView.EVENT_PAGE_FINISHED:
                    pageFinished = true;
                    if (pendingClearHistory) {
                        pendingClearHistory = false;
                        try {
                            webView.clearHistory();
                        } catch (Throwable e) {
                        }
                    }
                    break;
                case CustomWebView.EVENT_TITLE:
                    pageTitle = (String) obj;
                    if (isShowTitle && !TextUtils.isEmpty(pageTitle) && !pageTitle.contains("vendor.example")) {
                        toolbar.setTitle(pageTitle);
                    }
                    return;

                case CustomWebView.EVENT_PAGE_STARTED:
                    try {
                        String url = (String) obj;
                        if (!TextUtils.isEmpty(url) && Util.isVipH5(url)) {
                            isPrivilegePage = true;
                        } else {
                            isPrivilegePage = false;
                        }
                        if (PluginRely.isDebuggable()) {
                            LOG.D("privilege", "当前页面加载的URL是否开通特权: " + isPrivilegePage + "\n url--> " + url);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Failures in the base onDestroy are swallowed so the teardown below still runs.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {

        }

        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "关闭H5页面：当前页面加载的是否购买特权页面：" + isPrivilegePage + "--是否触发了购买：" + isTriggerPay);
        }

        // 触发过支付且当前页面URL加载特权时，检查并拉取特权信息
        if (isTriggerPay && isPrivilegePage) {
            boolean privilegeAvailable = TtsGiftManager.getInstance().isPrivilegeAvailable(false); // 判断本地特权存不存在
            LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "购买特权页面，onDestroy时本地校验是否有特权：" + privilegeAvailable);
            if (!privilegeAvailable) {  // 不存在特权，拉取
                PluginRely.getIreaderHander().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "购买特权页面，onDestroy时本地校验没有特权，主动请求特权信息");
                        TtsGiftManager.getInstance().loadPrivilegeList();
                    }
                }, 500);
            }

            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "关闭购买页，此时是否有特权：" + privilegeAvailable);
            }

        }

        // Pairs with FloatStatistics.attachWebView in onCreateView, which runs only when a title
        // is shown.
        if (isShowTitle) {
            FloatStatistics.detachWebView(coverView.getWebView());
        }
        if (progressWebView != null) {
            progressWebView.cancelLoading();
        }
        if (coverView != null) {
            coverView.release();
        }

        // The web view is removed from its parent before destroy. On API 23 and lower the ad
        // source is released and destroy waits for the zoom-controls timeout plus 100 ms; newer
        // versions destroy at once. Any failure is printed and teardown continues.
        try {
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);

            if (Build.VERSION.SDK_INT <= 23) {
                webView.releaseAdSource();

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                webView.destroy();
                            }
                        } catch (Throwable e) {

                        }
                    }
                }, ViewConfiguration.getZoomControlsTimeout() + 100);
            } else {
                webView.destroy();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Stops the looper of the thread downloadHtmlPages started, which drops fetches still
        // queued.
        if (downloadThread != null)
            downloadThread.quit();

        // Pairs with the registration made for home pages in onCreateView.
        MineRely.removeGlobalAccountChangeCallback(this);

        reportStayTime();
    }

    /**
     * Pushes the fragment on the cover manager, then checks whether this page is blank enough to
     * close, so a blank redirect page does not stay under the new one.
     */
    public void startFragment2(BaseFragment frag) {

        getCoverFragmentManager().startFragment(frag);
        closeIfBlank();
    }

    public OnlineCoverView getCoverView() {

        return coverView;
    }

    private OnlineCoverView coverView;

    /**
     * Hands the upload URL and position to the handler as OnlineHelper.MSG_UPLOAD_REQUEST instead
     * of acting directly.
     */
    @Override
    public void onUploadRequest(String uploadUrl, int action) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", uploadUrl);
        bundle.putInt("position", action);
        msg.what = OnlineHelper.MSG_UPLOAD_REQUEST;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Every exception below is swallowed. First, an action containing the payment prefix becomes
     * message 614 for the success action or 615 for any other, sent with payStatus and payArg;
     * then handleOpFinishResult runs for all results; then the request code picks a branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if (!StringUtil.isNullOrEmpty(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
                    int what = action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS") ? 614 : 615;
                    APP.sendMessage(what, payStatus, payArg);
                } else if (!TextUtils.isEmpty(intent.getExtras().getString("pay_result"))) {
                    // 支付结果，统一让web去处理
                    String payResult = intent.getExtras().getString("pay_result");
                    payStatus = 2; // 只做默认处理，具体状态url里面处理
                    if (payResult.equalsIgnoreCase("success")) {
                    } else {
                    }
                }
            }
            handleOpFinishResult(resultCode, intent);
            switch (requestCode) {
                // A picked image goes to the crop screen under request 187 when cropping is
                // required, otherwise its resolved path is uploaded directly; any result other
                // than OK stops here.
                case OnlineHelper.REQUEST_PICK_ICON:
                    if (resultCode != Activity.RESULT_OK)
                        return;

                    if (UploadIconHelper.needCrop) {
                        Intent cropIntent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                        cropIntent.putExtra("Album", UploadIconHelper.getAlbumUri());
                        startActivityForResult(cropIntent, 187);
                    } else {
                        String url = UploadIconHelper.resolvePath(UploadIconHelper.getAlbumUri().toString());
                        UploadIconHelper.uploadIcon((ActivityBase) getActivity(), url, true);
                    }
                    return;
                // OK passes the crop screen's upload_state to the page; result 156 reopens the
                // image picker through FeatureSwitch.
                case 187:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            notifyUploadState(intent.getExtras().getString("upload_state"));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == 156) {
                        FeatureSwitch.runIfPermitted(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(UploadIconHelper.createPickIntent(), OnlineHelper.REQUEST_PICK_ICON);
                            }
                        });
                    }
                    return;
                // The data extra is placed unquoted into the getSpecificPrefer call, so it must
                // already be a JS literal: data {"a":1} runs getSpecificPrefer({"a":1}).
                case 12304:
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        String param = intent.getStringExtra("data");
                        if (webView != null) {
                            String url = "javascript:getSpecificPrefer(" + param + ")";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                    return;
                // A JSChangePhone launcher closes this page; a login started by gotoLogin opens
                // the shop entrance once logged in; any other successful login replays the JS
                // action from the data extra after 300 ms. A failed or cancelled login only clears
                // launchingLogin.
                case 28672:
                    Bundle b = null;
                    if (intent != null)
                        b = intent.getExtras();

                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.hasExtra("LauncherBy")) {
                            Serializable ser = intent.getSerializableExtra("LauncherBy");
                            if (ser != null && ser == LauncherByType.JSChangePhone) {
                                finishWithoutAnimation();
                                return;
                            }
                        }
                        if (launchingLogin) {
                            launchingLogin = false;
                            if (Account.getInstance().isLoggedIn() && getFragmentManager() != null) {
                                startFragment2(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE + Account.getInstance().getUserName()));
                            }
                            return;
                        }
                        String jsData = b == null ? "" : b.getString("data");
                        if (b != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleJsAction(jsData);
                                }
                            }, 300);
                        }
                    } else {
                        launchingLogin = false;
                    }
                    return;

                // On success the data extra is parsed as a URI, and its url parameter goes through
                // URL.appendURLParamNoSign; a blank url ends here. With ref=order inside
                // ActivityFee the result is set to -1 with from_login and the page closes;
                // elsewhere the current fee item pays for the URL, or the URL is routed through
                // shouldOverrideUrlLoading. Result 2 queues a fee download and result 0 closes a
                // blank page.
                case 8451:
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        try {
                            // Makes the next onResume tag a pending URL with &loginSuccess=1.
                            isSDKPayResultBack = true;
                            EntranceState.setState(false);
                            String data = intent.getStringExtra("data");
                            Uri uri = Uri.parse(data);
                            String url = uri.getQueryParameter("url");
                            if (!StringUtil.isBlank(url)) {
                                url = URL.appendURLParamNoSign(url);
                            } else {
                                return;
                            }
                            String ref = uri.getQueryParameter("ref");
                            if (!StringUtil.isBlank(ref) && TextUtils.equals(ref, "order")) {
                                if (getActivity() instanceof ActivityFee) {
                                    Intent toIntent = new Intent();
                                    toIntent.putExtra("from_login", true);
                                    getActivity().setResult(-1, toIntent);
                                    EntranceState.setState(true);
                                    closeIfBlank();
                                } else {
                                    FeeItem feeItem = FeeManager.getInstance().getCurrentFee();
                                    if (feeItem != null) {
                                        feeItem.payForUrl(url, feeItem.getFeeId(), feeItem.getType());
                                    } else {
                                        webView.shouldOverrideUrlLoading(webView, url);
                                    }
                                }
                            } else {
                                webView.shouldOverrideUrlLoading(webView, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == 2) {
                        FeeItem feeItem = FeeManager.getInstance().getCurrentFee();
                        DownloadManager.getInstance().addFeeDownload(feeItem.getFeeId());
                    } else if (resultCode == 0) {
                        closeIfBlank();
                    }
                    break;
                // Any result for this request reloads the current page.
                case 36864:
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
                // The emoji fee id, or -1 when absent, is passed to emojiOrderFinishToWeb on an OK
                // result.
                case 8454:
                    if (intent != null) {
                        // 支付结果，统一让web去处理
                        if (resultCode == Activity.RESULT_OK) {
                            int id = intent.getIntExtra("INTENT_KEY_EMOT_FEE_ID", -1);
                            String url = "javascript:emojiOrderFinishToWeb(" + id + ")";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                    break;
                // Calls the named JS function with no arguments when the callback extra is
                // non-blank.
                case 8457:
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        String callback = intent.getExtras().getString("callback");
                        if (webView != null && !StringUtil.isBlank(callback)) {
                            String url = "javascript:" + callback + "()";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Set by the 8451 result and cleared in the next onResume after any pending URL has been
     * tagged.
     */
    private boolean isSDKPayResultBack;

    @Override
    public boolean onBeforeAccountChange(String oldCookie, String newCookie) {
        return false;
    }

    /**
     * Only marks the change; onResume later swaps in the resolved pending URL from
     * PendingUrlStore.
     */
    @Override
    public boolean onAfterAccountChange(String oldCookie, String newCookie) {
        accountChanged = true;
        return false;
    }

    /**
     * Read here, before onCreateView, so the choice to defer loading to onResume is known when the
     * views are built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            loadDataOnVisible = args.getBoolean(LOAD_DATA_ON_VISIBLE_KEY, false);
        }
    }

    /**
     * A non-blank backFun stored in SPHelper runs as JavaScript on every back press before
     * anything else. The return parses as helper || (canGoBack && handleBack): the helper gets the
     * key first, and ProgressWebView.handleBack runs only when the page can go back.
     */
    @Override
    public boolean onBackPress() {

        String backFun = SPHelper.getInstance().getString("backFun", "");
        if (!StringUtil.isBlank(backFun)) {
            String url = "javascript:" + backFun;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }

        return ((OnlineHelper) mHelper).onBackPress() || webView.isCanGoBack() && progressWebView.handleBack();
    }

    public void closeIfBlank() {

        if (webView == null)
            return;

        String pageTitle = webView.getTitle();
        boolean isClose = false;
        if (StringUtil.isBlank(pageTitle) || TextUtils.equals("about:blank", pageTitle)) {
            isClose = true;
        } else if ((webView.getOriginalUrl().indexOf("//") > 0) && pageTitle.equals(webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2))) {
            isClose = true;
        }
        if (isClose) {
            EntranceState.setState(false);
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!onBackPress()) {
                        finishWithoutAnimation();
                    }
                }
            }, 300);
        }
    }

    /**
     * Both timestamps feed reportStayTime when the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = DATE.getFixedTimeStamp();
        createElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * The helper receives this fragment both as the JavaScript action callback and as the account
     * callback; the rest of this class casts mHelper to OnlineHelper.
     */
    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper(getActivity(), webView, this, this);
    }

    /**
     * Order matters: arguments and saved state are read first, the cover view and its web views
     * are built and wired, the title bar and immersive padding are set, and only then is the start
     * URL loaded, once webView, the URL interceptor and the event listener are in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        String rightStr = null;
        boolean isEnablePull = true;
        boolean hideTitle = false;
        boolean showContentInStatusBar = false;
        Bundle args = getArguments();
        if (args != null) {
            isLocalChapterTail = args.getBoolean(LOCAL_CHAPTER_TAIL_KEY, false);
            isShowTitle = args.getBoolean(IS_SHOW_TITLE_KEY, true);
            isShowLeftBtn = args.getBoolean(IS_SHOW_LEFT_BTN_KEY, true);
            needHandleNviAgainMsg = args.getBoolean(NEED_HANDLE_NVI_AGAIN_MSG_KEY, false);
            needHandleImmersive = args.getBoolean(NEED_HANDLE_IMMERSIVE_KEY, true);
            isInMainTab = args.getBoolean(IS_IN_MAIN_TAB_KEY, false);
            eventPage = args.getString("event_parameter_page", "none");
            isTransparentContainer = args.getBoolean(IS_TRANSPARENT_CONTAINER_KEY, false);
            isShowPullToRefresh = args.getBoolean(IS_SHOW_PULL_TO_REFRESH_KEY, true);
            isEnablePull = args.getBoolean(IS_ENABLE_PULL_KEY, true);
            shouldLoadOnStart = args.getBoolean(IS_LOAD_KEY, true);
            currentUrl = args.getString(URL_KEY);
            isHomePage = args.getBoolean(IS_HOME_PAGE_KEY, false); // h5首页


            if (!TextUtils.isEmpty(currentUrl)) {
                //判断是否拼接换量相关参数
                if (currentUrl.contains("/zycl/gold/index?")) {
                    currentUrl += "&" + MainTabConfig.getWelfareParams();
                    appendWelfareParams(args);
                } else if (currentUrl.contains("/zycl/gold/index")) {
                    currentUrl += "?" + MainTabConfig.getWelfareParams();
                    appendWelfareParams(args);
                }

                // Only the &-prefixed form is recognised: "p?a=1&isShowTitle=0" becomes "p?a=1"
                // and hides the title, while "p?isShowTitle=0" is left as it is.
                if (currentUrl.contains("&isShowTitle=0")) {
                    hideTitle = true;
                    currentUrl = currentUrl.replace("&isShowTitle=0", "");
                }
                showContentInStatusBar = currentUrl.contains("&showContentInStatusBar=1");
                if (currentUrl.contains("&isClose=1")) {
                    isClosed = true;
                }
                if (!isClosed) {
                    isClosed = args.getBoolean("isClose", false);
                }
            }
            rightStr = args.getString(RIGHT_STR_KEY);
            postData = args.getString(POST_DATA_KEY);
            argumentsParsed = true;
        }

        // A saved flag overrides the argument, and onSaveInstanceState always writes true.
        if (savedInstanceState != null) {
            shouldLoadOnStart = savedInstanceState.getBoolean(IS_LOAD_KEY, shouldLoadOnStart);
        }

        LOG.E(TAG, "[WebView_Js]-onCreateView: init OnlineCoverView");

        // The JavaScript interface state is chosen from the start URL here; shouldOverrideUrl
        // switches it again per URL.
        boolean enableJS = CustomWebView.needEnableJavascriptInterface(currentUrl);

        coverView = new OnlineCoverView(getActivity(), isShowTitle, isClosed, enableJS, isTransparentContainer, isInMainTab);
        coverView.setFragment(this);
        coverView.setCoverEventListener(new CoverEventListener());
        coverView.getProgressWebView().getWebView().resetEmptySkip();
        coverView.setStatus(-1);
        coverView.setEnablePull(isShowPullToRefresh);
        // Takes the cover view's own answer, so the transparent background listener below follows
        // what the view actually built.
        isTransparentContainer = coverView.isTransparent();
        nestedWebView = coverView.getNestedWebView();
        progressWebView = coverView.getProgressWebView();
        progressWebView.setWebViewEventListener(webViewEventListener);
        progressWebView.setUrlInterceptor(this);
        progressWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh stops the current load and reloads the original URL, POSTing
                // postData when it is set; a URL containing data:text/html,chromewebdata is
                // reloaded instead. A page without an original URL is not reloaded, but the pull
                // event is still logged.
                progressWebView.refreshEnabled = true;
                BEvent.event("pulldown_refresh");
                String url = webView.getOriginalUrl();

                if (!TextUtils.isEmpty(url)) {
                    webView.stopLoading();
                    // 加载data:text/html,chromewebdata，强制重新加载
                    if (url.contains("data:text/html,chromewebdata")) {
                        webView.reload();
                    } else {
                        if (!TextUtils.isEmpty(postData)) {//postData不为空使用postUrl加载
                            webView.postUrl(url, postData.getBytes());
                            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData.getBytes());
                        } else {
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }

                        // Removes queued page fetches and posts MSG_DOWNLOAD_DONE at
                        // Long.MAX_VALUE so it stays queued; IntroHttpListener sees it through
                        // hasMessages and drops every later result.
                        if (downloadHandler != null) {
                            // 下拉刷新时通知下载线程，不再回调下载进度
                            if (downloadHandler.hasMessages(MSG_DOWNLOAD_URL)) {
                                downloadHandler.removeMessages(MSG_DOWNLOAD_URL);
                            }
                            downloadHandler.sendEmptyMessageAtTime(MSG_DOWNLOAD_DONE, Long.MAX_VALUE);
                        }
                    }
                }
                EventMapData mapData = new EventMapData();
                mapData.biz_type = "";
                mapData.page_type = "freq";
                mapData.page_name = WebFragment.this.getPageTitle();
                mapData.page_key = WebFragment.this.getKeyParam();
                mapData.cli_res_type = "pull";
                Util.clickEvent(mapData);
            }
        });

        if (!isEnablePull)
            progressWebView.disableRefresh();

        // With a transparent container the background turns transparent once the page loads and
        // switches to the error color on failure.
        if (isTransparentContainer) {
            progressWebView.setPageStateListener(new ProgressWebView.OnPageStateListener() {

                @Override
                public void onPageLoaded() {
                    progressWebView.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onPageError() {
                    progressWebView.setBackgroundColor(Integer.MIN_VALUE);
                }
            });
        }

        // webView is assigned only here; the earlier steps in this method reached the web view
        // through coverView.
        webView = progressWebView.getWebView();
        webView.setmIsNeedShowProgress(false);

        webView.setFragment(this);
        // With a title bar, the cover is hidden when arguments were read. Right-hand text adds the
        // one menu item, whose clicks follow the same rules as buildFeedbackMenu and return false;
        // without that text the web view is attached to FloatStatistics.
        if (isShowTitle) {
            toolbar = coverView.getToolbar();
            toolbar.setTitleFakeBold(true);// 加粗
            toolbar.setVisibility(showContentInStatusBar || !isShowTitle ? View.GONE : View.VISIBLE);
            toolbar.setStatusBarPadding(getIsImmersive());

            postCoverTask();
            coverView.setCoverVisibility(argumentsParsed ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(rightStr)) {
                final String title = rightStr;
                toolbar.inflateMenu(R.menu.menu_webfragment);
                toolbar.getMenu().findItem(R.id.menu_webfragment_top_id).setTitle(!TextUtils.isEmpty(rightStr) ? rightStr : getString(R.string.top_bookshelf));

                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (((OnlineHelper) mHelper).mIsPause) {
                            SensorsDataAutoTrackHelper.trackMenuItem(menuItem);
                            return true;
                        }
                        if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                            BEvent.event("myFeedback");
                            startFragment2(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                        } else if (getActivity() instanceof ActivityOnline) {
                            getActivity().setResult(4098);
                            getActivity().finish();
                        }
                        SensorsDataAutoTrackHelper.trackMenuItem(menuItem);
                        return false;
                    }
                });
            } else {
                FloatStatistics.attachWebView(coverView.getWebView());
            }

        } else if (getIsImmersive() && needHandleImmersive) {
            coverView.setPadding(coverView.getPaddingLeft(), coverView.getPaddingTop() + Util.getStatusBarHeight(), coverView.getPaddingRight(), coverView.getPaddingBottom());
        }
        // hideTitle can fetch the toolbar even when isShowTitle is false, and sets the status bar
        // padding flag without applying it.
        if (hideTitle) {
            toolbar = coverView.getToolbar();
            if (toolbar != null) {
                toolbar.setStatusBarPadding(getIsImmersive());
                toolbar.applyStatusBarPadding(false);
            }
        }
        // Loads now unless told not to or deferred to onResume; a POST is used when postData is
        // set.
        if (shouldLoadOnStart && !loadDataOnVisible) {
            if (!TextUtils.isEmpty(postData)) {
                postUrlWithData(currentUrl, postData);
            } else {
                loadUrlIfNotEmpty(currentUrl);
            }
        }

        // Hands the parsed start URL and the web view to WebPayHelper so a return from external
        // payment can be processed.
        if (!TextUtils.isEmpty(currentUrl))
            WebPayHelper.onAlipayReturn(Uri.parse(currentUrl), webView);

        addThemeView(coverView.getProgressWebView());

        if (toolbar != null) {
            addThemeView(toolbar);
            toolbar.onThemeChanged(true);
        }

        // Without a left button the title gets a 20 dp start margin in place of the navigation
        // icon.
        if (!isShowLeftBtn && toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setTitleMargin(Util.dipToPixel(APP.getAppContext(), 20), 0, 0, 0);
        }
        // Only home pages listen for account changes; onDestroy removes the callback.
        if (isHomePage) {
            MineRely.addGlobalAccountChangeCallback(this);
        }
        //设置下拉回弹位置
        if (toolbar == null || toolbar.getVisibility() == View.GONE) {
            if (getIsImmersive() && !needHandleImmersive/*保证h5页面显示在状态栏才走这里*/) {
                coverView.getProgressWebView().setProgressViewOffset(true, PluginRely.getStatusBarHeight(), PluginRely.getStatusBarHeight() + Util.dipToPixel(getContext(), 20));
            }
        }

        return coverView;
    }

    /**
     * Hides the cover and, when the toolbar has a menu with no visible items, adds a feedback item
     * that opens the feedback page unless the helper is paused.
     */
    @Override
    public void onContentReady() {

        coverView.setCoverVisibility(View.GONE);
        coverView.resetLayout();
        final ZYToolbar temp = coverView.getToolbar();
        if (temp.getMenu() != null && !temp.getMenu().hasVisibleItems()) {
            temp.inflateMenu(R.menu.menu_webfragment);
            temp.getMenu().findItem(R.id.menu_webfragment_top_id).setTitle(APP.getString(R.string.feedback_response));
            temp.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (((OnlineHelper) mHelper).mIsPause) {
                        SensorsDataAutoTrackHelper.trackMenuItem(menuItem);
                        return true;
                    }
                    BEvent.event("myFeedback");
                    startFragment2(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    SensorsDataAutoTrackHelper.trackMenuItem(menuItem);
                    return true;
                }
            });
            temp.onThemeChanged(true);
        }


    }

    /**
     * Events from other web views are ignored. Bit 1 of flags sets the download status and bit 2
     * the cover visibility, both from value and 20 ms later on the cover; flags 3 with value 8
     * passes 8 to both.
     */
    @Override
    public void onDownloadStateChanged(AbsDownloadWebView view, final int flags, final int value) {
        if (view != webView) {
            return;
        }
        // flags 的第 1 位更新下载状态，第 2 位更新覆盖层可见性
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((flags & 1) != 0) {
                    coverView.setDownloadStatus(value);
                }
                if ((flags & 2) != 0) {
                    coverView.setCoverVisibility(value);
                }
            }
        }, 20);
    }

    private Handler downloadHandler;

    /**
     * 定制化需求，需要下载数据到本地的H5页面下载数据
     *
     * @param urls
     */
    public void downloadHtmlPages(final String urls) {

        if (TextUtils.isEmpty(urls))
            return;

        String[] allUrls = urls.split(",");
        downloadThread = new HandlerThread("downloadHtml", Process.THREAD_PRIORITY_BACKGROUND);
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

                Bundle data = msg.getData();
                HttpChannel channel = new HttpChannel();
                String isEnd = data.getString("isEnd");
                String url = data.getString("url");
                channel.setListener(new IntroHttpListener(WebFragment.this, isEnd));
                channel.load(url);
            }
        };

        Message message;
        for (int i = 0; i < allUrls.length; i++) {
            message = Message.obtain();
            message.what = MSG_DOWNLOAD_URL;
            Bundle bundle = new Bundle();
            bundle.putString("url", allUrls[i]);
            bundle.putString("isEnd", i == (allUrls.length - 1) ? "1" : "0");
            message.setData(bundle);
            downloadHandler.sendMessage(message);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c >= 0x80 && c != 0x2028 && c != 0x2029)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Holds the fragment weakly so a queued fetch does not keep it reachable, and posts web-view
     * calls to the main looper because the HTTP callback may arrive on the download thread.
     */
    private static class IntroHttpListener implements HttpTaskListener {

        private String introKey;

        private WeakReference<WebFragment> fragmentRef;

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        public IntroHttpListener(WebFragment fragment, String key) {

            this.fragmentRef = new WeakReference<WebFragment>(fragment);
            this.introKey = key;
        }

        @Override
        public void onHttpEvent(HttpEvent event, int eventType, final Object onlineText) {

            // Results are dropped once the fragment is gone, has no download handler, or a refresh
            // has queued MSG_DOWNLOAD_DONE.
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().downloadHandler == null || fragmentRef.get().downloadHandler.hasMessages(MSG_DOWNLOAD_DONE)) {
                return;
            }
            switch (eventType) {
                // Event 0 calls setIntroCurrent with empty text and '0'; event 5 passes the
                // escaped response text with '1'; both carry the isEnd key from the message.
                case 0:

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().webView != null) {
                                CustomWebView webView = fragmentRef.get().webView;
                                String url = "javascript:setIntroCurrent('','0','" + introKey + "')";
                                webView.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                            }
                        }
                    });
                    break;
                case 5:

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().webView != null) {
                                CustomWebView webView = fragmentRef.get().webView;
                                String url = "javascript:setIntroCurrent('" + escapeJsString(String.valueOf(onlineText)) + "','1','" + introKey + "')";
                                webView.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order: the page fields are set before the base resume, web view timers and lifecycle resume,
     * a deferred first load runs once, any pending URL for the current page loads, the page's
     * onResume hook runs when registered, a one-shot navigation URL is consumed, and pay mode,
     * download and pay helpers are refreshed.
     */
    @Override
    public void onResume() {

        mPageType = "H5页面";
        mPage = eventPage;
        super.onResume();
        if (coverView != null)
            coverView.notifyResume();
        isResumed = true;
        if (webView != null) {

            // Only on the page whose event page is "福利", the JavaScript interface is reset when
            // CountHelper asks for it, and its record is then reset.
            if ("福利".equalsIgnoreCase(eventPage)) {
                if (CountHelper.Companion.checkAddJs()) {
                    webView.reseteJavascriptInterfaceEnable();
                    CountHelper.Companion.resetRecord();
                }
            }
            webView.resumeTimers();
            webView.onResume();
        }

        // Deferred loading: a home page whose account changed first swaps currentUrl for the
        // resolved pending URL and clears the old entry, then loads it once.
        if (loadDataOnVisible) {
            reloadIfAttached();
            if (!urlLoadStarted) {
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    String oldUrl = currentUrl;
                    currentUrl = PendingUrlStore.resolvePendingUrl(oldUrl);
                    PendingUrlStore.clearPendingUrl(oldUrl);
                }
                loadUrlIfNotEmpty(currentUrl);
                urlLoadStarted = true;
            }
        }

        // An error page loaded as data:text/html is registered under the web view's real http URL
        // instead, so its pending URL can still be found.
        if (webView != null) {
            String registerUrl = webView.getOriginalUrl();
            if (registerUrl != null && registerUrl.startsWith("data:text/html")) {
                String realUrl = webView.getUrl();
                if (!TextUtils.isEmpty(realUrl) && realUrl.startsWith("http")) {
                    registerUrl = realUrl;
                }
            }
            if (!TextUtils.isEmpty(registerUrl) && !TextUtils.equals("about:blank", webView.getTitle())) {
                String pendingUrl = null;
                if (PendingUrlStore.hasPendingUrl(registerUrl)) {
                    pendingUrl = PendingUrlStore.getPendingUrl(registerUrl);
                    PendingUrlStore.clearPendingUrl(registerUrl);
                }
                if (isHomePage && accountChanged) {
                    accountChanged = false;
                    pendingUrl = PendingUrlStore.resolvePendingUrl(registerUrl);
                    PendingUrlStore.clearPendingUrl(registerUrl);
                }
                // After an SDK pay result, pending "p?a=1" loads as "p?a=1&loginSuccess=1"; a URL
                // that already has the marker is loaded as it is.
                if (isSDKPayResultBack && !TextUtils.isEmpty(pendingUrl) && !pendingUrl.contains("&loginSuccess=1")) {
                    pendingUrl += "&loginSuccess=1";
                }
                if (!TextUtils.isEmpty(pendingUrl)) {
                    webView.enableChlearHistory();
                    LOG.D("xyz_web", "onResume homePage loadUrlNoFroce:--" + pendingUrl);
                    webView.loadUrlNoFroce(pendingUrl);
                }
                if (isSDKPayResultBack) {
                    isSDKPayResultBack = false;
                    if (!TextUtils.isEmpty(pendingUrl)) {
                        pendingUrl.replace("&loginSuccess=1", "");
                    }
                }
            }
            // Pages that registered for resume get their onResume JS function called each time the
            // fragment resumes.
            if (webView.isRegistOnResume()) {
                String url = "javascript:onResume()";
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            }
        }
        // The static navigation URL is consumed by the first resuming fragment that is not a local
        // chapter tail and is cleared so it loads only once.
        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && !isLocalChapterTail) {

            loadUrlIfNotEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }

        // Pay modes 9, 10 and 11 survive a resume; every other mode is reset.
        int payMode = FeeManager.getInstance().getPayMode();
        if (payMode != 11 && payMode != 9 && payMode != 10) {
            FeeManager.getInstance().resetPayMode();
        }
        DownloadReceiver.getInstance().register(webView);
        WebPayHelper.flushPendingSign(webView);

    }

    @Override
    public void onPause() {
        super.onPause();

        // webView.onPause pauses the page; its timers are resumed again in onResume.
        isResumed = false;
        if (webView != null) {
            webView.onPause();
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode reloads the page; entering it does not.
        if (!isInMultiWindowMode) {
            webView.reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so a restored fragment loads its URL on creation.
        outState.putBoolean(IS_LOAD_KEY, true);
    }


    /**
     * 如果在当前webview中处理返回键，需要在h5中写接口方法
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the page asked to intercept back, the named JS method is called with no arguments
        // and the key is consumed; an exception falls through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getWebView().getJavascriptAction().isH5InterceptBack) {
            try {
                webView.evaluateJavascript(getWebView().getJavascriptAction().mBackMethodName + "()", null);
                return true;
            } catch (Exception e) {
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
