/*
 * Runs the app's bottom-tab home screen: it builds one TabTipView per configured tab into a
 * NightAnimateMainTabFrameLayout, and creates and drives one BaseFragment per tab by hand rather
 * than through a FragmentManager. Tab fragments live in tabSlots, indexed by tab position, and the
 * static MainTabConfig.currentTabType names the live slot. Lifecycle calls, back presses, menu,
 * results and Handler messages are forwarded to that slot, or to every slot. switchTab is the
 * central path: it pauses and saves the old tab, creates or reuses the next one, adds its view to
 * the container, moves the selection and saves the index. Around it sit tab-bar decorations driven
 * by broadcasts, Handler messages and resumes: a welfare box countdown, a reading-gold tip, a
 * community message bubble and red dots, plus analytics events.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.dialog.GlobalDialogManager;
import com.vellelor.cata.zyts.recommend.GuideStrategy;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;
import com.vellelor.cata.zyts.redpoint.RedPointChecker;
import com.vellelor.cata.zyts.task.ReadTaskTracker;
import com.vellelor.iReader.ui.activity.SelectGuideHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchState;
import com.torbedor.iReader.app.ShelfConfig;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.TipManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskDialog;
import com.torbedor.iReader.read.task.dialog.ThirtyTaskRewardDialog;
import com.torbedor.iReader.read.ui.manager.BookCacheCleaner;
import com.torbedor.iReader.read.ui.manager.JumpPageDataManager;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.UMVerifyLoginHelper;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.GoldFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ViewWrapper;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.ui.view.ShelfGoldTipLayout;
import com.torbedor.iReader.ui.view.widget.TabTipView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainTabFragment extends BaseFragment<MainTabPresenter> {
    /**
     * Bundle key under which onSaveInstanceState stores currentTabType; resolveInitPosition reads
     * it back with -1 as the default when restoring.
     */
    public static final String tabFocusKey = "tabFocus";
    /**
     * SPHelperTemp boolean that updateDiscoveryRedDot sets once the category tab has been current;
     * while it is true the discovery tab's dot is hidden.
     */
    public static final String discoveryGuideRedPointKey = "discovery_guide_red_point";
    /**
     * Set true at the end of every onResume and false in onPause; it also gates
     * updateBookStoreTabIcons and both broadcast branches in handlerReceive.
     */
    private boolean resumed;                    // fragment是否在resume中，初始为false，这样第一次调用resume时执行resume逻辑，从回退栈回来时也继续执行resume方法。
    private boolean goldTipShowing;
    /**
     * When the container passed to onCreateView is not a NightAnimateMainTabFrameLayout, one is
     * built the first time and then reused by later onCreateView calls.
     */
    private NightAnimateMainTabFrameLayout tabContainer;       // onCreateView中传入的容器布局

    /**
     * Created lazily by showGuide9 the first time the guide is due.
     */
    private GuideHelper guideHelper;

    /**
     * One slot per tab position, sized by MainTabConfig.tabCount. A slot stays null until
     * switchTab or preloadFragments builds that tab, and replaceFragment can null it again for a
     * tab that is not current.
     */
    private TabSlot[] tabSlots = new TabSlot[MainTabConfig.tabCount];
    /**
     * Registered on the main looper in onViewCreated and removed in onDestroy. It runs each time
     * the message queue drains.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {

        public boolean queueIdle() {
            // When the container has a layout pending, this walks up past every ancestor that also
            // has one pending and calls requestLayout on the first one that does not. If all of
            // them are pending, p ends null and nothing is requested.
            if (tabContainer != null && tabContainer.isLayoutRequested()) {
                ViewParent p = tabContainer.getParent();
                while (p != null && p.isLayoutRequested()) {
                    p = p.getParent();
                }
                if (p != null) {
                    p.requestLayout();
                }
            }

            // Each idle pass also starts an async size count of the book cache.
            BookCacheCleaner.getInstance().computeSizeAsync();

            // Returning true keeps the handler registered, so it unregisters itself once the
            // container is gone or no longer has a parent.
            return tabContainer != null && tabContainer.getParent() != null;
        }
    };
    /**
     * Shared by every tab button. Each button's tag is its position from buildTabs, which is also
     * its tabSlots index.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Rapid repeat taps are ignored, but the analytics view-click call at the end still
            // runs for them.
            if (!Util.inQuickClick()) {
                int id = (int) v.getTag();
                if (id != MainTabConfig.currentTabType) {
                    // The ad SDK is initialised here on the first tab switch when
                    // LaunchState.sdkInitNeeded says it is still pending.
                    if (LaunchState.sdkInitNeeded) {
                        APP.initDJAdSDK(IreaderApplication.getInstance(), getClass().getName());
                    }
                    // The shelf notices run on every accepted tap: notifyShelfShown acts only when
                    // the new current tab is 0, and the later notifyShelfHidden only when it is
                    // not, so exactly one of them can reach the shelf fragment.
                    selectTab(id);
                    // 书架展示后发出通知
                    notifyShelfShown();
                    //埋频埋点
                    trackTabClick(id);
                    trackTabSwitch(id);
                } else {
                    // Tapping the tab that is already current sends 910030 through getHandler,
                    // which belongs to that tab's fragment.
                    getHandler().sendEmptyMessage(910030);
                }
                //隐藏福利tab红点
                updateWelfareTab();
                //消息中心我的红点
                updateMineRedDot();
                // Tapping tab 0 before the select step has been shown starts it. This check runs
                // after the switch, so it also covers re-taps of tab 0.
                if (!PluginRely.hasShowedSelect() && id == 0) {
                    showSelectGuideOrMessage("点击了书架按钮的");
                }
                // 书架离开展示，发出通知
                notifyShelfHidden();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Set by updateBookStoreTabIcons. onResume uses it to send 11002, which restores the normal
     * icons when the store tab is no longer current.
     */
    private boolean bookStoreTipShown;

    //----------------社区tab气泡----------------
    private LinearLayout communityTipLayout;
    private boolean communityTipAllowed;  //社区消息数据已准备好
    private boolean communityTipDeferred; //有社区消息数据，先不显示。
    /**
     * Set while a community bubble show is posted or on screen, so showCommunityTip does not post
     * a second one.
     */
    private boolean communityTipScheduled;

    //---------------- 福利tab倒计时 ----------------
    public TabTipView welfareTab;
    /**
     * End of the box countdown in the same millisecond clock as
     * PluginRely.getServerTimeOrPhoneTime; 0 means no countdown is running.
     */
    private long welfareBoxEndTime;
    /**
     * Set in onCreateView. onReturnToTab treats resumes within 1000 ms of it as the first show
     * rather than a return from another screen.
     */
    public long tabCreatedTime;

    //---------------- 阅读时长活动 ----------------
    private GoldFetcher goldFetcher;
    /**
     * Added to the window's root view rather than the tab container, on the first show; after
     * that, only its visibility changes.
     */
    private ShelfGoldTipLayout shelfGoldTip;

    //气泡消失时间
    private final int tipDelayMs = 3000;

    /**
     * Pairs a tab fragment with the state it saved when it was last paused. pauseCurrentTab clears
     * and refills the same bundle on each pause, and onSaveInstanceState copies the non-empty
     * ones.
     */
    static class TabSlot {
        BaseFragment fragment;
        Bundle savedState;
    }

    /**
     * The presenter gets this view; mPresenter.isViewAttached later gates both broadcast branches.
     */
    public MainTabFragment() {
        setPresenter(new MainTabPresenter(this));
    }

    @Override
    protected void setPageInfo() {

    }

    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    public boolean showUpdateOnlyForce() {
        return false;
    }

    /**
     * 获取当前Fragment所属的Handler
     *
     * @return
     */
    @Override
    public Handler getHandler() {
        // Handlers are taken from the current tab, so messages sent through getHandler, including
        // those from this class, reach the live tab. Before any tab is current, getCurrentSlot is
        // null and this fragment's own handler is used.
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            return slot.fragment.getHandler();
        }

        return super.getHandler();
    }

    /**
     * 是否包含WebView
     *
     * @return
     */
    @Override
    public boolean hasWebView() {
        // Reports a WebView only while the store tab is current, so the answer changes with every
        // switch.
        return MainTabConfig.currentTabType == MainTabConfig.STORE_TAB;
    }

    /**
     * 将Fragment内容替换为另外一个Fragment
     *
     * @param fragment    待替换的Fragment
     * @param newFragment 替换后的Fragment
     */
    @Override
    public void replaceFragment(BaseFragment fragment, BaseFragment newFragment) {
        // When the fragment being replaced is not the live tab, it is only dropped from its slot:
        // no lifecycle call and no view removal. The next selection of that tab then builds a
        // fresh one in createTabFragment.
        if (getCurrentSlot() == null || getCurrentSlot().fragment != fragment) {
            // 不是当前的Fragment，直接从数组中移除
            for (int i = 0; i < tabSlots.length; i++) {
                if (tabSlots[i] != null && tabSlots[i].fragment == fragment) {
                    tabSlots[i] = null;
                }
            }

            return;
        }

        // The slot keeps its savedState; only its fragment reference changes.
        getCurrentSlot().fragment = newFragment;

        // The same hand wiring as createTabFragment: cover manager, parent, a TabHost as host for
        // the fragment and its child manager, a view model, and the added flag.
        newFragment.setCoverFragmentManager(getCoverFragmentManager());
        Util.setField(newFragment, "mParentFragment", this);

        Handler handler = getHandler();
        // No handler is available when the live slot's fragment returns none, so the application
        // main handler is used instead.
        if (handler == null) {
            handler = IreaderApplication.getInstance().getMainHandler();
        }

        TabHost host = new TabHost(this.getActivity(), handler);
        Util.setField(newFragment, "mHost", host);
        Util.setField(newFragment.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(newFragment.getChildFragmentManager());
        Util.setFragmentAdded(newFragment);

        // The replacement is created with null state, so it starts fresh even if the old fragment
        // had saved state.
        newFragment.onAttach(getActivity());
        newFragment.onCreate(null);

        View view = newFragment.onCreateView(newFragment.getLayoutInflater(), tabContainer, null);
        // A view with no parent is wrapped by ViewWrapper. A view that already has a parent is
        // left where it is and only made visible below.
        if (view.getParent() == null) {
            view = ViewWrapper.wrap(view);
        }

        Util.setField(newFragment, "mView", view);
        newFragment.onViewCreated(view, null);
        newFragment.onActivityCreated(null);
        newFragment.setParentCallbak(this);

        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            // The old fragment's view is removed and the new one goes in at index 0, under
            // anything added to the container later.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // remove the old view and add the new one at the bottom
            tabContainer.removeView(fragment.getView());
            tabContainer.addView(view, 0);
        }
    }

    @Override
    protected void onFragmentResult(int type, int resultCode, Intent data) {
        // onFragmentResult is protected on BaseFragment, so it is looked up through Util.getMethod
        // and invoked on the live tab first. Reflection errors are printed and swallowed, and this
        // fragment's own handling still runs afterwards.
        Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", int.class, int.class, Intent.class);
        try {
            method.invoke(getCurrentSlot().fragment, type, resultCode, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        super.onFragmentResult(type, resultCode, data);
    }

    /**
     * 显示菜单
     *
     * @return
     */
    @Override
    public boolean onMenuOpened() {
        // The live tab answers the menu request when it exists; otherwise BaseFragment's behaviour
        // applies.
        if (getCurrentSlot().fragment != null)
            return getCurrentSlot().fragment.onMenuOpened();

        return super.onMenuOpened();
    }

    @Override
    public boolean onBackPress() {
        // The live tab gets the first chance to consume back. When it returns false, or there is
        // no slot, BaseFragment's handling decides.
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            if (slot.fragment != null && slot.fragment.onBackPress()) {
                return true;
            }
        }

        return super.onBackPress();
    }

    /**
     * 获取指定Tab的Fragment，不存在时创建并手动执行其生命周期。
     */
    private BaseFragment createTabFragment(int nextTab, Bundle savedInstanceState, Bundle args) {
        TabSlot nextSlot;
        BaseFragment fragment;
        // Reuse path: the existing fragment only gets the new args merged in, plus the welfare
        // refresh broadcast. It gets no lifecycle calls here; switchTab starts and resumes it.
        if (nextTab != -1 && tabSlots[nextTab] != null) {
            nextSlot = tabSlots[nextTab];
            fragment = nextSlot.fragment;

            mergeFragmentArguments(args, fragment);
            sendWelfareRefresh(nextTab, args);

            return fragment;
        } else {
            nextSlot = new TabSlot();
            // New path: MainTabConfig builds a fresh fragment for the index, then the code below
            // does the wiring a FragmentManager would normally do, so the fragment has a parent,
            // host and child manager.
            fragment = MainTabConfig.createTabFragment(nextTab);
            fragment.setCoverFragmentManager(getCoverFragmentManager());

            Util.setField(fragment, "mParentFragment", MainTabFragment.this);
            TabHost host = new TabHost(MainTabFragment.this.getActivity(), getHandler());
            Util.setField(fragment, "mHost", host);
            Util.setField(fragment.getChildFragmentManager(), "mHost", host);
            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
            Util.setFragmentAdded(fragment);

            if (args != null && fragment instanceof WebFragment && args.containsKey("url")) {
                String url = args.getString("url");
                if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    args.remove("url");
                }
            }

            mergeFragmentArguments(args, fragment);
            // The lifecycle is replayed by hand in framework order (attach, create, create view,
            // view created, activity created). switchTab adds onStart and onResume only while this
            // fragment is showing.
            fragment.onAttach(MainTabFragment.this.getActivity());
            fragment.onCreate(savedInstanceState);
            LOG.time("Maintab onCreateView");
            View view = fragment.onCreateView(fragment.getLayoutInflater(), tabContainer, savedInstanceState);
            // Views without a parent are wrapped by ViewWrapper before being stored as the
            // fragment's mView.
            if (view.getParent() == null) {
                view = ViewWrapper.wrap(view);
            }
            Util.setField(fragment, "mView", view);

            fragment.onViewCreated(view, savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
            fragment.setParentCallbak(MainTabFragment.this);

            // The slot is stored only after every lifecycle call has returned, so an exception
            // above leaves the index empty.
            nextSlot.fragment = fragment;
            tabSlots[nextTab] = nextSlot;

            return fragment;
        }
    }

    /**
     * 如果更换的是福利tab，则发一条广播，要求刷新拼接好的token
     */
    private void sendWelfareRefresh(int nextTab, Bundle args) {
        // Only tab index 2 with a non-empty param_welfare_page_token arg triggers the broadcast.
        // Because this is called only on the reuse path, a freshly built tab gets the token
        // through its arguments instead.
        if (nextTab == 2) {
            LOG.I("换量", "要跳转的是福利页>>>>>");
            String token = "";
            if (args != null) {
                if (!TextUtils.isEmpty(args.getString("param_welfare_page_token", ""))) {
                    token = args.getString("param_welfare_page_token", "");
                }
            }

            if (!TextUtils.isEmpty(token)) {
                LOG.I("换量", "当前换量的拼接完token 为 ： >>>>>  " + token + " 发送广播，刷新福利页");
                Intent intent = new Intent();
                intent.setAction("dj.action.welfare.refresh");
                intent.putExtra("param_welfare_page_token", token);
                // Sent through LocalBroadcastManager, so only receivers in this process get it.
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    //将参数赋值给MainTabFragment对应的子Fragment
    private void mergeFragmentArguments(Bundle bundle, BaseFragment fragment) {
        // A null bundle leaves the arguments untouched. Existing arguments receive putAll, so keys
        // in the new bundle replace old ones with the same name. With no existing arguments, the
        // passed bundle itself becomes the arguments.
        if (bundle != null) {
            Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs != null) {
                fragmentArgs.putAll(bundle);
                fragment.setArguments(fragmentArgs);
            } else {
                fragment.setArguments(bundle);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("MainTabFragment onCreateView");

        if (container instanceof NightAnimateMainTabFrameLayout) {
            tabContainer = (NightAnimateMainTabFrameLayout) container;
        } else if (tabContainer == null) {
            tabContainer = new NightAnimateMainTabFrameLayout(getActivity());
        }

        // Children may draw outside the container's bounds.
        tabContainer.setClipChildren(false);

        tabCreatedTime = System.currentTimeMillis();

        // Tabs must exist before switchTab, because setTabSelected reads them by position.
        buildTabs(tabContainer);

        // On a fresh start, resolveInitPosition resets currentTabType to -1, so the switch below
        // always runs.
        int initPosition = resolveInitPosition(savedInstanceState);

        LOG.time("MainTabFragment setPosition start");

        // beCalledInOnCreate true keeps the screen pop ad from showing on the first switch.
        switchTab(initPosition, null, null, true);
        // Builds the remaining tabs one second later.
        preloadFragments(savedInstanceState);
        addThemeView(tabContainer);
        // The cold read fetch runs on a pool thread, and only when a request is pending; message
        // 920054 repeats this.
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                if (ColdReadManager.requestPending) {
                    ColdReadManager.fetchColdRecBook();
                }
            }
        });
        return tabContainer;
    }

    private void buildTabs(NightAnimateMainTabFrameLayout parent) {
        // List order fixes each tab's position, tag and tabSlots index, so it must match the
        // indexes used elsewhere (2, 4, STORE_TAB, CATEGORY_TAB).
        List<MainTabConfig.BookStoreBottomTab> bottomTabs = MainTabConfig.getDefaultTabs();
        int bottomTabSize = bottomTabs.size();
        // Indexed by position, so getDefaultTabs must return at most five tabs.
        String[] contentDescs = {
                "bookshelf_button",
                "bookstore_button",
                "discovery_button",
                "welfare_button",
                "mine_button"
        };
        for (int i = 0; i < bottomTabSize; i++) {
            MainTabConfig.BookStoreBottomTab bottomTab = bottomTabs.get(i);

            TabTipView tab = new TabTipView(getActivity(), bottomTab.type);
            tab.setDrawableIds(bottomTab.tabIconNormal, bottomTab.tabIconSelected);
            tab.setText(getResources().getString(bottomTab.tabName));
            Util.setContentDesc(tab, contentDescs[i]);
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);
            parent.addTab(tab);
            // Every tab starts unselected; switchTab then selects the initial one.
            setTabSelected(i, false);
            addThemeView(tab);

            if (bottomTab.tabName == R.string.tab_welfare) {
                welfareTab = tab;
            }
        }
    }

    /**
     * 计算初始显示的Tab位置：依次参考保存的状态、进入来源、选男女状态以及Intent中的navPosition。
     */
    private int resolveInitPosition(Bundle savedInstanceState) {
        int initPosition = 0;
        int focusPosition;
        // A fresh start clears the static current tab and takes the store when the enterBookStore
        // flag is set, else the shelf. A restore reads the saved focus, which is -1 when absent.
        if (savedInstanceState == null) {
            MainTabConfig.currentTabType = -1;
            boolean isFromShortCut = SPHelper.getInstance().getBoolean("enterBookStore", false);
            focusPosition = isFromShortCut ? MainTabConfig.STORE_TAB : MainTabConfig.SHELF_TAB;
        } else {
            focusPosition = savedInstanceState.getInt(tabFocusKey, -1);
        }

        // With getActiveNetworkType not -1, the entry source overrides the focus. Otherwise the
        // focus becomes 0.
        if (Device.getActiveNetworkType() != -1) {
            // Source 1 gives the store only when the shelf holds exactly one book; 2 gives the
            // shelf when the entry flag is 1; 3, 5 and 6 give the shelf; 4 depends on time; 7
            // gives the store; any other code keeps the earlier value.
            switch (ShelfConfig.getEntrySource()) {
                case 1:
                    int bookCount = DBAdapter.getInstance().queryALLBook().size();
                    if (bookCount == 1) {
                        focusPosition = MainTabConfig.STORE_TAB;
                    } else {
                        focusPosition = 0;
                    }
                    break;
                case 2:
                    if (ShelfConfig.getEntryFlag() == 1) {
                        focusPosition = 0;
                    } else {
                        focusPosition = MainTabConfig.STORE_TAB;
                    }
                    break;
                case 3:
                case 5:
                case 6:
                    focusPosition = 0;
                    break;
                case 4:
                    long time = SPHelperTemp.getInstance().getLong("sp_home_key", 0L);
                    // APP_LAUNCH_INTERVAL is in hours, defaulting to 1, which is 3,600,000 ms. A
                    // stored hour count above 596 overflows int.
                    int intervalTime = SPHelperTemp.getInstance().getInt("APP_LAUNCH_INTERVAL", 1) * 60 * 60 * 1000;

                    // The shelf is chosen when the interval is nonzero and either no time is
                    // stored or less than the interval has passed. With a 1 h interval, a time 30
                    // min old gives 0 and one 2 h old gives the store. An interval of 0 always
                    // gives the store.
                    focusPosition = intervalTime != 0 && (time == 0 || (System.currentTimeMillis() - time) < intervalTime) ? 0 : MainTabConfig.STORE_TAB;
                    // The stored time is reset after each use, so the next launch sees 0 unless
                    // something records it again.
                    SPHelperTemp.getInstance().setLong("sp_home_key", 0L);
                    break;
                case 7:
                    focusPosition = MainTabConfig.STORE_TAB;
                    break;
                default:
                    break;
            }
        } else {
            focusPosition = 0;
        }

        // Taken together with the check below, the result before the intent override is STORE_TAB,
        // except when the select step has not been shown and there is no network, which gives 0.
        if (!PluginRely.hasShowedSelect()) {
            if (Device.getActiveNetworkType() != -1) {
                initPosition = MainTabConfig.STORE_TAB;
            }
        } else {
            initPosition = focusPosition;
        }

        if (PluginRely.hasShowedSelect()) {
            initPosition = MainTabConfig.STORE_TAB;
        }

        // A navPosition extra of 0 or more in the activity's intent replaces every earlier choice.
        if (getActivity() != null && getActivity().getIntent() != null) {
            int navPosition = getActivity().getIntent().getIntExtra("navPosition", -1);
            if (navPosition > -1) {
                initPosition = navPosition;
            }
        }

        LOG.W("initPosition", "position = " + initPosition);

        return initPosition;
    }

    private void checkCommunityTip() {
        // The bubble needs the general config switch on and this fragment on top of the cover
        // stack. When message data is not yet allowed, the check is deferred, and
        // setCommunityTipAllowed(true) reruns it.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip && getCoverFragmentManager().getTopFragment() == this) {
            if (communityTipAllowed) {
                communityTipDeferred = false;
                int msgNum = MessageCenterManager.getInstance().getMsgNumForType("community");
                long msgTime = MessageCenterManager.getInstance().getMsgNumTime("community");
                // Both the community message count and its timestamp must be positive.
                if (msgNum > 0 && msgTime > 0) {
                    showCommunityTip(msgTime, msgNum);
                }
            } else {
                communityTipDeferred = true;
            }
        }
    }

    /**
     * 延迟预加载其余Tab的Fragment。
     */
    private void preloadFragments(final Bundle savedInstanceState) {
        // Posted one second later on getHandler, which by then is the initial tab's handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Filled slots are skipped. Every other index gets a new fragment, but one that
                // reports hasWebView is discarded without being kept, so it is built only when
                // selected.
                for (int i = 0; i < tabSlots.length; i++) {
                    if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                        continue;
                    }

                    // 包含WebView的Tab不进行预加载
                    BaseFragment fragment = MainTabConfig.createTabFragment(i);
                    if (fragment.hasWebView()) {
                        continue;
                    }

                    TabSlot slot = new TabSlot();
                    fragment.setCoverFragmentManager(getCoverFragmentManager());
                    Util.setField(fragment, "mParentFragment", MainTabFragment.this);
                    TabHost host = new TabHost(getContext(), getHandler());

                    Util.setField(fragment, "mHost", host);
                    Util.setField(fragment.getChildFragmentManager(), "mHost", host);
                    Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
                    Util.setFragmentAdded(fragment);

                    // The view is not added to the container here; switchTab adds it on first
                    // selection, because it still has no parent.
                    fragment.onAttach(getActivity());
                    // Each preloaded tab receives its own bundle saved under its index.
                    Bundle tabState = savedInstanceState != null ? savedInstanceState.getBundle(String.valueOf(i)) : null;
                    // The per-index state comes from the bundles onSaveInstanceState wrote under
                    // String.valueOf(i).
                    fragment.onCreate(tabState);

                    View view = fragment.onCreateView(fragment.getLayoutInflater(), tabContainer, tabState);
                    if (view.getParent() == null) {
                        view = ViewWrapper.wrap(view);
                    }

                    Util.setField(fragment, "mView", view);

                    fragment.onViewCreated(view, tabState);
                    fragment.onActivityCreated(tabState);
                    fragment.setParentCallbak(MainTabFragment.this);

                    slot.fragment = fragment;
                    tabSlots[i] = slot;
                }
            }
        }, 1000);
    }

    private void notifyShelfHidden() {
        // Fires onShelfHidden on slot 0's shelf container only while some other tab is current.
        if (MainTabConfig.currentTabType != 0) {
            TabSlot baseTabSlot = tabSlots[0];
            if (baseTabSlot != null) {
                BaseFragment fragment = baseTabSlot.fragment;
                if (fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    BaseBKShelfContainerFragment fragment1 = (BaseBKShelfContainerFragment) fragment;
                    fragment1.onShelfHidden();
                }
            }
        }
    }

    /**
     * Fires onShelfShown only when tab 0 is current, this fragment is showing, and slot 0 holds a
     * shelf container.
     */
    private void notifyShelfShown() {
        int currentTab = MainTabConfig.currentTabType;
        if (currentTab == 0) {
            TabSlot tabSlot = tabSlots[currentTab];
            if (tabSlot != null) {
                BaseFragment fragment = tabSlot.fragment;
                if (isShowing() && fragment != null && fragment instanceof BaseBKShelfContainerFragment) {
                    BaseBKShelfContainerFragment fragment1 = (BaseBKShelfContainerFragment) fragment;
                    fragment1.onShelfShown();
                }
            }
        }
    }

    private void pauseCurrentTab() {
        int currentTab = MainTabConfig.currentTabType;
        // -1 means no tab has been current yet, as on the first switch.
        if (currentTab == -1) return;
        TabSlot tabSlot = tabSlots[currentTab];
        if (tabSlot != null) {
            BaseFragment lastFragment = tabSlot.fragment;
            // onPause and onStop are sent only while this fragment is showing, matching switchTab,
            // which starts the next tab only when showing.
            if (isShowing()) {
                lastFragment.onPause();
                lastFragment.onStop();
            }

            // The slot's bundle is cleared and refilled, so savedState always holds what the tab
            // wrote at its latest pause.
            Bundle savedInstanceState = tabSlot.savedState;
            if (savedInstanceState == null) {
                savedInstanceState = new Bundle();
            } else {
                savedInstanceState.clear();
            }

            lastFragment.onSaveInstanceState(savedInstanceState);
            tabSlot.savedState = savedInstanceState;

            // The old tab's view stays in the container, hidden with GONE, and becomes visible
            // again when the tab is reselected.
            if (lastFragment.getView() != null) {
                lastFragment.getView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwarding happens only on the change from paused to resumed, so a second onResume
        // without an onPause between them does not resume the tab twice.
        if (!resumed) {
            TabSlot tabSlot = getCurrentSlot();
            if (tabSlot != null) {
                BaseFragment fragment = tabSlot.fragment;
                if (fragment != null) {
                    fragment.onResume();
                    onReturnToTab(tabSlot);
                }
            }
            updateMineRedDot();
            updateWelfareTab();
            recordTabSwitch(MainTabConfig.currentTabType);
            trackEvent("get_Item", "tab曝光");
            // Brings back a gold tip that onPause turned INVISIBLE.
            if (isShelfGoldTipHidden()) {
                setShelfGoldTipVisibility(View.VISIBLE);
            }
        }
        resumed = true;
        // Unlike the block above, the countdown check and the store tip reset run on every resume.
        updateWelfareBoxCountdown();
        if (bookStoreTipShown) {
            if (MainTabConfig.currentTabType != MainTabConfig.STORE_TAB) {
                APP.sendEmptyMessage(11002);
            }
        }
        // On confirm, the toast wording depends on whether the user is logged in.
        BookShelfManager.INSTANCE.showNotificationApplyDialog(0, getActivity(), new PluginRely.IPluginOnNotificationApplyDialogListener() {
            @Override
            public void onConfirmResult(boolean result) {
                if (result) {
                    if (PluginRely.isLoginSuccess()) {
                        APP.showToast("通知开启成功,300金币已到账!可前往福利页进行领取");
                    } else {
                        APP.showToast("通知开启成功,300金币已到账!登录后可领取");
                    }
                }
            }
        });
    }

    public void switchTab(int nextTab, Bundle savedInstanceState, Bundle args, boolean beCalledInOnCreate) {
        // Runs when the target differs from the current tab, or when args are given. The same tab
        // with args is paused, saved and stopped, gets the args merged, and is started and resumed
        // again.
        if (nextTab != MainTabConfig.currentTabType || args != null) {
            // 记录进入来源
            recordTabSource(nextTab);
            // Precondition: the host activity is an ActivityBookShelf; anything else throws
            // ClassCastException.
            ActivityBookShelf activity = (ActivityBookShelf) getActivity();
            activity.setCurrentTab(nextTab);
            // Must run before currentTabType changes, because pauseCurrentTab finds the old tab
            // through it.
            pauseCurrentTab();

            BaseFragment fragment = createTabFragment(nextTab, savedInstanceState, args);
            View view = fragment.getView();
            // A reused tab's view is already in the container and only needs to be shown again; a
            // new one is added with MATCH_PARENT params when it has none.
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // add the view at the bottom
                tabContainer.addView(view, 0);
            }
            LOG.time("Maintab addView");

            // The old tab is deselected using the old index (setTabSelected ignores -1), then the
            // new one is selected. Only after that is the static updated and saved under
            // SP_MAIN_TAB.
            setTabSelected(MainTabConfig.currentTabType, false);
            setTabSelected(nextTab, true);
            MainTabConfig.currentTabType = nextTab;
            SPHelperTemp.getInstance().setInt("SP_MAIN_TAB", MainTabConfig.currentTabType);

            // Switching to tab 2 pushes and refreshes gold and reading tasks and hides the gold
            // tip.
            if (nextTab == 2) {
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                ReadTaskTracker.getInstance().refreshTask();
                hideShelfGoldTip();
            }
            // The new tab is started and resumed only while this fragment is showing; otherwise
            // this fragment's own onStart and onResume forward those calls later.
            if (isShowing()) {
                LOG.time("fragment.onStart");
                fragment.onStart();
                LOG.time("fragment.onStart2");
                fragment.onResume();
                LOG.time("fragment.onResume");
            }
            // Switching to tab 4 uploads tasks and, 100 ms later on the application main handler,
            // calls UMVerifyLoginHelper.accelerate.
            if (nextTab == 4) {
                MineRely.uploadTasks();
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UMVerifyLoginHelper.accelerate();
                    }
                }, 100);
            }

            // The screen pop ad is considered only for user switches to tab 0 or 1, not for the
            // initial switch from onCreateView.
            if (!beCalledInOnCreate) {
                if (nextTab == 0 || nextTab == 1) {
                    showScreenPopAd();
                }
            }
        }
    }

    /**
     * 记录切换Tab进入的来源
     *
     * @param nextTab
     */
    public void recordTabSource(int nextTab) {
        // Writes the same source codes that resolveInitPosition switches on: tab 0 gives 1, the
        // store gives 5, tab 2 gives 6, and every other tab gives 4.
        if (nextTab == 0) {
            ShelfConfig.setEntrySource(1);
        } else if (nextTab == MainTabConfig.STORE_TAB) {
            ShelfConfig.setEntrySource(5);
        } else if (nextTab == 2) {
            ShelfConfig.setEntrySource(6);
        } else {
            ShelfConfig.setEntrySource(4);
        }
    }

    /**
     * Both helpers pass beCalledInOnCreate false, so the ad check in switchTab applies.
     */
    public void selectTab(int nextTab) {
        selectTabWithArgs(nextTab, null, null);
    }

    public void selectTabWithArgs(int nextTab, Bundle savedInstanceState, Bundle args) {
        switchTab(nextTab, savedInstanceState, args, false);
    }

    public String getCurrentTabName() {
        // Returns "" before the container exists or when no tab is found at the current index.
        if (tabContainer == null) {
            return "";
        }
        TabTipView tab = (TabTipView) tabContainer.getTabAt(MainTabConfig.currentTabType);
        if (tab == null) {
            return "";
        }
        return tab.getText();
    }

    public BaseFragment getCurrentFragment() {
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            return slot.fragment;
        }
        return null;
    }

    private TabSlot getCurrentSlot() {
        // Indexes outside 0 to tabSlots.length - 1, such as -1 before the first switch, give null;
        // callers treat null as "no current tab".
        if (MainTabConfig.currentTabType >= 0 && MainTabConfig.currentTabType < tabSlots.length) {
            return tabSlots[MainTabConfig.currentTabType];
        } else {
            return null;
        }
    }

    private void setTabSelected(int position, boolean selected) {
        // Negative positions are ignored, which covers the -1 passed on the first switch.
        if (position < 0) return;
        TabTipView tab = (TabTipView) tabContainer.getTabAt(position);
        tab.setSelected(selected);
    }

    /**
     * 更新不同文字时，要用不同长度的背景
     */
    private int tabWidthFor(int communityNum) {

        // Bubble width by count: below 10 is 54 dp, 10 to 99 is 64 dp, 100 and up is 72 dp. For
        // example, 7 gives 54, 42 gives 64, and 150 gives 72 with the text shown as 99+.
        return communityNum < 10 ? Util.dipToPixel2(54) :
                (communityNum >= 10 && communityNum < 100) ? Util.dipToPixel2(64) : Util.dipToPixel2(72);
    }

    /**
     * 根据书城提示状态更新底部Tab样式
     */
    private void updateBookStoreTabIcons(boolean showTip) {
        // Runs only while resumed, so 11001 or 11002 arriving while paused change nothing, not
        // even bookStoreTipShown.
        if (this.resumed) {
            bookStoreTipShown = showTip;
            List<MainTabConfig.BookStoreBottomTab> bottomTabs = MainTabConfig.getDefaultTabs();
            for (int i = 0; i < bottomTabs.size(); i++) {
                TabTipView tab = null;
                if (tabContainer.getTabAt(i) instanceof TabTipView) {
                    tab = (TabTipView) tabContainer.getTabAt(i);
                }
                if (tab != null) {
                    MainTabConfig.BookStoreBottomTab bottomTab = MainTabConfig.getDefaultTabs().get(i);
                    // In tip mode the store tab uses the alternate selected icon, state 2, and a
                    // solid 0xff161616 bar background and divider. Leaving tip mode restores state
                    // 0, the themed background and the normal divider color.
                    if (i == MainTabConfig.STORE_TAB) {
                        tab.setDrawableIds(bottomTab.tabIconNormal, showTip ? R.drawable.main_tab_icon_store_p_new2 : bottomTab.tabIconSelected);
                        if (showTip) {
                            tab.setTabState(2);
                            tabContainer.setTabBackground(new ColorDrawable(0xff161616));
                            tabContainer.setDividerColor(0xff161616);
                        } else {
                            tab.setTabState(0);
                            tabContainer.onThemeChanged(false);
                            tabContainer.setDividerColor(APP.getResources().getColor(R.color.main_tab_top_divider_color));
                        }

                    } else {
                        // In tip mode the other tabs use a normal icon tinted translucent white, a
                        // lighter text color and a dark tip badge. Normal mode restores the
                        // regular colors and drawables.
                        if (showTip) {
                            Drawable tabDrawable = DrawableCompat.wrap(getResources().getDrawable(bottomTab.tabIconNormal)).mutate();
                            DrawableCompat.setTint(tabDrawable, getResources().getColor(R.color.color_a5FFFFFF));
                            tab.setNormalColor(getResources().getColor(R.color.color_59FFFFFF));
                            tab.setTipDrawable(getResources().getDrawable(R.drawable.bg_shape_main_tab_black_tips));
                            tab.setDrawables(tabDrawable, getResources().getDrawable(bottomTab.tabIconSelected));
                        } else {
                            tab.setNormalColor(getResources().getColor(R.color.bottom_tab_color));
                            tab.setTipDrawable(getResources().getDrawable(R.drawable.bg_shape_main_tab_tips));
                            // Tab 2 keeps the box icon while a countdown is still running, so
                            // leaving tip mode does not cover it.
                            if (i == 2 && welfareBoxEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                                tab.setDrawables(getResources().getDrawable(R.drawable.main_tab_icon_welfare_box), getResources().getDrawable(R.drawable.main_tab_icon_welfare_box));
                            } else {
                                tab.setDrawables(getResources().getDrawable(bottomTab.tabIconNormal), getResources().getDrawable(bottomTab.tabIconSelected));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The two actions handled in handlerReceive.
        return ACTION.getIntentFilter("action_exitread_request_gold_info",
                "dj.action.showthirtytask.dialog");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // The gold info from leaving the reader is acted on only while the presenter's view is
        // attached and this fragment is resumed. It is dropped while a tip is showing; otherwise
        // the reused fetcher's result shows the tip.
        if ("action_exitread_request_gold_info".equals(intent.getAction())) {
            int goldNum = intent.getIntExtra("param_usr_gold_count", 0);
            int totalTime = intent.getIntExtra("param_usr_read_duration", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "阅读时长累计超过5分钟，触发关书：本次开书时金币数是--> " + goldNum + "---阅读时长：" + totalTime + "---当前页面是否resume：" + resumed);
            }

            if (mPresenter.isViewAttached() && resumed) {
                if (goldTipShowing) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
                    }
                    return;
                }

                if (goldFetcher == null) {
                    goldFetcher = new GoldFetcher(new GoldFetcher.GoldFetchCallback() {
                        @Override
                        public void onResult(boolean success, int amount, int time) {
                            if (success) {
                                showGoldReconTip(time, amount);
                            } else if (PluginRely.isDebuggable()) {
                                LOG.D("gold_recon", "请求金币数失败了，不显示");
                            }
                        }
                    });
                }
                goldFetcher.fetchGold(totalTime, goldNum);
            }
        } else if ("dj.action.showthirtytask.dialog".equals(intent.getAction())) {
            // The thirty-task dialog is skipped when on the VIP tab, when a global dialog is
            // showing, when the activity is gone, or when the data is not a ThirtyTaskData. Each
            // skip is reported to the tracker, and all but the data failure also complete the
            // recommend guide.
            if (mPresenter.isViewAttached() && resumed) {
                if (MainTabConfig.isVipTab()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("UserThirtyTask_dialog", "当前在福利tab,不弹窗");
                    }
                    RecommendGuideManager.Companion.getInstance().completeIfNotDone();
                    SensorsTracker.trackThirtyTaskPopup("展示失败", "", "当前在福利tab");
                    return;
                } else if (GlobalFieldRely.isShowingGlobalDialog) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("UserThirtyTask_dialog", "有全局弹窗正在展示，不显示");
                    }
                    RecommendGuideManager.Companion.getInstance().completeIfNotDone();
                    SensorsTracker.trackThirtyTaskPopup("展示失败", "", "有全局弹窗正在展示");
                    return;
                } else {
                    Parcelable dataParcelable = intent.getParcelableExtra("param_parcelable_data");
                    if (dataParcelable instanceof ThirtyTaskData) {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            RecommendGuideManager.Companion.getInstance().completeIfNotDone();
                            SensorsTracker.trackThirtyTaskPopup("展示失败", "", "当前activity finish");
                            return;
                        }

                        ThirtyTaskData thirtyTaskData = (ThirtyTaskData) dataParcelable;
                        // Ordinary tasks get ThirtyTaskDialog; the others get
                        // ThirtyTaskRewardDialog.
                        if (thirtyTaskData.isNotSpecialTask()) {
                            ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
                            dialog.bindData(thirtyTaskData);
                            dialog.show();
                        } else {

                            ThirtyTaskRewardDialog dialog = new ThirtyTaskRewardDialog(activity);
                            dialog.bindData(thirtyTaskData);
                            dialog.show();
                        }
                    } else {
                        SensorsTracker.trackThirtyTaskPopup("展示失败", "", "数据解析失败");
                    }
                }
            } else {
                RecommendGuideManager.Companion.getInstance().completeIfNotDone();
                SensorsTracker.trackThirtyTaskPopup("展示失败", "", "不在主界面");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 910041 keeps result true and stops here; every other case sets it false and also
        // passes the message to BaseFragment's handleMessage.
        boolean result = true;
        switch (msg.what) {
            case 11001:
                updateBookStoreTabIcons(true);
                result = false;
                break;
            case 11002:
                updateBookStoreTabIcons(false);
                result = false;
                break;
            case 102002:
                hideShelfGoldTip();
                result = false;
                break;
            case 910031:
                updateMineRedDot();
                result = false;
                break;
            case 910041:
                // After the switch, getHandler belongs to the store tab, so the same what and arg1
                // are re-sent to that tab's handler.
                selectTab(MainTabConfig.STORE_TAB);
                Message message = getHandler().obtainMessage();
                message.what = 910041;
                message.arg1 = msg.arg1;
                getHandler().sendMessage(message);
                break;
            case 920041:
                // Starts a box countdown from the bundle's "user" and "endTime" unless the
                // alternate welfare icon is on.
                if (!MainTabConfig.welfareIconAlt && msg.getData() != null) {
                    setWelfareBoxIcon(true);
                    setWelfareBoxCountdown(msg.getData().getString("user"), msg.getData().getLong("endTime", 0));
                }
                result = false;
                break;
            case 920042:
                if (!MainTabConfig.welfareIconAlt) {
                    // While time remains, each tick renders it and schedules the next one 1001 -
                    // now % 1000 ms later. For example, a clock ending in 250 ms gives 751 ms,
                    // landing 1 ms past the next whole second. Once expired, the tab text, icon
                    // and badge are reset and the end time goes to 0, which ends the chain.
                    if (welfareBoxEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                        refreshCountdown(welfareBoxEndTime - PluginRely.getServerTimeOrPhoneTime());
                        long delta = (1000 + 1) - (PluginRely.getServerTimeOrPhoneTime() % 1000);
                        mHelper.getHandler().sendEmptyMessageDelayed(920042, delta);
                    } else {
                        if (welfareTab != null) {
                            setWelfareBoxIcon(false);
                            welfareTab.setTextAndState(getString(R.string.tab_welfare), 0);
                            if (!MainTabConfig.isVipTab()) {
                                welfareTab.setBadgeText(APP.getString(R.string.main_tag_welfare_open_box));
                            }
                        }
                        welfareBoxEndTime = 0;
                    }
                }
                result = false;
                break;
            case 920054:
                // Same pending cold read fetch as in onCreateView, again on a pool thread.
                ThreadPoolManager.execute2(new Runnable() {
                    @Override
                    public void run() {
                        if (ColdReadManager.requestPending) {
                            ColdReadManager.fetchColdRecBook();
                        }
                    }
                });
                result = false;
                break;
            default:
                result = false;
                break;
        }
        if (result) {
            return result;
        }

        return super.handleMessage(msg);
    }

    /**
     * "Visible" means attached to the root view and not GONE, so INVISIBLE counts as visible here.
     */
    private boolean isShelfGoldTipVisible() {
        return shelfGoldTip != null && getView() != null && getView().getRootView() != null &&
                ((ViewGroup) getView().getRootView()).indexOfChild(shelfGoldTip) > -1
                && shelfGoldTip.getVisibility() != View.GONE;
    }

    /**
     * "Hidden" means attached and exactly INVISIBLE, the state onPause sets, which onResume looks
     * for.
     */
    private boolean isShelfGoldTipHidden() {
        return shelfGoldTip != null && getView() != null && getView().getRootView() != null &&
                ((ViewGroup) getView().getRootView()).indexOfChild(shelfGoldTip) > -1
                && shelfGoldTip.getVisibility() == View.INVISIBLE;
    }

    private void showGoldReconTip(int readTimeSeconds, int goldAmount) {
        if (goldTipShowing) {
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "当前页面正在展示提示，不再显示");
            }
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "准备显示的阅读时长是：" + readTimeSeconds + "--金币数是：" + goldAmount);
        }
        // Zero or negative reading time or gold shows nothing. On the shelf tab, a current child
        // implementing ShowCheck that reports isReady also blocks the tip.
        if (readTimeSeconds > 0 && goldAmount > 0) {
            if (MainTabConfig.isBookshelfTab()) {
                BaseFragment curFragment = getCurrentFragment();
                if (curFragment != null && curFragment instanceof BaseBKShelfContainerFragment) {
                    BaseBKShelfContainerFragment containerFragment = (BaseBKShelfContainerFragment) curFragment;
                    BaseFragment childFragment = containerFragment.getCurrentChildFragment();
                    if (childFragment != null && childFragment instanceof ShowCheck && ((ShowCheck) childFragment).isReady()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("gold_recon", "当前页面正在展示登录提示提示，不再显示金币提示");
                        }
                        return;
                    }
                }
            }
            // The first show needs the mine tab, a view, and this fragment on top of the cover
            // stack. Later shows only update and reshow the existing tip.
            TabTipView mine = getMineTab();
            if (shelfGoldTip == null) {
                if (mine == null || getView() == null) {
                    return;
                }
                //判断是否在当前页面显示
                if (getView() != null && getCoverFragmentManager() != null) {
                    BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
                    if (topFragment instanceof MainTabFragment) {
                        createShelfGoldTip(mine);
                        updateShelfGoldTip(readTimeSeconds, goldAmount);
                        showGoldTipLayout(mine);
                    }
                }
            } else {
                updateShelfGoldTip(readTimeSeconds, goldAmount);
                showGoldTipLayout(mine);
            }
        }
    }

    private void createShelfGoldTip(View mine) {
        shelfGoldTip = new ShelfGoldTipLayout(getActivity());
        // Tapping the tip switches to tab 2 and hides the tip.
        shelfGoldTip.setOnActionClickListener(v -> {
            selectTab(2);
            hideShelfGoldTip();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Places the tip 42 dp (37 + 5) above the mine tab's top, plus the status bar height when
        // the window is not immersive. This is set once, at creation.
        int y = -Util.dipToPixel2(37) - Util.dipToPixel2(5);
        if (!getIsImmersive()) {
            y += Util.getStatusBarHeight();
        }
        shelfGoldTip.setY(mine.getY() + y);
    }

    /**
     * 显示阅读时长事件给出的金币提示
     *
     * @param mine 我的tab视图
     */
    private void showGoldTipLayout(View mine) {
        if (getView() == null) return;
        // The tip is added to the root view only once; each show sets it VISIBLE, marks it
        // showing, refreshes it and posts a hide after tipDelayMs. A hide posted by an earlier
        // show still runs, so a quick reshow can be cut short.
        ViewGroup rootLayout = (ViewGroup) getView().getRootView();
        if (rootLayout != null) {
            setShelfGoldTipVisibility(View.VISIBLE);
            goldTipShowing = true;
            shelfGoldTip.refresh();
            if (rootLayout.indexOfChild(shelfGoldTip) <= -1) {
                rootLayout.addView(shelfGoldTip);
            }
            mine.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShelfGoldTipVisible()) {
                        hideShelfGoldTip();
                    }
                }
            }, tipDelayMs);
        }
    }

    private void hideShelfGoldTip() {
        // Also reached through message 102002, the tip's own tap, and switches to tab 2.
        if (shelfGoldTip != null) {
            setShelfGoldTipVisibility(View.GONE);
            goldTipShowing = false;
        }
    }

    private void setShelfGoldTipVisibility(int visibility) {
        if (shelfGoldTip != null) {
            shelfGoldTip.setVisibility(visibility);
        }
    }

    private void updateShelfGoldTip(int readTimeSeconds, int goldAmount) {
        if (shelfGoldTip != null) {
            shelfGoldTip.updateTip(readTimeSeconds, goldAmount);
        }
    }

    private boolean isCommunityLayoutVisible() {
        int index = -1;
        // The bubble counts as visible only when it is attached to the root view and VISIBLE.
        if (communityTipLayout != null && getView() != null && getView().getRootView() != null) {
            index = ((ViewGroup) getView().getRootView()).indexOfChild(communityTipLayout);
        }
        if (index > -1 && communityTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private void hideCommunityTip() {
        // Clearing the scheduled flag here lets the next showCommunityTip post again.
        if (communityTipLayout != null) {
            communityTipLayout.setVisibility(View.GONE);
            communityTipScheduled = false;
        }
    }

    private TabTipView getDiscoveryTab() {
        // These getters return null unless the container holds exactly tabCount tabs, then read
        // fixed positions: discovery at CATEGORY_TAB, mine at 4, welfare at 2.
        if (tabContainer.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (TabTipView) tabContainer.getTabAt(MainTabConfig.CATEGORY_TAB);
    }

    private TabTipView getMineTab(){
        if (tabContainer.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (TabTipView) tabContainer.getTabAt(4);
    }

    private TabTipView getWelfareTab() {
        if (tabContainer.getTabCount() != MainTabConfig.tabCount) {
            return null;
        }
        return (TabTipView) tabContainer.getTabAt(2);
    }

    // 在我的tab上方显示社区消息气泡，受展示间隔和已展示的消息时间限制
    private void showCommunityTip(long msgTime, int msgNum) {
        // Only one show can be pending at a time. The flag is cleared by hideCommunityTip, or when
        // the posted show does not run.
        if (communityTipScheduled) {
            return;
        }
        View mine = getMineTab();
        if (mine != null && getView() != null) {
            long lastShowTime = MessageCenterManager.getInstance().getMsgShowTipTime("community");
            long lastMsgTime = MessageCenterManager.getInstance().getMsgShowTipMsgTimestamp("community");
            long interval = MessageCenterManager.getInstance().getCommunityTipTimeInterval();
            // Shows only when the configured interval has passed since the last bubble and this
            // message is newer than the last one shown. With a 1 h interval, a bubble 2 h ago
            // allows a new message; one 10 min ago does not.
            if (System.currentTimeMillis() - lastShowTime >= interval && msgTime > lastMsgTime) {
                // When a bubble is already up, only its count and width change. Just the message
                // time is recorded, not the show time, so the interval does not restart.
                if (isCommunityLayoutVisible() && communityTipLayout != null) {
                    updateCommunityTip(msgNum, mine);
                    MessageCenterManager.getInstance().setMsgShowTipMsgTimestamp(msgTime, "community");
                    return;
                }
                communityTipScheduled = true;
                // The run checks the view, config and top fragment again, because they can change
                // before it executes.
                mine.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null
                                && ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip
                                && getCoverFragmentManager() != null
                                && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                            if (communityTipLayout != null) {
                                updateCommunityTip(msgNum, mine);
                                showCommunityLayout(msgTime, mine);
                                return;
                            }
                            // The bubble is an icon (14 by 14.4 dp) and a 13 dp count capped at
                            // "99+", padded 15 dp at the sides, 7 dp at the top and 15 dp at the
                            // bottom.
                            communityTipLayout = new LinearLayout(getActivity());
                            communityTipLayout.setBackgroundResource(R.drawable.community_msg_tip);
                            communityTipLayout.setGravity(Gravity.CENTER);
                            ImageView icon = new ImageView(getActivity());
                            icon.setImageBitmap(VolleyLoader.getInstance().get(getActivity(), R.drawable.community_msg_icon));
                            icon.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4F)));
                            TextView countView = new TextView(getActivity());
                            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                            countView.setTextColor(getResources().getColor(R.color.color_dark_text_primary));
                            countView.setIncludeFontPadding(false);
                            countView.setText(msgNum > 99 ? "99+" : String.valueOf(msgNum));
                            countView.setPadding(Util.dipToPixel2(3), 0, 0, 0);
                            communityTipLayout.addView(icon);
                            communityTipLayout.addView(countView);
                            int paddingHorizontal = Util.dipToPixel2(15);
                            int paddingTop = Util.dipToPixel2(7);
                            int paddingBottom = Util.dipToPixel2(15);
                            communityTipLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
                            communityTipLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    // Tapping clears the community count and opens MessageFragment
                                    // on the cover stack; the bubble itself is left as it is.
                                    MessageCenterManager.getInstance().setMsgNumForType(0, "community");
                                    if (getCoverFragmentManager() != null) {
                                        getCoverFragmentManager().startFragment(new MessageFragment());
                                    }
                                    trackCommunityTipClick();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                            int height = Util.dipToPixel2(46);
                            int width = tabWidthFor(msgNum);
                            communityTipLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            // Centred over the mine tab: with a tab 270 px wide and a bubble 162
                            // px wide, offsetX is 54. Vertically the bubble's bottom sits 12 dp
                            // below the tab's top, plus the status bar height when not immersive.
                            int offsetX = (mine.getMeasuredWidth() - width) / 2;
                            int offsetY = -height + Util.dipToPixel2(12);
                            if (!getIsImmersive()) {
                                offsetY += Util.getStatusBarHeight();
                            }
                            communityTipLayout.setX(mine.getX() + offsetX);
                            communityTipLayout.setY(mine.getY() + offsetY);
                            showCommunityLayout(msgTime, mine);
                        } else {
                            communityTipScheduled = false;
                        }
                    }
                });
            }
        }
    }

    private void updateCommunityTip(int msgNum, View mine) {
        // Expects the icon at child 0 and the count TextView at child 1; any other layout is left
        // unchanged.
        if (communityTipLayout.getChildCount() > 1 && communityTipLayout.getChildAt(1) instanceof TextView) {
            TextView countView = (TextView) communityTipLayout.getChildAt(1);
            String text;
            if (msgNum > 99) {
                text = "99+";
            } else {
                text = String.valueOf(msgNum);
            }
            int width = tabWidthFor(msgNum);
            if (communityTipLayout.getLayoutParams() != null) {
                communityTipLayout.getLayoutParams().width = width;
            }
            int offsetX = (mine.getMeasuredWidth() - width) / 2;
            communityTipLayout.setX(mine.getX() + offsetX);
            // The text is set only when it differs from what is shown.
            if (countView.getText() != null && !text.equals(countView.getText().toString())) {
                countView.setText(text);
            }
        }
    }

    private void showCommunityLayout(long msgTime, View mine) {
        if (getView() == null) return;
        ViewGroup rootLayout = (ViewGroup) getView().getRootView();
        if (rootLayout != null) {
            // Records the show time and message time that gate the next showCommunityTip, and
            // hides the bubble after 5000 ms if it is still visible.
            communityTipLayout.setVisibility(View.VISIBLE);
            if (rootLayout.indexOfChild(communityTipLayout) <= -1) {
                rootLayout.addView(communityTipLayout);
            }
            sendTabExpose();
            MessageCenterManager.getInstance().setMsgShowTipTime(System.currentTimeMillis(), "community");
            MessageCenterManager.getInstance().setMsgShowTipMsgTimestamp(msgTime, "community");
            mine.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCommunityLayoutVisible()) {
                        hideCommunityTip();
                    }
                }
            }, 5000);
        }
    }

    private void sendTabExpose() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "expose";
        data.blocks = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        String name;
        // The block name is the current tab's label resource, pos is the tab index, and any
        // failure in the lookup leaves the name "".
        if (MainTabConfig.getDefaultTabs() != null && MainTabConfig.currentTabType < MainTabConfig.getDefaultTabs().size()
                && MainTabConfig.getDefaultTabs().get(MainTabConfig.currentTabType) != null) {
            try {
                int tabName = MainTabConfig.getDefaultTabs().get(MainTabConfig.currentTabType).tabName;
                if (getResources() != null && tabName > -1) {
                    name = getResources().getString(tabName);
                } else {
                    name = "";
                }
            } catch (Exception e) {
                name = "";
            }
        } else {
            name = "";
        }
        block.name = name;
        block.type = "float";
        block.pos = "" + MainTabConfig.currentTabType;
        data.blocks.add(block);
        Util.showEvent(data);
    }

    private void trackCommunityTipClick() {
        EventMapData data = new EventMapData();
        data.page_type = "tab_bar";
        data.cli_res_type = "news";
        data.cli_res_name = "互动消息";
        Util.clickEvent(data);
    }

    public void setWelfareBoxCountdown(String user, long endTime) {
        // A null user or the alternate welfare icon setting leaves everything unchanged. An end
        // time already past restores the normal tab and cancels ticks; a future one clears the
        // badge, shows the box icon and sends a tick right away.
        if (user == null) {
            return;
        }
        if (MainTabConfig.welfareIconAlt) {
            LOG.D("welfare_box_countdown", "命中实验，不显示宝箱倒计时");
            return;
        }
        welfareBoxEndTime = endTime;
        if (endTime <= PluginRely.getServerTimeOrPhoneTime()) {
            if (welfareTab != null) {
                setWelfareBoxIcon(false);
                welfareTab.setTextAndState(getString(R.string.tab_welfare), 0);
                if (!MainTabConfig.isVipTab()) {
                    welfareTab.setBadgeText(APP.getString(R.string.main_tag_welfare_open_box));
                }
            }
            mHelper.getHandler().removeMessages(920042);
        } else {
            if (welfareTab != null) {
                // 显示宝箱倒计时时清空提示文案
                welfareTab.setBadgeText("");
            }
            setWelfareBoxIcon(true);
            mHelper.getHandler().sendEmptyMessage(920042);
        }
    }

    private void updateWelfareBoxCountdown() {
        if (MainTabConfig.welfareIconAlt) {
            LOG.D("welfare_box_countdown", "命中实验，无需更新福利tab处宝箱倒计时状态");
            return;
        }
        // The countdown is reconciled with the persisted BOX_COUNTDOWN_USER and
        // BOX_COUNTDOWN_ENDTIME ("def" and 0 when absent).
        String user = SPHelper.getInstance().getString("BOX_COUNTDOWN_USER", "def");
        long speEndTime = SPHelper.getInstance().getLong("BOX_COUNTDOWN_ENDTIME", 0L);
        // With no countdown running, one starts when the stored user matches the account and its
        // end is still ahead; otherwise a stale stored end time is cleared.
        if (welfareBoxEndTime == 0) {
            if (user.equals(Account.getInstance().getUserName()) && speEndTime > PluginRely.getServerTimeOrPhoneTime()) {
                setWelfareBoxCountdown(user, speEndTime);
                setWelfareBoxIcon(true);
            } else if (speEndTime != 0) {
                SPHelper.getInstance().setLong("BOX_COUNTDOWN_ENDTIME", 0);
            }
        } else {
            // With a countdown running, an account change stops it and restores the tab; the same
            // account adopts the stored end time if it differs.
            if (!user.equals(Account.getInstance().getUserName())) {
                mHelper.getHandler().removeMessages(920042);
                if (welfareTab != null) {
                    welfareTab.setTextAndState(getString(R.string.tab_welfare), 0);
                }
                setWelfareBoxIcon(false);
                welfareBoxEndTime = 0;
            } else if (welfareBoxEndTime != speEndTime) {
                welfareBoxEndTime = speEndTime;
            }
        }
    }

    private void refreshCountdown(long countdownTime) {
        // Whole seconds are rounded up by adding one. For example, 3,725,400 ms gives 3726 s,
        // shown as "01:02:06", and exactly 5000 ms shows "00:00:06". Hours are not capped, so 100
        // h shows "100".
        long num = (countdownTime / 1000L) + 1L;

        String second;
        long sec = num % 60;
        if (sec < 10) {
            second = ":0" + sec;
        } else {
            second = ":" + sec;
        }

        long totalMin = num / 60;
        String minutes;
        long min = totalMin % 60;
        if (min < 10) {
            minutes = ":0" + min;
        } else {
            minutes = ":" + min;
        }

        String hour;
        long hr = totalMin / 60;
        if (hr < 10) {
            hour = "0" + hr;
        } else {
            hour = "" + hr;
        }
        String time = hour + minutes + second;

        if (welfareTab != null) {
            // State 1 marks countdown text; the normal label is set with state 0 elsewhere.
            welfareTab.setTextAndState(time, 1);
        }
    }

    private void setWelfareBoxIcon(boolean isBoxCountdown) {
        // Swaps tab 2 between the box icon (the same for normal and selected) and the regular
        // welfare pair.
        View child = tabContainer.getTabAt(2);
        if (child instanceof TabTipView) {
            if (isBoxCountdown) {
                ((TabTipView) child).setDrawableIds(R.drawable.main_tab_icon_welfare_box, R.drawable.main_tab_icon_welfare_box);
            } else {
                ((TabTipView) child).setDrawableIds(R.drawable.main_tab_icon_welfare_n_new, R.drawable.main_tab_icon_welfare_p_new);
            }
        }
    }

    // 触发选男女引导
    private void showSelectGuideOrMessage(String message) {
        // Online, the select guide is marked shown; offline, message 185 goes out with -1 and 0.
        if (NetworkUtil.isNetworkAvailable()) {
            SelectGuideHelper.markSelectGuideShown();
        } else {
            APP.sendMessage(185, -1, 0);
        }
    }

    private void showScreenPopAd() {
        // The ad is shown only when AdUtil approves position SCREEN_POP through the proxy.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle tempBundle = new Bundle();
        tempBundle.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, tempBundle)) {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
        }

    }

    /**
     * Same codes as recordTabSource, except that only tab 4 gets 4; any other index leaves the
     * source unchanged.
     */
    private void recordTabSwitch(int currentTabType) {
        if (currentTabType == 0) {
            ShelfConfig.setEntrySource(1);
        } else if (currentTabType == MainTabConfig.STORE_TAB) {
            ShelfConfig.setEntrySource(5);
        } else if (currentTabType == 2) {
            ShelfConfig.setEntrySource(6);
        } else if (currentTabType == 4) {
            ShelfConfig.setEntrySource(4);
        }
    }

    public void setCommunityTipAllowed(boolean allow) {
        this.communityTipAllowed = allow;
        // Newly allowed data runs a community check that an earlier checkCommunityTip had
        // deferred.
        if (communityTipAllowed && communityTipDeferred) {
            checkCommunityTip();
        }
    }

    public void updateMineRedDot() {
        TabTipView mineTab = getMineTab();
        if(mineTab != null){
            // The dot shows when the message center has a mine message or RedPointChecker reports
            // one. While the mine tab is current, the count is reset and the dot hidden.
            boolean msgHasMine = MessageCenterManager.getInstance().hasMineMsg();
            boolean showRed = msgHasMine || RedPointChecker.hasRedPoint();
            if (MainTabConfig.isMineTab()) {//当前是我的tab 就不再展示，点击tab时清除掉即可
                MessageCenterManager.getInstance().setMsgNumMine(0);
                showRed = false;
            }
            //刷新消息中心我的tab红点
            mineTab.setIndicatorShown(showRed);
        }
    }

    public void updateWelfareTab() {
        TabTipView welfareTab = getWelfareTab();
        if (welfareTab != null) {
            // On the VIP tab the tip is marked shown and the badge and dot are cleared.
            if (MainTabConfig.isVipTab()) {
                MainTabConfig.markWelfareTipShown();
                welfareTab.setBadgeText("");
                welfareTab.setIndicatorShown(false);
            } else {
                //非新样式A只展示文案
                if (!ABTestUtil.isGroupNewStyleA()) {
                    // Outside group A only text is set, and a badge already showing the open-box
                    // text from the countdown is kept. Group A always sets the text and shows the
                    // dot when the top tip's priorityKey is "key_red_point".
                    String badgeText = welfareTab.getBadgeText();
                    if (!APP.getString(R.string.main_tag_welfare_open_box).equals(badgeText)) {
                        welfareTab.setBadgeText(MainTabConfig.getWelfareTipText());
                    }
                } else {
                    welfareTab.setBadgeText(MainTabConfig.getWelfareTipText());
                    MainTabConfig.TabTip tip = MainTabConfig.getTopTip();
                    if (tip != null) {
                        welfareTab.setIndicatorShown(tip.priorityKey.equals("key_red_point"));
                    }
                }
            }
        }
    }

    public void updateDiscoveryRedDot(int currentTab) {
        boolean showRedPoint = SPHelperTemp.getInstance().getBoolean(discoveryGuideRedPointKey, false);
        //是发现tab 直接保存为已经点击过
        if (currentTab == MainTabConfig.CATEGORY_TAB && !showRedPoint) {
            // Being on the category tab once stores true for good, so the dot stays hidden from
            // then on.
            SPHelperTemp.getInstance().setBoolean(discoveryGuideRedPointKey, true);
            showRedPoint = true;
        }
        //刷新发现tab红点
        TabTipView discoveryTab = getDiscoveryTab();
        if (discoveryTab != null) {
            if (showRedPoint) {
                discoveryTab.setIndicatorShown(false);
            } else {
                discoveryTab.setIndicatorShown(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is forwarded only if this fragment was resumed, matching onResume. The bubble is
        // hidden, and the gold tip becomes INVISIBLE so onResume can bring it back.
        if (resumed) {
            TabSlot tabSlot = getCurrentSlot();
            if (tabSlot != null) {
                BaseFragment fragment = tabSlot.fragment;
                if (fragment != null) {
                    fragment.onPause();
                }
            }
        }
        resumed = false;
        if (isCommunityLayoutVisible()) {
            hideCommunityTip();
        }
        if (isShelfGoldTipVisible()) {
            setShelfGoldTipVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every built tab, current or not, gets the result; TabHost routes each tab's activity
        // starts through this fragment.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] == null || tabSlots[i].fragment == null) {
                continue;
            }

            tabSlots[i].fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Alongside the focus index, each tab's non-empty savedState is stored under its index
        // string for preloadFragments. A tab that was never paused has no savedState to store.
        savedInstanceState.putInt(tabFocusKey, MainTabConfig.currentTabType);

        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] == null || tabSlots[i].savedState == null || tabSlots[i].savedState.isEmpty()) {
                continue;
            }

            savedInstanceState.putBundle(String.valueOf(i), tabSlots[i].savedState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every built tab is destroyed, then the idle handler is removed, with any failure
        // printed.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] == null || tabSlots[i].fragment == null) {
                continue;
            }

            tabSlots[i].fragment.onDestroy();
        }

        try {
            if (idleHandler != null) {
                Looper.myQueue().removeIdleHandler(idleHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Multi-window changes reach every built tab before this fragment's own handling.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] == null || tabSlots[i].fragment == null) {
                continue;
            }

            tabSlots[i].fragment.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Tab点击埋点
     */
    private void trackTabClick(int currentTab) {
        // Tab index to click label: 0, STORE_TAB, 2, CATEGORY_TAB, 4; any other index sends
        // nothing.
        if (currentTab == 0) {
            trackEvent("click_Item", "书架tab点击");

        } else if (currentTab == MainTabConfig.STORE_TAB) {
            trackEvent("click_Item", "书城tab点击");

        } else if (currentTab == 2) {
            trackEvent("click_Item", "福利tab点击");

        } else if (currentTab == MainTabConfig.CATEGORY_TAB) {
            trackEvent("click_Item", "分类tab点击");

        } else if (currentTab == 4) {
            trackEvent("click_Item", "我的tab点击");
        }
    }

    private void trackEvent(String eventName, String type) {
        try {
            //需要上传当前所有气泡
            StringBuilder builder = new StringBuilder();
            // The content lists the welfare tip label followed by a comma, then whether the mine
            // dot is shown, e.g. "X,有红点". Any failure, including JSON errors, drops the event
            // silently.
            if (getWelfareTab() != null && !TextUtils.isEmpty(getWelfareTab().getTipLabel())) {
                builder.append(getWelfareTab().getTipLabel()).append(",");
            }
            if (getMineTab() != null) {
                if (getMineTab().isIndicatorShown()) {
                    builder.append("有红点");
                } else {
                    builder.append("无红点");
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", type);
            jsonObject.put("content", builder.toString());
            SensorsTracker.track2(eventName, jsonObject);
        } catch (Exception e) {

        }
    }

    private void trackTabSwitch(int currentTab) {
        // Switch events carry the tab index as cli_res_id.
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "tab_bar");
        params.put("cli_res_type", "fn_tab");
        params.put("cli_res_id", String.valueOf(currentTab));
        params.put("act_type", "switch");
        BEvent.clickEvent(params, true, null);
    }

    private void onReturnToTab(TabSlot tabSlot) {
        // Acts only before the select step has been shown. A resume more than 1000 ms after
        // onCreateView counts as a return: the shelf container starts the select guide and
        // BookLibraryFragment sends message 186. Earlier, a BookShelfContainerFragment marks the
        // guide shown when online.
        if (!PluginRely.hasShowedSelect()) {
            if (System.currentTimeMillis() - tabCreatedTime > 1000) {
                BaseFragment fragment = tabSlot.fragment;
                if (fragment instanceof BaseBKShelfContainerFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + tabSlot.fragment);
                    showSelectGuideOrMessage("监听从其他界面回来时");
                } else if (fragment instanceof BookLibraryFragment) {
                    LOG.I("common_reyun", "从其他界面回来发送显示正常选男女消息" + tabSlot.fragment);
                    APP.sendMessage(186, "监听从其他界面回来时");
                }

            } else {
                if (tabSlot.fragment instanceof BookShelfContainerFragment) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        SelectGuideHelper.markSelectGuideShown();
                    }
                }
            }
        }
    }

    private void showGuide9() {
        if (tabContainer == null) return;
        // guide9 is shown for code 1002 when the state manager allows it, 800 ms later, unless a
        // global dialog is showing or the activity is finishing.
        if (GuideStateManager.shouldShowGuideForCode("guide9", 1002)) {
            if (guideHelper == null) {
                guideHelper = new GuideHelper();
            }
            tabContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!GlobalDialogManager.getInstance().isDialogShowing()) {
                        if (tabContainer != null && getActivity() != null) {
                            if (!getActivity().isFinishing()) {
                                try {
                                    guideHelper.showGuide(getActivity().getParent(), tabContainer, "guide9");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }, 800);
        }
    }

    private void showRecommendGuide() {
        // A per-install counter limits this to one show. The callback checks again that the user
        // matches, the strategy is still enabled and an activity exists, then bumps the counter
        // before starting NovelRecommendActivity.
        final int guideShownTimesForTargetUser = SPHelperTemp.getInstance().getInt("sp_key_recommend_guide_target_user_guide", 0);
        LOG.I("book_user_recommend_guide", "回流用户显示：显示次数：" + guideShownTimesForTargetUser);
        if (guideShownTimesForTargetUser > 0) {
            //目标用户看过了
            return;
        }
        if (!GuideStrategy.Companion.isRecommendEnabled()) {
            return;
        }
        RecommendGuideManager.Companion.getInstance().registerUserStateCallback(isMatchUser -> {
            if (!isMatchUser) {
                LOG.I("book_user_recommend_guide", "回流用户：不符合条件：");
                return;
            }
            if (!GuideStrategy.Companion.isRecommendEnabled()) {
                return;
            }
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            SPHelperTemp.getInstance().setInt("sp_key_recommend_guide_target_user_guide", guideShownTimesForTargetUser + 1);
            Intent intent = new Intent(activity, NovelRecommendActivity.class);
            intent.putExtra("is_from_user_guide", true);
            intent.putExtra("from_source", 0);
            activity.startActivity(intent);
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop go to the current tab only; other built tabs stay as switchTab left them.
        TabSlot tabSlot = getCurrentSlot();
        if (tabSlot != null) {
            BaseFragment fragment = tabSlot.fragment;
            if (fragment != null) {
                fragment.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabSlot tabSlot = getCurrentSlot();
        if (tabSlot != null) {
            BaseFragment fragment = tabSlot.fragment;
            if (fragment != null) {
                fragment.onStop();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order here: guide9, then the idle handler, then the recommend guide, then tips (only in
        // the C style group) and jump page data.
        showGuide9();

        Looper.myQueue().addIdleHandler(idleHandler);

        showRecommendGuide();

        if (ABTestUtil.isNewStyleByKeyC()) {
            TipManager.INSTANCE.loadTips();
        } else {
            LOG.I("EndChapterRecommendedManager", "没有配置章尾推书");
        }
        JumpPageDataManager.INSTANCE.loadPageData();
    }

    /**
     * The host a tab is attached with by hand: no host object, and a clone of the activity's
     * inflater, since each tab sets its own factory on the inflater it gets.
     */
    private class TabHost extends FragmentHostCallback<Object> {
        private final Context context;

        TabHost(Context context, Handler handler) {
            // Passes 0 for window animations.
            super(context, handler, 0);
            this.context = context;
        }

        @Override
        public Object onGetHost() {
            return null;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            return LayoutInflater.from(context).cloneInContext(context);
        }

        /** A tab's startActivity(ForResult) goes out through this fragment, whose onActivityResult hands results to the tabs. */
        @Override
        public void onStartActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
            ((FragmentActivity) context).startActivityFromFragment(MainTabFragment.this, intent, requestCode, options);
        }
    }
}
