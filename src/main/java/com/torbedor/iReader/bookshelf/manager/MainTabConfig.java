/*
 * Builds and caches the app's bottom tab lists, creates the fragment shown for a tab, reports tab
 * switches as analytics events, and keeps the welfare tab's tips in preferences. getDefaultTabs
 * and getCategoryTabs each build a static list once and reuse it; getCategoryTabs also rewrites
 * CATEGORY_TAB and MINE_TAB_ALT, which selectTabFree, createFreeTabFragment and isLastTab read,
 * and until it runs they keep their initial values 3 and 4. selectTab sends a switch to
 * onTabSelected in normal mode or to selectTabFree in free or lite mode, and the three
 * create*TabFragment methods follow the same split. No method here writes currentTabType or
 * selectedTabIndex; the is*Tab checks and getSelectedTabName only read them.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.ReaderStateRecover;
import support.UrlWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.DB.SPHelperTemp;

import plugin.PluginHelper;

import v4.ReadEventStat;

import live.LiveTabConfig;

public class MainTabConfig
{
    /**
     * Default-tab type ids; they are the tab.type values in getDefaultTabs and the switch cases of
     * onTabSelected and createTabFragment.
     */
    public static final int    SHELF_TAB         = 0;
    public static final int    STORE_TAB         = 1;
    public static final int    VIP_TAB           = 2;
    public static final int    LISTEN_TAB        = 3;
    public static final int    MINE_TAB          = 4;
    public static final int    VIP_TAB_POS       = 2;
    public static final int    LISTEN_TAB_POS    = 3;
    public static final int    MINE_TAB_POS      = 4;
    public static final int    LISTEN_TAB_ALT = 3;
    public static final int    VIP_TAB_ALT       = 2;
    /**
     * Mutable: getCategoryTabs sets it to 3 when welfare is shown and to VIP_TAB (2) otherwise, so
     * it tracks the category tab's index in the category list.
     */
    public static int  CATEGORY_TAB      = LISTEN_TAB_ALT;
    /**
     * Mutable like CATEGORY_TAB: set to 4 with welfare and to LISTEN_TAB (3) without, which is the
     * mine tab's index in the category list.
     */
    public static int  MINE_TAB_ALT   = LISTEN_TAB_ALT + 1;
    /**
     * Type of the welfare tab in the category list, and the last tab that isLastTab expects in
     * free or lite mode when the live tab is on.
     */
    public static final int    LIVE_TAB          = 5;
    /**
     * In createFreeTabFragment this index gives the live page when the live tab is on, else a
     * MineFragment.
     */
    public static final int    MINE_TAB_FREE  = MINE_TAB;

    public static final int SHELF_TAB_MODE = 0;
    public static final int STORE_TAB_MODE = 1;
    public static final int CATEGORY_TAB_MODE = 2;
    /**
     * CATEGORY_TAB_MODE (2) is the fixed index that createLiteTabFragment maps to the category
     * page.
     */
    public static final int LIVE_TAB_MODE = 3;


    /**
     * selectTabFree compares positions with LIVE_EVENT_ID and MINE_EVENT_ID only while the live
     * tab is enabled.
     */
    public static final int LIVE_EVENT_ID = 4;
    public static final int MINE_EVENT_ID = 5;
    public static final int STORE_EVENT_ID = 6;
    public static final int CATEGORY_EVENT_ID = 7;

    public static final int STORE_TAB_ID = 1;

    /**
     * Matches none of the tab types, so every is*Tab check and isLastTab returns false while
     * currentTabType holds it.
     */
    public static final int NO_TAB = -1;

    /**
     * Both lists are built lazily and cached in these fields; the welfare flag is read only when a
     * list is built.
     */
    public static List<BookStoreBottomTab> defaultTabs;
    public static List<BookStoreBottomTab> categoryTabs;
    /**
     * Computed during class initialization, which builds the default list at that point; since
     * defaultTabs has no initializer of its own, that list is kept. Holds 4 or 5 depending on the
     * welfare flag then, and is never recomputed here.
     */
    public static int tabCount = getDefaultTabs().size();
    public static int currentTabType = NO_TAB;
    /**
     * Index into the default list for getSelectedTabName; at -1 the upper-bound check passes, get
     * throws, and the catch returns "unknown".
     */
    public static int selectedTabIndex = -1;


    /**
     * Sends a click_tab event carrying the tab label plus fixed block, position and pointId
     * values; it does nothing while stats are disabled, and a JSON error is only printed.
     */
    public static void reportClickTab(String tab){
        if (!ReadEventStat.enabled) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.putOpt("block", "none");
            params.putOpt("position", "none");
            params.putOpt("pointId", "1571");
            params.putOpt("tab", tab);
            ReadEventStat.onEvent("click_tab", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is read as a default-tab type, not a list index. For VIP_TAB the recover state is
     * set only when welfare is shown.
     */
    public static void onTabSelected(int position){
        // Stays 0 for any position outside the five default types, and that value is then passed
        // to getString.
        int resId = 0;
        switch (position ){
            case SHELF_TAB:
                resId = R.string.tab_bookshelf;
                // Each case sets its own recover-state code (shelf 1, store 6, listen 3, mine 5);
                // selectTabFree uses the same codes for shelf, store and mine.
                ReaderStateRecover.setRecoverState(1);
                BEvent.event("cl_read");
                break;
            case STORE_TAB:
                resId = R.string.tab_bookstore;
                ReaderStateRecover.setRecoverState(6);
                BEvent.event("cl_selection");
                break;
            case VIP_TAB:
                resId = R.string.tab_vip;
                // Without welfare the VIP tab leaves the recover state as it was.
                if(FreeControl.getInstance().isShowWelfare()){
                    ReaderStateRecover.setRecoverState(4);
                }
                break;
            case LISTEN_TAB:
                resId = R.string.tab_listenbook;
                ReaderStateRecover.setRecoverState(3);
                break;
            case MINE_TAB:
                resId = R.string.tab_me;
                ReaderStateRecover.setRecoverState(5);
                // The mine tab also reports a page show event before the common click event below.
                ArrayMap<String, String> pageTrance = new ArrayMap<>();
                pageTrance.put("page_type", "mine");
                pageTrance.put("page_name", "我的首页");
                pageTrance.put("cli_res_type", "show");
                BEvent.showEvent(pageTrance, true, null);
                break;
        }
        // Runs for every position; cli_res_id is the raw position, so the VIP tab reports "2".
        Map<String, String> ebus = new ArrayMap<>();
        ebus.put("page_type", "tab_bar");
        ebus.put("cli_res_type", "fn_tab");
        ebus.put("cli_res_id", String.valueOf(position));
        ebus.put("cli_res_name", IreaderApplication.getInstance().getResources().getString(resId));
        ebus.put("act_type", "switch");
        BEvent.clickEvent(ebus, true, null);
    }


    /**
     * 上报底部 tab 切换，免流或精简模式下走 selectTabFree
     *
     * @param position
     */
    public static void selectTab(int position) {
        // Either free or lite mode routes through selectTabFree, whose positions follow the
        // category-list layout.
        if (FreeControl.getInstance().isCurrentFreeMode() || FreeControl.getInstance().isCurrentLiteMode()) {
            selectTabFree(position);
        } else {
            onTabSelected(position);
        }
    }

    /**
     * 免流或精简模式下上报底部 tab 切换
     *
     * @param position
     */
    public static void selectTabFree(int position) {
        // Defaults to the mine label, so both mine branches keep it while unmatched positions
        // reset it to 0.
        int resId = R.string.tab_me;
        // The order of checks decides overlapping positions. With welfare on, CATEGORY_TAB is 3,
        // so 2 reaches the welfare branch, 3 is category and 4 is mine (MINE_TAB_ALT). With
        // welfare off, 2 is category and 3 is mine. With the live tab on, 4 and 5 are taken by the
        // live branch before MINE_TAB_ALT is checked.
        if (position == MainTabConfig.SHELF_TAB) {
            ReaderStateRecover.setRecoverState(1);
            BEvent.event("cl_read");
            resId = R.string.tab_bookshelf;
        } else if (position == MainTabConfig.STORE_TAB) {
            ReaderStateRecover.setRecoverState(6);
            BEvent.event("cl_selection");
            resId = R.string.tab_bookstore;
        } else if (position == MainTabConfig.CATEGORY_TAB) {
            ReaderStateRecover.setRecoverState(7);
            resId = R.string.category;
        } else if (FreeControl.getInstance().isShowWelfare() && position == 2) {
            ReaderStateRecover.setRecoverState(9);
            resId = R.string.tab_welfare;
        } else if (LiveTabConfig.getInstance().isLiveTabEnabled()
                && (position == MainTabConfig.LIVE_EVENT_ID || position == MainTabConfig.MINE_EVENT_ID)) {
            // Live, like the store, also sends cl_selection, and it uses recover code 8.
            if (position == MainTabConfig.LIVE_EVENT_ID) {
                ReaderStateRecover.setRecoverState(8);
                resId = R.string.tab_live;
                BEvent.event("cl_selection");
            } else if (position == MainTabConfig.MINE_EVENT_ID) {
                ReaderStateRecover.setRecoverState(5);
                ArrayMap<String, String> pageTrance = new ArrayMap<>();
                pageTrance.put("page_type", "mine");
                pageTrance.put("page_name", "我的首页");
                pageTrance.put("cli_res_type", "show");
                BEvent.showEvent(pageTrance, true, null);
            } else {
                resId = 0;
            }
        } else if (position == MainTabConfig.MINE_TAB_ALT) {
            ReaderStateRecover.setRecoverState(5);
            ArrayMap<String, String> pageTrance = new ArrayMap<>();
            pageTrance.put("page_type", "mine");
            pageTrance.put("page_name", "我的首页");
            pageTrance.put("cli_res_type", "show");
            BEvent.showEvent(pageTrance, true, null);
        } else {
            resId = 0;
        }
        // Reports the switch twice: the click_tab stat from reportClickTab, then the same tab_bar
        // click event that onTabSelected sends.
        reportClickTab(IreaderApplication.getInstance().getResources().getString(resId));
        Map<String, String> ebus = new ArrayMap<>();
        ebus.put("page_type", "tab_bar");
        ebus.put("cli_res_type", "fn_tab");
        ebus.put("cli_res_id", String.valueOf(position));
        ebus.put("cli_res_name", IreaderApplication.getInstance().getResources().getString(resId));
        ebus.put("act_type", "switch");
        BEvent.clickEvent(ebus, true, null);
    }

    /**
     * Order is shelf, store, VIP (only with welfare), listen, mine. Without welfare the list index
     * and type differ after the store tab: listen is at index 2 with type 3 and mine at 3 with
     * type 4. Only shelf and store carry a tabUrl, and tabShow is never set here.
     */
    public static List<BookStoreBottomTab> getDefaultTabs() {
        if (defaultTabs != null) {
            return defaultTabs;
        }
        defaultTabs = new ArrayList<BookStoreBottomTab>();

        BookStoreBottomTab tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        tab.tabName = R.string.tab_bookshelf;
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = SHELF_TAB;
        tab.desc = "bookshelf_button";
        defaultTabs.add(tab);


        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tab.tabName = R.string.tab_bookstore;
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = STORE_TAB;
        tab.desc = "bookstore_button";
        defaultTabs.add(tab);
        if (FreeControl.getInstance().isShowWelfare()) {
            tab = new BookStoreBottomTab();
            tab.tabIconNormal = R.drawable.main_tab_icon_vip_n_new;
            tab.tabIconSelected = R.drawable.main_tab_icon_vip_p_new;
            tab.tabName = R.string.tab_vip;
            tab.type = VIP_TAB;
            tab.desc = "vip_button";
            defaultTabs.add(tab);
        }
        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_voice_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_voice_p_new;
        tab.tabName = R.string.tab_listenbook;
        tab.type = LISTEN_TAB;
        tab.desc = "listenbook_button";
        defaultTabs.add(tab);

        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab.tabName = R.string.tab_me;
        tab.type = MINE_TAB;
        tab.desc = "mine_button";
        defaultTabs.add(tab);
        return defaultTabs;
    }

    /**
     * Order is shelf, store, welfare (only with welfare), category, mine. It also sets
     * CATEGORY_TAB and MINE_TAB_ALT to the category and mine indexes of this list: 3 and 4 with
     * welfare, 2 and 3 without. Because the list is cached, those fields change again only after
     * clearCategoryTabs.
     */
    public static List<BookStoreBottomTab> getCategoryTabs() {
        if (categoryTabs != null) {
            return categoryTabs;
        }
        categoryTabs = new ArrayList<BookStoreBottomTab>();
        BookStoreBottomTab tab;

        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_shelf_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_shelf_p_new;
        tab.tabName = R.string.tab_bookshelf;
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = SHELF_TAB;
        tab.desc = "bookshelf_button";
        categoryTabs.add(tab);

        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_store_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_store_p_new;
        tab.tabName = R.string.tab_bookstore;
        tab.tabUrl = URL.URL_ONLINE_HOMEPAGE;
        tab.type = STORE_TAB;
        tab.desc = "bookstore_button";
        categoryTabs.add(tab);

        if (FreeControl.getInstance().isShowWelfare()) {
            tab = new BookStoreBottomTab();
            tab.tabIconNormal = R.drawable.main_tab_icon_welfare_n;
            tab.tabIconSelected = R.drawable.main_tab_icon_welfare_p;
            tab.tabName = R.string.tab_welfare;
            // The welfare tab is typed LIVE_TAB (5) here, not VIP_TAB.
            tab.type = LIVE_TAB;
            tab.desc = "welfare_button";
            categoryTabs.add(tab);
            CATEGORY_TAB = 3;
            MINE_TAB_ALT  = 4;
        }else{
            CATEGORY_TAB = VIP_TAB;
            MINE_TAB_ALT  = LISTEN_TAB;
        }

        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_classify_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_classify_p_new;
        tab.tabName = R.string.category;
        // The category tab's type 6 has no named constant in this class.
        tab.type = 6;
        tab.desc = "categary_button";
        categoryTabs.add(tab);

        tab = new BookStoreBottomTab();
        tab.tabIconNormal = R.drawable.main_tab_icon_mine_n_new;
        tab.tabIconSelected = R.drawable.main_tab_icon_mine_p_new;
        tab.tabName = R.string.tab_me;
        tab.type = MINE_TAB;
        tab.desc = "mine_button";
        categoryTabs.add(tab);

        return categoryTabs;
    }

    /**
     * tabIndex is a default-tab type. Store, VIP and listen first ask PluginHelper for a fragment
     * keyed by the page path or URL, and fall back to a WebFragment built from the same bundle.
     * Mine, and any other value, gets a MineFragment with mine page arguments.
     */
    public static BaseFragment createTabFragment(int tabIndex) {
        BaseFragment fr = null;
        String pluginKey;
        switch (tabIndex) {
            case SHELF_TAB:
                fr = new BookShelfContainerFragment();
                break;
            case STORE_TAB: {
                // pluginwebdiff_bookstore/BookStoreFragment
                String cuPath = PluginHelper.getPluginPath("pluginwebdiff_bookstore") + "/BookStoreFragment";
                // The store is the only tab flagged as both multi-tab and book library; listen is
                // multi-tab only.
                Bundle bundle = MainTabConfig.createChannelBundle(cuPath, APP.getResources().getString(R.string.tab_bookstore), true, true);
                fr = PluginHelper.createFragment(cuPath, bundle);
                if (fr == null) {
                    // 插件未提供时使用 WebFragment
                    fr = WebFragment.newInstance(bundle);
                }
                break;
            }
            case VIP_TAB: {
                String cu = URL.URL_CHANNEL_VIP + "&style=1";
                Bundle bundle = MainTabConfig.createChannelBundle(cu, APP.getResources().getString(R.string.tab_vip), false, false);
                fr = PluginHelper.createFragment(cu, bundle);
                if (fr == null) {
                    // 插件未提供时使用 WebFragment
                    fr = WebFragment.newInstance(bundle);
                }

                break;
            }
            case LISTEN_TAB: {
                String cu = URL.URL_CHANNEL_LISTEN_BOOK + "&style=1";
                Bundle bundle = MainTabConfig.createChannelBundle(cu, APP.getResources().getString(R.string.tab_listenbook), true, false);
                fr = PluginHelper.createFragment(cu, bundle);

                if (fr == null) {
                    // 插件未提供时使用 WebFragment
                    fr = WebFragment.newInstance(bundle);
                }
                break;
            }
            case MINE_TAB: {
                fr = new MineFragment();
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "mine");
                bundle.putString("page", "我的");
                fr.setArguments(bundle);
                break;
            }
            default:
                fr = new MineFragment();
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "mine");
                bundle.putString("page", "我的");
                fr.setArguments(bundle);
                break;
        }
        // Each branch leaves a fragment whose class name gives a plugin key. A plugin registered
        // for it replaces the fragment and gets the same arguments.
        pluginKey = PluginHelper.getPluginKey(fr.getClass().getName());
        BaseFragment plugImp = PluginHelper.createFragment(pluginKey, fr.getArguments());
        if (plugImp != null) {
            fr = plugImp;
        }
        return fr;

    }

    /**
     * Indexes follow the category-list layout and read the mutable CATEGORY_TAB. With welfare on:
     * 2 gives the welfare page, 3 category, and 4 live or mine. With welfare off: 2 gives
     * category, 3 falls to the final else (mine with arguments), and 4 gives live or mine.
     */
    public static BaseFragment createFreeTabFragment(int tabIndex) {
        BaseFragment fr = null;
        String pluginKey;

        Bundle bundle = null;

        if (tabIndex == SHELF_TAB) {
            fr = new BookShelfContainerFragment();
        } else if (tabIndex == STORE_TAB) {
            // pluginwebdiff_bookstore/BookStoreFragment
            String cuPath = PluginHelper.getPluginPath("pluginwebdiff_bookstore") + "/BookStoreFragment";
            bundle = MainTabConfig.createChannelBundle(cuPath, APP.getResources().getString(R.string.tab_bookstore), true, true);
            fr = PluginHelper.createFragment(cuPath, bundle);
            if (fr == null) {
                fr = WebFragment.newInstance(bundle);
            }
        } else if (tabIndex == CATEGORY_TAB) {
            String cu = URL.URL_ONLINE_CATEGORY + "&style=1";
            bundle = MainTabConfig.createChannelBundle(cu, APP.getResources().getString(R.string.category), false, false);
            fr = PluginHelper.createFragment(cu, bundle);
            if (fr == null) {
                fr = WebFragment.newInstance(bundle);
            }
        } else if (tabIndex == MINE_TAB_FREE) {
            if (LiveTabConfig.getInstance().isLiveTabEnabled()) {
                String cuPath = PluginHelper.getPluginPath("pluginwebdiff_bookstore") + "/LiveTabFragment";
                bundle = MainTabConfig.createChannelBundle(cuPath, APP.getResources().getString(R.string.tab_live), false, false);
                fr = PluginHelper.createFragment(cuPath, bundle);
                if (fr == null) {
                    fr = WebFragment.newInstance(bundle);
                }
            } else {
                // This MineFragment gets no arguments, unlike the one in the final else.
                fr = new MineFragment();
            }
        } else if (tabIndex == VIP_TAB) {
            if (!FreeControl.getInstance().isShowWelfare()) {
                String cu = URL.URL_ONLINE_CATEGORY + "&style=1";
                bundle = MainTabConfig.createChannelBundle(cu, APP.getResources().getString(R.string.category), false, false);
                fr = PluginHelper.createFragment(cu, bundle);
                if (fr == null) {
                    fr = WebFragment.newInstance(bundle);
                }
            } else {
                // The welfare page is always a WebFragment, built without a URL-keyed plugin
                // lookup, though the class-name lookup below still applies.
                bundle = MainTabConfig.createWelfareBundle();
                fr = WebFragment.newInstance(bundle);
            }
        } else {
            fr = new MineFragment();
            bundle = new Bundle();
            bundle.putString("page_type", "mine");
            bundle.putString("page", "我的");
            fr.setArguments(bundle);
        }
        pluginKey = PluginHelper.getPluginKey(fr.getClass().getName());
        BaseFragment plugImp = PluginHelper.createFragment(pluginKey, fr.getArguments());
        if (plugImp != null) {
            fr = plugImp;
        }

        return fr;
    }

    /**
     * Uses fixed indexes that ignore the welfare flag and the mutable fields: 0 shelf, 1 store, 2
     * category, 3 live or mine. Any other index gives a MineFragment with no arguments, then the
     * same class-name plugin swap as the other factories runs.
     */
    public static BaseFragment createLiteTabFragment(int tabIndex) {
        BaseFragment fr = null;
        String pluginKey;

        Bundle bundle = null;

        if (tabIndex == SHELF_TAB) {
            fr = new BookShelfContainerFragment();
        } else if (tabIndex == STORE_TAB) {
            // pluginwebdiff_bookstore/BookStoreFragment
            String cuPath = PluginHelper.getPluginPath("pluginwebdiff_bookstore") + "/BookStoreFragment";
            bundle = MainTabConfig.createChannelBundle(cuPath, APP.getResources().getString(R.string.tab_bookstore), true, true);
            fr = PluginHelper.createFragment(cuPath, bundle);
            if (fr == null) {
                fr = WebFragment.newInstance(bundle);
            }
        } else if (tabIndex == CATEGORY_TAB_MODE) {
            String cu = URL.URL_ONLINE_CATEGORY + "&style=1";
            bundle = MainTabConfig.createChannelBundle(cu, APP.getResources().getString(R.string.category), false, false);
            fr = PluginHelper.createFragment(cu, bundle);
            if (fr == null) {
                fr = WebFragment.newInstance(bundle);
            }
        } else if (tabIndex == 3) {
            if (LiveTabConfig.getInstance().isLiveTabEnabled()) {
                String cuPath = PluginHelper.getPluginPath("pluginwebdiff_bookstore") + "/LiveTabFragment";
                bundle = MainTabConfig.createChannelBundle(cuPath, APP.getResources().getString(R.string.tab_live), false, false);
                fr = PluginHelper.createFragment(cuPath, bundle);
                if (fr == null) {
                    fr = WebFragment.newInstance(bundle);
                }
            } else {
                fr = new MineFragment();
            }
        } else {
            fr = new MineFragment();
        }
        pluginKey = PluginHelper.getPluginKey(fr.getClass().getName());
        BaseFragment plugImp = PluginHelper.createFragment(pluginKey, fr.getArguments());
        if (plugImp != null) {
            fr = plugImp;
        }

        return fr;
    }


    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void onFragmentSwitched(BaseFragment fragment, String targetTag, int position) {
    }

    /**
     * Bundle shared by channel pages: title, title bar and background are shown, the page counts
     * as a home page, and data loads when it becomes visible. The two flags set book-library and
     * multi-tab mode.
     */
    public static Bundle createChannelBundle(String url, String name, boolean multiTab, boolean bookLibrary) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitlebar", true);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("isHomePage", true);
        bundle.putBoolean("isBookLibrary", bookLibrary);
        bundle.putBoolean("isMultiTab", multiTab);
        bundle.putString("channelName", name);
        bundle.putBoolean("loadDataOnVisible", true);
        // 追加频道访问统计参数
        String suffix = "?pca=channel-visit";
        // The query check runs on the appendURLParam result, not on the input. For a result
        // a/b?x=1 the url becomes a/b?x=1&pca=channel-visit; for a/b it becomes
        // a/b?pca=channel-visit.
        String fullUrl = URL.appendURLParam(url);
        if (fullUrl.contains("?")) {
            suffix = "&pca=channel-visit";
        }
        bundle.putString("url", fullUrl + suffix);

        return bundle;
    }

    /**
     * Reads the default list, so selectedTabIndex is an index into that list, not into the
     * category list. A non-empty tabShow wins over the tabName string resource. Any exception is
     * logged and "unknown" is returned.
     */
    public static String getSelectedTabName() {
        String tabName = "unknown";
        try {
            // 列表为空、上下文为空或下标越界时返回 unknown
            if (getDefaultTabs()== null || APP.getAppContext() == null || getDefaultTabs().size() == 0 ||
                    selectedTabIndex >= getDefaultTabs().size()) {
                return tabName;
            }
            if (TextUtils.isEmpty(getDefaultTabs().get(selectedTabIndex).tabShow)) {
                tabName = APP.getAppContext().getString(getDefaultTabs().get(selectedTabIndex).tabName);
            } else {
                tabName = getDefaultTabs().get(selectedTabIndex).tabShow;
            }
        } catch (Exception e){
            LOG.e(e);
        }
        return tabName;
    }

    /**
     * Unlike createChannelBundle, this hides the title and title bar and does not defer loading
     * until visible. It adds needHandleNviAgainMsg with an interval of 1000, and the url comes
     * from getWelfareUrl.
     */
    public static Bundle createWelfareBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("isShow", true);
        bundle.putBoolean("isShowTitlebar", false);
        bundle.putBoolean("isShowBackground", true);
        bundle.putBoolean("isHomePage", true);
        bundle.putString("channelName", APP.getResources().getString(R.string.tab_welfare));
        bundle.putBoolean("needHandleImmersive", false);
        bundle.putBoolean("loadDataOnVisible", false);
        bundle.putBoolean("needHandleNviAgainMsg", true);
        bundle.putInt("handleNviAgainInterval", 1000);
        bundle.putString("url", getWelfareUrl());
        return bundle;
    }


    /**
     * The experiment that gives the welfare tab its other icon: on it, the tab shows no box
     * countdown. Off unless the experiment turns it on.
     */
    public static boolean welfareIconAlt;

    /**
     * The parameters that the links to the welfare pages carry ("k=v&k=v", no separator in
     * front): whether the app shows the welfare tab, and whether the welfare icon experiment is on.
     */
    public static String getWelfareParams() {
        return "welfare_tab=" + (FreeControl.getInstance().isShowWelfare() ? 1 : 0)
                + "&icon_alt=" + (welfareIconAlt ? 1 : 0);
    }

    /**
     * Example: if appendURLParam returns a/w with no '?', the URL becomes
     * a/w?welfare_tab=1&icon_alt=0 when welfare is shown and the icon experiment is off.
     * UrlWrapper.wrap then wraps the result.
     */
    public static String getWelfareUrl() {
        String url = URL.appendURLParam(URL.URL_ONLINE_WELFARE);
        url += (url.contains("?") ? "&" : "?") + getWelfareParams();
        return UrlWrapper.wrap(url);
    }

    /** Whether a logged-out tap on the shelf's sign-in area leads to the login screen. */
    public static boolean loginGuideEnabled = true;

    public static boolean isLoginGuideEnabled() {
        return loginGuideEnabled;
    }

    /**
     * These checks compare against default-tab types, so they assume currentTabType holds a type
     * rather than a category-list index.
     */
    public static boolean isBookshelfTab() {
        return currentTabType == SHELF_TAB;
    }

    public static boolean isBookstoreTab() {
        return currentTabType == STORE_TAB;
    }

    public static boolean isMineTab() {
        return currentTabType == MINE_TAB;
    }

    /**
     * Normal mode expects MINE_TAB (4). Free or lite mode expects LIVE_TAB (5) when the live tab
     * is on, else MINE_TAB_ALT, which is 3 or 4 once getCategoryTabs has run.
     */
    public static boolean isLastTab() {
        int curTab;
        if (!FreeControl.getInstance().isCurrentLiteMode() && !FreeControl.getInstance().isCurrentFreeMode()) {
            curTab = MINE_TAB;
        } else if (LiveTabConfig.getInstance().isLiveTabEnabled()) {
            curTab = LIVE_TAB;
        } else {
            curTab = MINE_TAB_ALT;
        }
        return currentTabType == curTab;
    }


    public static boolean isVipTab() {
        return currentTabType == VIP_TAB;
    }

    /**
     * The next getCategoryTabs call rebuilds the list with the current welfare flag and resets
     * CATEGORY_TAB and MINE_TAB_ALT; the default list has no matching reset.
     */
    public static void clearCategoryTabs() {
        if (categoryTabs != null) {
            categoryTabs = null;
        }
    }


    /** The welfare tab's tips, kept as a JSON array of {priorityKey, text}, first the top one. */
    private static final String WELFARE_TAB_TIPS_KEY = "welfare_tab_tips";
    /** The priority keys of the welfare tips already seen on the welfare tab, as a JSON array. */
    private static final String WELFARE_TIP_SHOWN_KEY = "welfare_tab_tips_shown";

    /**
     * The top welfare tab tip not yet seen, or null. A tip whose priorityKey is "key_red_point"
     * asks for the tab's red dot.
     */
    public static TabTip getTopTip() {
        // Both arrays default to "[]" when the preference is absent. Tips are scanned in stored
        // order, entries that are not objects are skipped, and the first tip whose priorityKey is
        // not among the shown keys wins. A missing priorityKey reads as "", so such a tip counts
        // as seen once "" is recorded. Malformed JSON is logged and yields null.
        try {
            JSONArray tips = new JSONArray(SPHelperTemp.getInstance().getString(WELFARE_TAB_TIPS_KEY, "[]"));
            JSONArray shownKeys = new JSONArray(SPHelperTemp.getInstance().getString(WELFARE_TIP_SHOWN_KEY, "[]"));
            for (int i = 0; i < tips.length(); i++) {
                JSONObject item = tips.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                TabTip tip = new TabTip();
                tip.priorityKey = item.optString("priorityKey");
                tip.text = item.optString("text");
                boolean seen = false;
                for (int j = 0; j < shownKeys.length(); j++) {
                    if (tip.priorityKey.equals(shownKeys.optString(j))) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    return tip;
                }
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return null;
    }

    /** The welfare tab's badge text: the top tip's text, "" when there is none. */
    public static String getWelfareTipText() {
        TabTip tip = getTopTip();
        return tip == null ? "" : tip.text;
    }

    /** The user is on the welfare tab: its top tip has been seen and is not shown again. */
    public static void markWelfareTipShown() {
        // Appends the current top tip's key to the shown list, so the next getTopTip returns the
        // following unseen tip. Any tips sharing that priorityKey are hidden by the same mark.
        TabTip tip = getTopTip();
        if (tip == null) {
            return;
        }
        try {
            JSONArray shownKeys = new JSONArray(SPHelperTemp.getInstance().getString(WELFARE_TIP_SHOWN_KEY, "[]"));
            shownKeys.put(tip.priorityKey);
            SPHelperTemp.getInstance().setString(WELFARE_TIP_SHOWN_KEY, shownKeys.toString());
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /** Forgets the welfare tab's tips and which were seen. */
    public static void clearWelfareTabTip() {
        // Afterwards getTopTip returns null until the tips key is written again; this class writes
        // that key only here.
        SPHelperTemp.getInstance().setString(WELFARE_TAB_TIPS_KEY, "[]");
        SPHelperTemp.getInstance().setString(WELFARE_TIP_SHOWN_KEY, "[]");
    }

    /** A tip on the welfare tab: its text, and the kind of tip (priorityKey). */
    public static class TabTip {
        public String priorityKey;
        public String text;
    }

    /**
     * Serializable entry of a tab list. The icon and name fields are resource ids, type is one of
     * the tab type values (or 6 for category), and a non-empty tabShow replaces the name in
     * getSelectedTabName.
     */
    public static class BookStoreBottomTab implements Serializable {
        public int tabIconNormal;
        public int tabIconSelected;
        public int tabName;
        public String tabUrl;
        public int type;
        public String desc;
        public String tabShow;

        /**
         * True only for type 4 while the live tab is enabled.
         */
        public boolean isTabLive() {
            return this.type == 4 && LiveTabConfig.getInstance().isLiveTabEnabled();
        }
    }
}
