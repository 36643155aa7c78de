/*
 * Runs the book-store screen. It shows a ViewPager of channel pages under a tab strip and a top
 * toolbar whose background alpha, opacity and tab colors follow the page in view. It also manages
 * a cold-start continue-reading popup, a pendant float window with its transform dialog, a daily
 * recommendation guide popup and a delayed phone-state permission request. The presenter loads
 * data and feeds channel lists and the search word back through updateChannels and setSearchWord,
 * which post their work to the handler. While dragging, onPageScrolled blends the toolbar between
 * the ILibraryTabLinkageItem of the left and right pages; once a page is selected, onTabSelected
 * binds listeners to that page's item. onViewCreated builds the adapter and finds every view that
 * later callbacks touch, so those callbacks assume it has already run.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.guide.GuideBarPopup;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.permission.FeatureSwitch;
import com.vellelor.cata.zyts.recommend.GuideStrategy;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;
import com.vellelor.cata.zyts.timer.CountDownHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountChangeAdapter;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView2;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.ui.view.FloatWindowView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.DrawableUtil;
import com.torbedor.iReader.read.ui.ReadTimeHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import app.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;
import com.torbedor.iReader.ui.view.widget.OnPullDownListener;
import com.torbedor.iReader.ui.view.widget.OnScrollChangedListener;
import com.torbedor.iReader.ui.view.widget.OnTabColorChangeListener;
import com.torbedor.iReader.ui.window.ITransformDialogDismiss;
import com.torbedor.iReader.ui.window.TransformDialogToPendantDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * The generic parameter types mPresenter as BookLibraryPresenter, which the search clicks, the
 * cold-open popups and onResume call for keywords and data.
 */
public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter> {

    /*****************************************
     * 书城 推荐信息流引导浮窗 资源位
     ****************************************/

    private GuideBarPopup recommendGuideView; //推荐引导浮窗

    /**
     * Found in onViewCreated. initRecommendGuide attaches the guide popup here with MATCH_PARENT
     * width and WRAP_CONTENT height (-1, -2).
     */
    private ViewGroup recommendGuideContainer; //推荐引导浮窗容器

    /*****************************************
     * 书城首页 推荐信息流引导
     ****************************************/

    public void checkRecommendGuide() {
        // Stops at once while GuideStrategy reports its own guide should show. The same test
        // repeats in showRecommendGuide and initRecommendGuide, and onStart cancels the countdown
        // in that case.
        if (GuideStrategy.Companion.shouldShowGuide()) {
            return;
        }

        // The callback can arrive after this call returns, so it re-checks isViewDestroyed, the
        // activity and detachment before touching views. Only a target user on a live view reaches
        // showRecommendGuide.
        RecommendGuideManager.Companion.getInstance().registerUserStateCallback(isTargetUser -> {
            if (!isTargetUser) {
                LOG.I(LOG_TAG, "不是目标用户");
                return;
            }

            if (isViewDestroyed || getActivity() == null || isDetached()) {
                LOG.I(LOG_TAG, "页面已销毁");
                return;
            }

            showRecommendGuide();
        });
    }

    /**
     * The gates run in order: popup built, GuideStrategy off, thirty-day task either completed or
     * never started, no show yet today for this key, popup not already visible. Only when every
     * gate passes does it hide the cold-open popup, show the guide and record the show.
     */
    private void showRecommendGuide() {
        if (recommendGuideView == null) {
            LOG.I(LOG_TAG, "初始化异常");
            return;
        }

        if (GuideStrategy.Companion.shouldShowGuide()) {
            return;
        }

        // Blocks only a task that has started but not completed. A task that was never started
        // lets the guide through.
        if (!RecommendGuideManager.Companion.getInstance().isTaskCompleted() &&
                RecommendGuideManager.Companion.getInstance().isTaskStarted()) {
            LOG.I(LOG_TAG, "不显示：30天引导流程未完成");
            return;
        }

        // The key comes from AdUtil.buildUserNamePreKey. With the check below, a count of 1 or
        // more for today stops the guide, so it appears at most once per day for that key.
        final String showKey = AdUtil.buildUserNamePreKey("sp_key_recommend_guide_is_show");
        final int todayShowCount = AdUtil.getTodayCount(showKey);
        if (todayShowCount >= 1) {
            LOG.I(LOG_TAG, "不显示：显示次数：" + todayShowCount);
            return;
        }

        if (isRecommendGuideShowing()) {
            LOG.I(LOG_TAG, "不显示：正在显示：显示次数：" + todayShowCount);
            return;
        }

        LOG.I(LOG_TAG, "显示：显示次数：" + todayShowCount);

        // The cold-open popups are hidden first, so the guide and those popups are never on screen
        // together.
        setColdPopGone();

        recommendGuideView.setPageInfo(new Pair<>("书城", "bookmall"));
        recommendGuideView.show();

        // The count is written only after show(), so none of the early returns above uses up
        // today's allowance.
        AdUtil.setTodayCount(showKey);
    }

    /**
     * Null-safe. Returns false before initRecommendGuide has built the popup, or when it returned
     * early for lack of a context.
     */
    private boolean isRecommendGuideShowing() {
        return recommendGuideView != null && recommendGuideView.isShowing();
    }

    /**
     * Refreshes only a popup that is visible. It runs after an account switch and when the
     * recommend task completes.
     */
    private void refreshRecommendGuide() {
        if (isRecommendGuideShowing()) {
            recommendGuideView.refresh();
        }
    }

    /**
     * Log tag shared by every recommend-guide message in this class.
     */
    private static final String LOG_TAG = "book_library_recommend_guide";

    /**
     * Total length of the guide countdown: 10 × 1000 ms, ticking every 1000 ms. onStart restarts
     * it from the full 10 s each time until it first finishes.
     */
    public static final long RECOMMEND_COUNTDOWN_MS = 10 * 1000L;

    /**
     * Created only when GuideStrategy is off during init. onFinish sets it back to null, so
     * onStart and onStop ignore it after the first completion.
     */
    @Nullable
    private CountDownHelper recommendCountDown;

    /**
     * Called last in onViewCreated, after recommendGuideContainer is found. The account listener,
     * the popup and the task-complete listener are set up whenever a context exists; the
     * user-state listener, the flow3 task and the countdown only when GuideStrategy is off.
     * onDestroyView removes the listeners that were registered.
     */
    private void initRecommendGuide() {

        // Without a context nothing is registered and recommendGuideView stays null, so
        // showRecommendGuide later logs and returns.
        if (getContext() == null) {
            return;
        }

        /*****************************************
         * 账号切换
         ****************************************/

        accountChangeListener = new AccountChangeAdapter() {
            // After an account switch, a visible guide is refreshed with the new account's state.
            @Override
            public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                LOG.I(LOG_TAG, "账号切换");
                refreshRecommendGuide();
                // The re-check is posted through getHandler, which may be the current page's
                // handler. It runs only if the countdown has already finished and the fragment is
                // resumed; before that, the countdown's own onFinish performs the check.
                getHandler().post(() -> {
                    if (isCountDownFinished && isResumed()) {
                        checkRecommendGuide();
                    }
                });
                return false;
            }
        };

        Account.getInstance().addChangeCallback(accountChangeListener);

        recommendGuideView = new GuideBarPopup(getContext(), 2);
        recommendGuideView.attachTo(recommendGuideContainer, new FrameLayout.LayoutParams(-1, -2));

        // Registered before the GuideStrategy early return. It is a final field, so onDestroyView
        // removes it without a null check.
        RecommendGuideManager.Companion.getInstance().addTaskCompleteListener(taskCompleteListener);

        // This early return skips the state listener, the flow3 task and the countdown.
        // recommendCountDown and userStateCallback stay null, and onStart and onDestroyView skip
        // them.
        if (GuideStrategy.Companion.shouldShowGuide()) {
            return;
        }

        // Acts only for a target user once the countdown has ended. Before the countdown ends,
        // onFinish performs the same check itself.
        userStateCallback = isTargetUser -> {
            if (isTargetUser) {
                if (isCountDownFinished) {
                    checkRecommendGuide();
                }
            }
        };
        RecommendGuideManager.Companion.getInstance().addStateListener(userStateCallback);

        // The thirty-day task is started only when the flow version is exactly "flow3".
        if ("flow3".equals(ABTestUtil.getFlowVersion())) {
            RecommendGuideManager.Companion.getInstance().startThirtyTask(null);
        }

        // 10 s in total with a 1 s interval. onStart starts it, and onStop cancels it.
        recommendCountDown = new CountDownHelper(RECOMMEND_COUNTDOWN_MS, 1000L);
        recommendCountDown.setListener(new CountDownHelper.ListenerAdapter() {
            @Override
            public void onFinish() {
                LOG.I(LOG_TAG, "倒计时结束");
                // Clearing the field stops onStart from restarting a finished countdown. The flag
                // lets later account and user-state callbacks go straight to checkRecommendGuide.
                recommendCountDown = null;
                isCountDownFinished = true;

                // Same task gate as in showRecommendGuide, applied before the user-state query is
                // made at all.
                if (!RecommendGuideManager.Companion.getInstance().isTaskCompleted()
                        && RecommendGuideManager.Companion.getInstance().isTaskStarted()) {
                    LOG.I(LOG_TAG, "不显示：30天引导流程未完成");
                    return;
                }

                checkRecommendGuide();
            }
        });
    }

    /**
     * Kept as a final field so the very same instance is added in initRecommendGuide and removed
     * in onDestroyView.
     */
    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = () -> {
        refreshRecommendGuide();
    };

    /**
     * Stays null when GuideStrategy was on during init. onDestroyView null-checks it before
     * removing it.
     */
    private PluginRely.IRecommendTaskWrapper.UserStateCallback userStateCallback = null;

    /**
     * Stays null if initRecommendGuide returned early for lack of a context. onDestroyView
     * null-checks it.
     */
    private AccountChangeAdapter accountChangeListener = null;

    /*****************************************
     * 页面生命周期
     ****************************************/

    private boolean isViewDestroyed = false;

    /**
     * Set to true only by the countdown's onFinish, and nothing in this class sets it back to
     * false. The account and user-state callbacks read it to decide whether to check the guide
     * directly.
     */
    private boolean isCountDownFinished = false;

    /**
     * Hands the result to the page currently shown, then to this fragment's own handling.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (channelViewPager != null && channelAdapter != null) {
            BaseFragment currentFragment = channelAdapter.getCurrentFragment();
            if (currentFragment != null) {
                // onFragmentResult is protected in BaseFragment, so it is looked up and invoked on
                // the other fragment by reflection. Failures are only logged, and super still runs
                // afterwards.
                Method method = Util.getMethod(BaseFragment.class,
                        "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
                try {
                    method.invoke(currentFragment, requestCode, resultCode, data);
                } catch (IllegalAccessException e) {
                    LOG.E("log", e.getMessage());
                } catch (InvocationTargetException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }

        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The asynchronous user-state callback in checkRecommendGuide reads this flag.
        // onViewCreated sets it back to false when a view is built again.
        isViewDestroyed = true; //页面可能销毁，标志下

        // Every listener added in initRecommendGuide is detached here, so the managers no longer
        // call into a destroyed view.
        RecommendGuideManager.Companion.getInstance().removeTaskCompleteListener(taskCompleteListener);

        if (accountChangeListener != null) {
            Account.getInstance().removeChangeCallback(accountChangeListener);
        }

        if (userStateCallback != null) {
            RecommendGuideManager.Companion.getInstance().removeStateListener(userStateCallback);
        }

        super.onDestroyView();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookstore);
    }

    @Override
    protected void setPageInfo() {
    }

    /**
     * Root FrameLayout-like container. addFloatView inserts the float window into it, and
     * postDelayedRefresh posts to it.
     */
    ViewGroup rootView; // 根布局view
    private ViewGroup toolBar; // 顶部工具栏
    /**
     * Background of the toolbar. Its alpha (0–255) follows how far the current page has scrolled.
     */
    private MainTabDrawable toolBarDrawable; // 顶部工具栏的背景
    /**
     * Last alpha given to toolBarDrawable, from 0 to 255. animateToolBarAlpha starts from it, the
     * scroll listener compares it with 0x7F, and onViewCreated reapplies it to a new drawable.
     */
    private int toolBarAlpha; // 顶部工具栏的背景透明度

    private ViewPager channelViewPager;
    TabStripView tabStrip; // tab栏
    ImageView searchIcon; // 搜索icon
    ViewGroup searchContainer; // 搜索容器
    private ColdOpenBookPopView coldOpenPopView;
    private ColdOpenBookPopView2 coldOpenPopView2;
    private ViewGroup coldParent;
    private ChannelPagerAdapter channelAdapter;
    private EmptyUI emptyView;
    /**
     * Pixel height used to scale scroll distance into alpha: 56dp, plus the status bar height when
     * the activity draws under a transparent status bar.
     */
    private int toolBarHeight;

    /**
     * The current page's tab colors. When the toolbar alpha drops below 0x7F, the scroll listener
     * animates back to these.
     */
    private int tabSelectedColor = 0xFF333333;
    private int tabUnselectedColor = 0x80333333;

    // 当ViewPager处于静止状态（非手指拖动的时候），我们会根据当前显示的fragment，主动刷新工具栏外观，此时顶部工具栏的样式都按照scrollAlpha来确定
    // 当ViewPager处于dragging（手指拖动的时候），我们会根据当前Fragment的某个fraction属性来刷新外观，此时不同Fragment的fraction必须规格统一
    // 这里的fraction可能是滑动的百分比，也可能是下拉刷新的百分比
    // 不同工具栏上的元素可能需要不同的行为，比如工具条的背景需要根据滑动的比例来显示，而tab栏则要根据下拉刷新的比例来显示

    private ValueAnimator alphaAnimator;
    /**
     * Runs the tab color transition. onPageScrolled and the color-change listener cancel it so
     * their direct colors win.
     */
    private ValueAnimator tabColorAnimator;
    /**
     * Decided once, on the first tab selection. While it is true, onPageScrolled leaves the search
     * container's alpha unchanged.
     */
    boolean toolBarRetrenched;

    /**
     * True while the scroll-to-top animation in refreshCurrentTab is running.
     */
    private boolean isWebScrolling;

    /**
     * Set by a tab click (true only when the click moves to another tab). onPageSelected reads it
     * to label the event as click or slide, then clears it.
     */
    private boolean isTabClick;

    /**
     * The item whose listeners are currently bound. It stays null until onTabSelected first finds
     * an item.
     */
    private ILibraryTabLinkageItem currentTabItem;

    private TextView readHistoryText;
    private TextView searchWordText;
    private LinearLayout readHistoryLayout;
    private LinearLayout searchButtonLayout;
    private ImageView historyIcon;
    /**
     * Fallback colors: getTabColor uses them when a page has no item, and the scroll listener
     * animates to them once the toolbar becomes mostly opaque.
     */
    private int defaultSelectedTabColor = 0xFF333333; // 默认选中tab颜色
    private int defaultUnselectedTabColor = 0x80333333;

    /**
     * Duration of the web page scroll-to-top animation in refreshCurrentTab.
     */
    private static final long ANIM_DURATION_MS = 500L;

    /**
     * Only one transform dialog is kept at a time. showPendantDialog refuses to build a second
     * while this one is showing.
     */
    private TransformDialogToPendantDialog pendantDialog;

    public BookLibraryFragment() {
        // The presenter is set in the constructor, so mPresenter is ready before onViewCreated
        // calls loadData.
        setPresenter(new BookLibraryPresenter(this));
    }

    private ILibraryTabLinkageItem getTabLinkageItem(int position) {
        // Goes through the channel's mFragmentClient via getFragmentAt. A WebFragment is searched
        // from its content view and other fragments from their root view. Returns null when there
        // is no fragment or no matching view.
        Fragment fragment = getFragmentAt(position);
        ILibraryTabLinkageItem item = null;
        if (fragment instanceof WebFragment) {
            item = findTabLinkageItem(((WebFragment) fragment).getContentView());
        } else if (fragment != null) {
            item = findTabLinkageItem(fragment.getView());
        }
        return item;
    }

    /**
     * 返回true，表示工具栏处于收缩状态
     */
    public boolean isToolBarRetrenched(ILibraryTabLinkageItem item) {
        // A null item counts as not retrenched.
        return item == null ? false : item.isRetrenchToolBar();
    }

    /**
     * 获取当前页面的滑动距离
     *
     * @return Alpha 值
     */
    public int getScrollAlpha(ILibraryTabLinkageItem item) {
        // Maps scroll distance to alpha relative to toolBarHeight, using integer math clamped to
        // 0–255. With toolBarHeight 200 px, scrollY 100 gives 100×255/200 = 127, and scrollY 400
        // gives 510, clamped to 255. A null item gives 0.
        return item == null ? 0 : Math.max(Math.min(item.getCustomScrollY() * 255 / toolBarHeight, 255), 0);
    }

    /**
     * 插值生成alpha值
     */
    public int interpolateScrollAlpha(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float fraction) {
        int fromAlpha = getScrollAlpha(fromItem);
        int toAlpha = getScrollAlpha(toItem);
        // Linear blend, truncated to int. From 0 to 255 at fraction 0.5 gives 127.
        return (int) (fromAlpha + fraction * (toAlpha - fromAlpha));
    }

    public float getPullDownFraction(ILibraryTabLinkageItem item) {
        // Clamped to the range 0 to 1. A null item gives 0.
        return item == null ? 0 : Math.max(Math.min(item.getPullDownPercent(), 1f), 0);
    }

    /**
     * Redraws the tab strip's red points. It is a no-op before onViewCreated has found the strip.
     */
    public void invalidateRedPoint() {
        if (tabStrip != null) {
            tabStrip.invalidateRedPoint();
        }
    }

    public float interpolatePullFraction(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float fraction) {
        float fromFraction = getPullDownFraction(fromItem);
        float toFraction = getPullDownFraction(toItem);
        // Linear blend of the two pages' pull-down fractions. onPageScrolled uses 1 minus this as
        // the toolbar opacity, so a fully pulled page hides the toolbar.
        return fromFraction + fraction * (toFraction - fromFraction);
    }

    /**
     * 根据两个页面工具栏的收缩状态，计算切换过程中的比例
     */
    public float getTabTransitionFraction(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float fraction) {
        // Gives the search container's opacity during a swipe. Both retrenched gives 0, neither
        // gives 1, retrenched to expanded gives fraction, and expanded to retrenched gives 1 −
        // fraction. At offset 0.3 from expanded to retrenched the result is 0.7.
        boolean fromRetrenched = isToolBarRetrenched(fromItem);
        boolean toRetrenched = isToolBarRetrenched(toItem);
        if (fromRetrenched) {
            return toRetrenched ? 0f : fraction;
        } else {
            return toRetrenched ? 1f - fraction : 1f;
        }
    }

    /**
     * 根据插值生成选中的颜色
     */
    private int interpolateSelectedColor(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float fraction) {
        // Each side falls back to the default selected color when its item is null, then the two
        // are blended by fraction with Util.getColor.
        int fromColor = getTabColor(fromItem, true);
        int toColor = getTabColor(toItem, true);
        return Util.getColor(fraction, fromColor, toColor);
    }

    private int getTabColor(ILibraryTabLinkageItem item, boolean isSelected) {
        int tabColor;
        // No item means the page has no linkage view, so the default colors stand in.
        if (item == null) {
            tabColor = isSelected ? defaultSelectedTabColor : defaultUnselectedTabColor;
        } else {
            tabColor = isSelected ? item.getSelectedTabColor() : item.getUnSelectedTabColor();
        }
        return tabColor;
    }

    /**
     * 根据插值生成未选中的颜色
     */
    private int interpolateUnselectedColor(ILibraryTabLinkageItem fromItem, ILibraryTabLinkageItem toItem, float fraction) {
        // Same blend as the selected color, but using each page's unselected color.
        int fromColor = getTabColor(fromItem, false);
        int toColor = getTabColor(toItem, false);
        return Util.getColor(fraction, fromColor, toColor);
    }

    private void setToolBarAlpha(float alpha) {
        toolBar.setAlpha(alpha);
    }

    private void setDrawableAlpha(int alpha) {
        toolBarDrawable.setAlpha(alpha);
        // Storing the value keeps toolBarAlpha in step with the drawable, so later animations and
        // threshold checks start from what is actually shown.
        toolBarAlpha = alpha;
    }

    final void setSearchContainerAlpha(float alpha) {
        searchContainer.setAlpha(alpha);
    }

    private void setTabColors(int unselectedColor, int selectedColor) {
        // The unselected color also tints the search icon, and the indicator follows the selected
        // color.
        tabStrip.setTextTabColor(unselectedColor);
        tabStrip.setTextTabSelectedColor(selectedColor);
        tabStrip.setIndicatorColor(selectedColor);
        // SRC_ATOP tints only the icon's opaque pixels, so the icon keeps its shape.
        searchIcon.getDrawable().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    private BaseFragment getFragmentAt(int position) {
        // Any missing link gives null: no adapter, no channel list, an index past the end, a null
        // channel or a null client. This covers position + 1 on the last page in onPageScrolled.
        if (channelAdapter == null || channelAdapter.getChannels() == null
                || position >= channelAdapter.getChannels().size()
                || channelAdapter.getChannels().get(position) == null
                || channelAdapter.getChannels().get(position).mFragmentClient == null) {
            return null;
        }
        return channelAdapter.getChannels().get(position).mFragmentClient.createFragment();
    }

    private ILibraryTabLinkageItem findTabLinkageItem(View view) {
        // Depth-first search. The view itself is tested before its children, and the first match
        // in child order wins.
        if (view instanceof ILibraryTabLinkageItem) {
            return (ILibraryTabLinkageItem) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) view;
            for (int i = 0, childCount = layout.getChildCount(); i < childCount; i++) {
                ILibraryTabLinkageItem item = findTabLinkageItem(layout.getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public Handler getHandler() {
        // Prefers the current page's handler. Work posted through getHandler (channel updates, the
        // search word, tab selection) therefore runs on that handler whenever a page exists.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            return channelAdapter.getCurrentFragment().getHandler();
        }
        return super.getHandler();
    }

    private Handler getBaseHandler() {
        // Always the fragment's own handler, whichever page is current.
        return super.getHandler();
    }

    private void initDataCallback() {
        // Registers the pendant callback only once: each onResume calls this, but an already
        // registered manager returns early.
        if (PendantManager.getInstance().isRegistered()) {
            return;
        }
        PendantManager.getInstance().setAutoRefresh(true);
        PendantManager.getInstance().addListener(new PendantCallback(this));
    }

    /**
     * Horizontal room taken by the float window: its 100dp width plus its left and right margins,
     * set in addFloatView.
     */
    private float floatWindowSpace;

    protected EmptyUI createEmptyView() {
        // Returns null when ApiMgr has no EmptyUI.Factory. Every use of emptyView null-checks it.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }

        return factory.create(rootView);
    }

    private void initColdOpenCover() {
        // Only under ABTestUtil.isBt1OrBt2Alt: gives the cold-open parent 20dp side margins and
        // sets a default cover bitmap on the single-book popup.
        if (!ABTestUtil.isBt1OrBt2Alt()) {
            return;
        }
        int margin = Util.dipToPixel2(20);
        ViewGroup.LayoutParams paramsTmp = coldParent.getLayoutParams();
        // Margins are changed only when the parent is a FrameLayout, so other layout types are
        // left as they are.
        if (paramsTmp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) paramsTmp;
            params.leftMargin = margin;
            params.rightMargin = margin;
            coldParent.setLayoutParams(params);
        }
        Drawable shelfCover = DrawableUtil.loadDrawableWithBounds(R.drawable.ic_read_end_default_cover_1);
        if (shelfCover instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) shelfCover;
            coldOpenPopView.setBitmap(drawable.getBitmap());
        }
    }

    private void initChannelPages() {
        // Under CA15 "test1" the popup depends on the reading history. No books shows nothing, one
        // book shows the single-book popup, and two or more give the second popup up to 4 recent
        // books of the current user. In every other case the single-book popup is shown.
        if ("test1".equals(ABTestUtil.getKeyCA15())) {
            List<String> bookIdList = ReadHistoryManager.getInstance().getBookIdList();
            if (bookIdList == null || bookIdList.size() <= 0) {
                return;
            }
            if (bookIdList.size() == 1) {
                coldOpenPopView.setPresenter(mPresenter);
                coldOpenPopView.show();
            } else {
                coldOpenPopView2.setPresenter(mPresenter);
                coldOpenPopView2.setBookList(ReadHistoryManager.getInstance().getRecentBooks(Account.getInstance().getUserName(), 4));
            }
        } else {
            coldOpenPopView.setPresenter(mPresenter);
            coldOpenPopView.show();
        }
    }

    /**
     * Runs 5 s after onResume, and only if the fragment is still resumed then.
     */
    private void requestPhoneStatePermission() {
        final String permission = "android.permission.READ_PHONE_STATE";
        String[] permissions = {permission};
        boolean granted = FeatureSwitch.hasPermission(permission);

        // 已经拒绝过，且非android-q，展示规则并重新申请
        if (!granted && FeatureSwitch.hasFlag("disagree_phone_state_time")
                && PrivacyDialogHelper.isPrivacyAgreed() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BehaviorTracker2.trackPermissionRequest();
            FeatureSwitch.clearFlag("disagree_phone_state_time");
            FeatureSwitch.showRationale(rootView, getString(R.string.request_phone_state_tip));
            FeatureSwitch.requestPermissions(permissions, new Runnable() {
                @Override
                public void run() {
                    FeatureSwitch.requestPermissionWithCallback(permissions, 0, permissionCallback);
                }
            });
        } else if (FeatureSwitch.pendingCallback != null) {
            // 分发等待中的回调
            FeatureSwitch.dispatchPendingCallback();
            BehaviorTracker2.trackPermissionResult(granted);
        }
    }

    /**
     * Runs after the re-request. Device telephone info is initialised only when permission was
     * granted.
     */
    private FeatureSwitch.PermissionCallback permissionCallback = new FeatureSwitch.PermissionCallback() {
        @Override
        public void onPermissionResult(boolean granted) {
            FeatureSwitch.dispatchPendingCallback();
            BehaviorTracker2.trackPermissionResult(granted);
            if (granted) {
                DeviceInfor.initTelepone(APP.getAppContext());
            }
        }
    };

    private void initTabStrip() {
        // Under ABTestUtil.isBt1OrBt2Alt the strip gets larger text, black and 0xD9000000 colors,
        // and 50dp heights for the strip and search icon. The default and current color fields
        // change too, so later fallbacks and animations use the same colors.
        if (ABTestUtil.isBt1OrBt2Alt() && getContext() != null) {
            tabStrip.setShowCoverEnabled(true);
            tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
            tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
            defaultSelectedTabColor = Color.BLACK;
            tabSelectedColor = Color.BLACK;
            defaultUnselectedTabColor = 0xD9000000;
            tabUnselectedColor = 0xD9000000;
            tabStrip.setTextTabColor(0xD9000000);
            tabStrip.setTextTabSelectedColor(tabSelectedColor);
            ViewGroup.LayoutParams tabStripParam = tabStrip.getLayoutParams();
            tabStripParam.height = Util.dipToPixel2(50);
            tabStrip.setLayoutParams(tabStripParam);
            ViewGroup.LayoutParams searchIconParam = searchIcon.getLayoutParams();
            searchIconParam.height = Util.dipToPixel2(50);
            searchIcon.setLayoutParams(searchIconParam);
        }
        // For every variant: no indicator bar, titles read from the adapter, and no red points.
        // channelAdapter must therefore already be set, which onViewCreated does before calling
        // this.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTabProvider(position -> channelAdapter.getPageTitle(position).toString());
        tabStrip.setRedPointProvider(position -> false);
        tabStrip.setViewPager(channelViewPager);
    }

    private void updateTabBarStyle() {
        // The ABTestUtil.isBt1OrBt2Alt variant pads the search box, switches to a black history
        // icon, hides the history label and restyles the search button. Otherwise only the history
        // label's color is set.
        if (ABTestUtil.isBt1OrBt2Alt()) {
            // 调整搜索栏样式
            int verticalMargin = Util.dipToPixel(getResources(), 7);
            int horizontalMargin = Util.dipToPixel(getResources(), 12);
            searchContainer.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            // 调整阅读历史icon样式
            historyIcon.setImageResource(R.drawable.ic_read_history_black);
            // 隐藏阅读历史文字
            readHistoryText.setVisibility(View.GONE);

            // 搜索框背景调整
            searchButtonLayout.setBackgroundResource(R.drawable.shelf_search_layout_bg_style1);
            // The cast assumes the search button sits in a ConstraintLayout in this layout file.
            ConstraintLayout.LayoutParams parma = (ConstraintLayout.LayoutParams) searchButtonLayout.getLayoutParams();
            parma.rightMargin = horizontalMargin;
            searchButtonLayout.setLayoutParams(parma);
        } else {
            readHistoryText.setTextColor(getResources().getColor(R.color.color_book_store_top_right_tv));
        }
    }

    /**
     * Needs the views, channelAdapter and channelViewPager from onViewCreated, and is called after
     * all of them are set there.
     */
    private void initClickListeners() {
        // 点击搜索
        searchContainer.setOnClickListener(view -> {
            // Both search entry points open the search plugin with the presenter's current
            // keyword.
            PluginFactory.launchSearchPlugin(getActivity(), 2, mPresenter.getSearchKeyword());
        });

        searchIcon.setOnClickListener(view -> {
            PluginFactory.launchSearchPlugin(getActivity(), 2, mPresenter.getSearchKeyword());
        });

        readHistoryLayout.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putString("argument_pageType", "书城");
            data.putString("previous_page", "阅读记录_书城");
            PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", data);
            // Tracking runs after navigation has started, and its exceptions are swallowed, so a
            // tracking failure cannot block the page.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "书城阅读记录");
                jsonObject.put("content", "阅读记录");
                jsonObject.put("button", "阅读记录");
                jsonObject.put("item_type", "book");
                SensorsTracker.track2("click_Item", jsonObject);
            } catch (Exception e) {
            }
        });

        channelAdapter.setOnTabReselectListener(new ChannelPagerAdapter.OnTabReselectListener() {
            @Override
            public void onTabReselect(int position) {
                // Acts only when the reselected tab is the current page. onTabSelected then
                // returns early if that page's item is already bound.
                if (position == channelViewPager.getCurrentItem()) {
                    onTabSelected(position);
                }
            }
        });
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tab, int position) {
                // isTabClick is true only when the click leads to a different page. A jump of 0 or
                // 1 page scrolls smoothly; from page 0 to page 3 it switches without animation.
                isTabClick = channelViewPager.getCurrentItem() != position;
                if (Math.abs(channelViewPager.getCurrentItem() - position) < 2) {
                    channelViewPager.setCurrentItem(position, true);
                } else {
                    channelViewPager.setCurrentItem(position, false);
                }

            }
        });
        channelViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Last reported pager state. onPageScrolled ignores calls while it is idle.
            int scrollState;

            @Override
            public void onPageSelected(int position) {
                // All tracking sits inside a Throwable catch, so any failure there still lets
                // isTabClick be cleared and onTabSelected run.
                try {
                    EventMapData eventMapData = new EventMapData();
                    eventMapData.page_type = "top_nav";
                    eventMapData.cli_res_type = "freq";
                    eventMapData.cli_res_name = tabStrip.getTabContent(position);
                    SimpleArrayMap ext = new ArrayMap<>();
                    ext.put("act_type", isTabClick ? "click" : "slide");
                    eventMapData.ext = ext;
                    Util.clickEvent(eventMapData);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("item_type", "tab");
                        jsonObject.put("action", isTabClick ? "点击" : "滑动");
                        SensorsTracker.track2("click_Item", jsonObject);
                    } catch (Exception e) {
                    }
                } catch (Throwable r) {
                }
                isTabClick = false;

                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // WebView timers are paused while the pager moves and resumed once it is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    APP.resumeWebViewTimers();
                } else {
                    APP.pauseWebViewTimers();
                }
            }

            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page and position + 1 the right one. positionOffset runs
                // from 0 to 1 towards the right page. A missing right page yields null, and the
                // defaults fill in.
                ILibraryTabLinkageItem hideItem = getTabLinkageItem(position);
                ILibraryTabLinkageItem showItem = getTabLinkageItem(position + 1);
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    // A running color animation is cancelled so it cannot overwrite the colors
                    // blended from the drag. Example: left alpha 255, right alpha 0 and offset
                    // 0.25 give 191.
                    if (tabColorAnimator != null && tabColorAnimator.isRunning()) {
                        tabColorAnimator.cancel();
                    }
                    setToolBarAlpha(1f - interpolatePullFraction(hideItem, showItem, positionOffset));
                    setDrawableAlpha(interpolateScrollAlpha(hideItem, showItem, positionOffset));
                    setTabColors(interpolateUnselectedColor(hideItem, showItem, positionOffset),
                            interpolateSelectedColor(hideItem, showItem, positionOffset));
                    // The search box fades only if the toolbar was not retrenched at first
                    // selection.
                    if (!toolBarRetrenched) {
                        setSearchContainerAlpha(getTabTransitionFraction(hideItem, showItem, positionOffset));
                    }
                }
            }
        });
    }

    /**
     * Posted to getHandler. When flag is true, the adapter gets a copy of the list (or null), is
     * set on the pager again and rebound to the strip, and the empty view shows loading for zero
     * channels. When flag is false, the pager only moves: a move of up to 2 pages scrolls
     * smoothly, so 1 to 3 slides while 1 to 4 jumps.
     */
    public void updateChannels(final ArrayList<Channel> channels, final int index, final boolean flag) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    if (channels == null) {
                        channelAdapter.setChannels(null);
                    } else {
                        // The copy keeps later changes to the caller's list out of the adapter.
                        channelAdapter.setChannels(new ArrayList<>(channels));
                    }
                    channelViewPager.setAdapter(channelAdapter);
                    tabStrip.setViewPager(channelViewPager);
                    channelViewPager.setCurrentItem(index);
                    if (emptyView != null) {
                        if (channelAdapter.getCount() == 0) {
                            emptyView.onLoading();
                        } else {
                            emptyView.hide();
                        }
                    }
                } else if (channelViewPager.getCurrentItem() != index) {
                    if (Math.abs(channelViewPager.getCurrentItem() - index) <= 2) {
                        channelViewPager.setCurrentItem(index, true);
                    } else {
                        channelViewPager.setCurrentItem(index, false);
                    }
                }
            }
        });
    }

    /**
     * Posted to getHandler. It does nothing if the text view has not yet been found.
     */
    public void setSearchWord(final String word) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchWordText != null) {
                    searchWordText.setText(word);
                }
            }
        });
    }

    /**
     * 添加浮层View
     */
    FrameLayout floatWindowContainer;

    /**
     * Replaces any earlier container. The new one is a 100dp square at the bottom right, 104dp
     * from the bottom and 2dp from the right. It is inserted at childCount − 2, which needs at
     * least two children and keeps the last two children of rootView drawn above it.
     */
    final void addFloatView(View floatView) {
        FragmentActivity activity = getActivity();
        if (floatWindowContainer != null) {
            rootView.removeView(floatWindowContainer);
        }
        floatWindowContainer = new FrameLayout(activity);
        floatWindowContainer.addView(floatView, -1, -1);
        FrameLayout.LayoutParams params;
        int dimen100 = Util.dipToPixel2(100);
        params = new FrameLayout.LayoutParams(dimen100, dimen100);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT; // 右下角
        params.bottomMargin = Util.dipToPixel2(104);
        params.rightMargin = Util.dipToPixel2(2);
        rootView.addView(floatWindowContainer, rootView.getChildCount() - 2, params);
        // With no left margin set, this is 100dp + 0 + 2dp in pixels.
        floatWindowSpace = dimen100 + params.leftMargin + params.rightMargin;
    }

    final View createFloatView(PendantInfo pendantInfo) {
        FloatWindowView floatView = new FloatWindowView(getActivity());
        // The fixed id lets trackFloatWindowExpose find this view inside floatWindowContainer.
        floatView.setId(R.id.id_operate_float);
        floatView.setPendantInfo(pendantInfo);
        floatView.setOnFloatActionListener(new FloatWindowView.OnFloatActionListener() {
            @Override
            public void onClick(FloatWindowView v, PendantInfo info) {
                // Reading-challenge pendants use their own click event. Every other pendant sends
                // a BEvent click plus a SensorsTracker float click. Both then open the jump URL
                // with newActivity set.
                if (info.isReadingChallenge()) {
                    trackFloatWindowClick(info.getBlockName());
                } else {
                    // 点击埋点
                    Map<String, String> clickDimens = new HashMap<>();
                    clickDimens.put("page_type", "float_window");
                    clickDimens.put("page_key", "BookStore");
                    clickDimens.put("cli_res_type", "float_window");
                    clickDimens.put("cli_res_name", info.getResName());
                    clickDimens.put("cli_res_id", String.valueOf(info.getResId()));
                    clickDimens.put("block_type", "float_window");
                    clickDimens.put("block_name", info.getBlockName());
                    clickDimens.put("block_id", String.valueOf(info.getBlockId()));
                    BEvent.clickEvent(clickDimens, true, null);
                    SensorsTracker.trackFloatClick("书城浮层",
                            String.valueOf(info.getResId()), String.valueOf(info.getBlockId()),
                            "浮层");
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(getActivity(), info.getJumpUrl(), bundle);
            }

            @Override
            public void onClose(FloatWindowView v, PendantInfo info) {
                // Closing hides the whole container and stores the pendant's event id through
                // AdUtil.setTodayEvent under the store's float key.
                floatWindowContainer.setVisibility(View.GONE);

                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", info.getEventId());

                if (info.isReadingChallenge()) {
                    trackFloatWindowClick("关闭");
                } else {
                    // 点击埋点
                    Map<String, String> clickDimens = new HashMap<>();
                    clickDimens.put("page_type", "float_window");
                    clickDimens.put("page_key", "BookStore");
                    clickDimens.put("cli_res_type", "close");
                    clickDimens.put("cli_res_name", info.getResName());
                    clickDimens.put("cli_res_id", String.valueOf(info.getResId()));
                    clickDimens.put("block_type", "float_window");
                    clickDimens.put("block_name", info.getBlockName());
                    clickDimens.put("block_id", String.valueOf(info.getBlockId()));
                    BEvent.clickEvent(clickDimens, true, null);
                    SensorsTracker.trackFloatClick("书城浮层",
                            String.valueOf(info.getResId()), String.valueOf(info.getBlockId()),
                            "关闭");

                }
            }
        });
        return floatView;
    }

    private void trackFloatWindowClick(String buttonName) {
        // Tracking failures are swallowed, so a click still reaches navigation.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "浮窗");
            jsonObject.put("window_name", "时长挑战赛浮窗");
            jsonObject.put("content", buttonName);
            SensorsTracker.track2("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    private void trackSearchClick() {
        // Same swallow-on-failure pattern, except the exception is printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "搜小说");
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshCurrentTab() {
        // For a web page scrolled below its top with no animation running, it animates back to the
        // top; in every other web case, including a tap during that animation, it reloads the
        // page. Other pages get onSmoothScrollToTop.
        BaseFragment currentFragment = channelAdapter.getCurrentFragment();
        if (currentFragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) currentFragment;
            CustomWebView webView = webFragment.getWebView();
            if (webView != null) {
                int scrollY = webView.getScrollY();
                if (scrollY > 0 && !isWebScrolling) {
                    // The value runs from 1 to 100 over 500 ms. With scrollY 1000, value 50
                    // scrolls to 500, value 100 to 0, and the first frame (value 1) to 990.
                    ValueAnimator animator = ValueAnimator.ofInt(1, 100);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            float fraction = value / 100f;
                            webView.scrollTo(0, (int) (scrollY - scrollY * fraction));
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The start and end callbacks bracket the animation, so
                            // refreshCurrentTab cannot start a second one over it.
                            isWebScrolling = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isWebScrolling = false;
                        }
                    });
                    animator.setDuration(ANIM_DURATION_MS);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    Map<String, String> clickMap = new ArrayMap<>();
                    clickMap.put("page_type", "tab_bar");
                    clickMap.put("cli_res_type", "fn_tab");
                    clickMap.put("cli_res_id", String.valueOf(1));
                    clickMap.put("act_type", "top");
                    BEvent.clickEvent(clickMap, true, null);
                } else {
                    webView.reload();
                    EventMapData tabClickData = new EventMapData();
                    tabClickData.biz_type = "";
                    tabClickData.page_type = "freq";
                    tabClickData.page_name = webFragment.getPageTitle();
                    tabClickData.page_key = webFragment.getKeyParam();
                    tabClickData.cli_res_type = "tab_pull";
                    Util.clickEvent(tabClickData);
                }
            }
        } else if (currentFragment != null) {
            currentFragment.onSmoothScrollToTop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as onCreateView requires; the fragment manager adds the view
        // itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_booklibrary_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset because the recommend callbacks read this flag, and a previous view may have set
        // it to true.
        isViewDestroyed = false;
        emptyView = createEmptyView();
        channelViewPager = (ViewPager) findViewById(R.id.channel_viewpager);
        toolBar = (ViewGroup) findViewById(R.id.tool_bar);
        tabStrip = (TabStripView) findViewById(R.id.channel_tab);
        searchIcon = (ImageView) findViewById(R.id.search);
        searchContainer = (ViewGroup) findViewById(R.id.tool_search);
        readHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_read_history);
        searchButtonLayout = (LinearLayout) view.findViewById(R.id.tool_search_button);
        readHistoryText = (TextView) findViewById(R.id.Id_read_history);
        historyIcon = (ImageView) view.findViewById(R.id.iv_read_history);
        searchWordText = (TextView) findViewById(R.id.Id_search_word);
        coldOpenPopView = (ColdOpenBookPopView) findViewById(R.id.cold_open_book_pop);
        coldOpenPopView2 = (ColdOpenBookPopView2) findViewById(R.id.cold_open_book_pop2);
        coldParent = (ViewGroup) findViewById(R.id.cold_parent);
        recommendGuideContainer = (ViewGroup) findViewById(R.id.recommend_guide_container);

        // Data loading starts before the pager exists. Results come back through updateChannels
        // and setSearchWord, which post their work and null-check where needed.
        mPresenter.loadData();
        initChannelPages();
        updateTabBarStyle();
        if (ABTestUtil.isBt1OrBt2Alt()) {
            // Under ABTestUtil.isBt1OrBt2Alt the toolbar background also carries a bitmap.
            // handleMessage later switches that bitmap on or off.
            toolBarDrawable = new MainTabDrawable(0, VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bg_book_library_tool_bar_527));
        } else {
            toolBarDrawable = new MainTabDrawable(0);
        }
        toolBar.setBackgroundDrawable(toolBarDrawable);
        toolBarDrawable.setImmersive(this.getIsImmersive());
        // Reapplies the remembered alpha, so a recreated view starts from the last scroll state
        // rather than from 0.
        toolBarDrawable.setAlpha(toolBarAlpha);
        // The adapter is built from the "channel_my" list, cast from the channel map's value. The
        // starting page is the preferred index, set without animation.
        channelViewPager.setAdapter(channelAdapter = new ChannelPagerAdapter(this,
                (ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my")));
        channelViewPager.setCurrentItem(ChannelManager.getInstance().getPreferenceIndex(), false);
        // Must follow the adapter assignment, because the tab title provider reads channelAdapter.
        initTabStrip();
        initColdOpenCover();
        toolBarHeight = Util.dipToPixel2(56);
        // Assumes the host activity is an ActivityBase. Under a transparent status bar, the
        // toolbar is padded down by its height and toolBarHeight grows by the same amount.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            toolBar.setPadding(toolBar.getPaddingLeft(), Util.getStatusBarHeight(), toolBar.getPaddingRight(), toolBar.getPaddingBottom());
            toolBarHeight += Util.getStatusBarHeight();
        }
        initClickListeners();
        // With no channels yet, the empty view shows loading until updateChannels hides it.
        if (emptyView != null && channelAdapter.getCount() == 0) {
            emptyView.onLoading();
        }

        initRecommendGuide();
    }

    public BaseFragment getCurrentFragment() {
        // Null before onViewCreated creates the adapter.
        if (channelAdapter != null) {
            return channelAdapter.getCurrentFragment();
        }
        return null;
    }

    public void setColdPopGone() {
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "继续阅读 setColdPopGone");
        }
        // Only coldOpenPopView is null-checked, but the parent and both popups are hidden
        // together. Callers are the guide, handleMessage and the real-read broadcast.
        if (coldOpenPopView != null) {
            coldParent.setVisibility(View.GONE);
            coldOpenPopView.setVisibility(View.GONE);
            coldOpenPopView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            // A one-time jump target. It is cleared after use so a later onStart does not jump
            // again. Passing false only moves the pager to that channel.
            String channelCode = args.getString("go_bookstore_channel", "");
            if (!TextUtils.isEmpty(channelCode)) {
                args.putString("go_bookstore_channel", "");
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().indexOfChannel(channelCode), false);
            }
        }
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            // Start is forwarded to the page shown.
            channelAdapter.getCurrentFragment().onStart();
        }

        //开始倒计时
        if (recommendCountDown != null) {
            // Each start cancels and restarts the full 10 s. Leaving after 6 s and coming back
            // gives another 10 s. When GuideStrategy is on, the countdown is only cancelled.
            if (GuideStrategy.Companion.shouldShowGuide()) {
                recommendCountDown.cancel();
            } else {
                recommendCountDown.cancel();
                recommendCountDown.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PushManager.isForeground = true;
        if (channelAdapter != null) {
            // With no channels the list is rebuilt from the manager; otherwise resume goes to the
            // page shown.
            if (channelAdapter.getCount() == 0) {
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getPreferenceIndex(), true);
            } else if (channelAdapter.getCurrentFragment() != null) {
                channelAdapter.getCurrentFragment().onResume();
            }
        }
        initDataCallback();
        trackFloatWindowExpose();
        setSearchWord(mPresenter.getSearchWord());
        // The permission request waits 5 s and is skipped if the fragment is no longer resumed by
        // then.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    requestPhoneStatePermission();
                }
            }
        }, 5000);
        if (FeatureSwitch.pendingCallback != null) {
            FeatureSwitch.dispatchPendingCallback();
        }
        // onPause removed the dismiss timer. A dialog that is still showing and not dismissed gets
        // a fresh 3 s before it closes.
        if (pendantDialog != null && pendantDialog.isShowing() && !pendantDialog.isHasDoDismiss()) {
            APP.getCurrHandler().removeCallbacks(dismissDialogTask);
            APP.getCurrHandler().postDelayed(dismissDialogTask, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onPause();
        }
        // Stops the timed dismissal while paused. onResume schedules it again.
        APP.getCurrHandler().removeCallbacks(dismissDialogTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onStop();
        }
        // The countdown object is kept, so the next onStart restarts it from 10 s.
        if(recommendCountDown != null){
            recommendCountDown.cancel();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (tabStrip != null && savedInstanceState != null) {
            // Falls back to the strip's current offset when the bundle has no saved value.
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabStrip != null) {
            // Saves the tab strip's horizontal scroll under "TabStripScrollX", which
            // onViewStateRestored reads back.
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            // Multi-window changes are forwarded to the page shown.
            channelAdapter.getCurrentFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /** The channel pages start activities through this fragment (ChannelPagerAdapter): their results go to the page shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs before the page receives the result.
        super.onActivityResult(requestCode, resultCode, data);
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            channelAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only case 455 can return true, and only when the evaluation dialog is created from the
        // Long in msg.obj. Cases 11001 and 11002 act only while resumed. Every other case, and
        // case 455 without a dialog, falls through to super.
        switch (msg.what) {
            case 455:
                // 检查是否弹出好评弹窗
                if (ReadTimeHelper.shouldShowEvaluation((Long) msg.obj)) {
                    if (MineRely.showEvaluationDialog(false, "书城") != null) {
                        return true;
                    }
                }
                break;
            case 11001:
                if (isResumed()) {
                    // Clears the toolbar bitmap and hides the cold-open popups.
                    toolBarDrawable.setShowBitmap(false);
                    setColdPopGone();
                }
                break;
            case 11002:
                if (isResumed()) {
                    // Restores the toolbar bitmap and re-runs the popup choice only if
                    // ColdReadManager allows it.
                    toolBarDrawable.setShowBitmap(true);
                    if (ColdReadManager.canShowCold()) {
                        initChannelPages();
                    }
                }
                break;
            case 210006:
                // Rebuilds the pager from "channel_my" at the preferred index.
                updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                        ChannelManager.getInstance().getPreferenceIndex(), true);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The four actions listed here are the only ones handlerReceive acts on.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.guidePreference", "dj.action.preference_sex_change",
                "action_has_real_read", "dj.action.ad.wall.destroy");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if ("com.torbedor.iReader.dj.guidePreference".equals(intent.getAction())) {
            String userPreference = intent.getStringExtra("user_ori_prefer");
            if (!TextUtils.isEmpty(userPreference)) {
                ChannelManager.getInstance().setPreferenceKey(userPreference);
            }
            // The extra defaults to true, which rebuilds the adapter. false only moves the pager
            // to the preferred index.
            boolean needAnimation = intent.getBooleanExtra("user_prefer_list_change", true);
            updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                    ChannelManager.getInstance().getPreferenceIndex(), needAnimation);
        } else if ("dj.action.preference_sex_change".equals(intent.getAction())) {
            // Channels reload first. The callback then stores the preference key and rebuilds the
            // pager.
            ChannelManager.getInstance().loadChannels(null, new Runnable() {
                @Override
                public void run() {
                    SPHelperTemp.getInstance().setString("sp_key_refresh_netdata_channel_key",
                            ChannelManager.getInstance().getPreferenceKey());
                    updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                            ChannelManager.getInstance().getPreferenceIndex(), true);
                }
            });
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            }
            setColdPopGone();
        } else if ("dj.action.ad.wall.destroy".equals(intent.getAction())) {
            String describe = intent.getStringExtra("backType");
            // Only a backType of "to_welfare" causes the jump to the main page. Any other value
            // does nothing.
            if (TextUtils.equals(describe, "to_welfare")) {
                PluginRely.jumpToMainPage(getActivity(), 2);
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // A current page fully decides the back press. The base handling runs only when there is
        // no page.
        if (channelAdapter != null && channelAdapter.getCurrentFragment() != null) {
            return channelAdapter.getCurrentFragment().onBackPress();
        }
        return super.onBackPress();
    }

    @Override
    public void replaceFragment(BaseFragment targetFragment, BaseFragment newFragment) {
        super.replaceFragment(targetFragment, newFragment);
        if (channelAdapter != null) {
            // The adapter learns of the swap after the base class has replaced the fragment.
            channelAdapter.onFragmentReplaced(targetFragment, newFragment);
        }
    }

    /**
     * Dismisses with animation if the dialog is still showing. showPendantDialog schedules it 3 s
     * after showing, and onResume reschedules it.
     */
    private Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            if (pendantDialog != null && pendantDialog.isShowing()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "触发延迟关闭弹窗");
                }
                pendantDialog.dismissWithAnim(true);
            }
        }
    };

    /**
     * 展示转挂件弹窗
     *
     * @return true 表示展示成功
     */
    final boolean showPendantDialog(Bitmap bitmap, PendantInfo pendantInfo) {

        // Checks run in order: usable bitmap, fragment resumed, no global dialog, no own dialog
        // showing. The first three report the reason through reportPopupFailure before returning
        // false; the last returns false silently.
        if (bitmap == null || bitmap.isRecycled()) {
            //加载图片失败了
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "图片加载失败了");
            }
            reportPopupFailure(pendantInfo, "图片加载失败了");
            return false;
        }

        if (!isResumed()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "书城页面退到后台了");
            }
            reportPopupFailure(pendantInfo, "书城页面退到后台了");
            return false;
        }

        if (GlobalFieldRely.isShowingGlobalDialog) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "有全局弹窗在展示");
            }
            reportPopupFailure(pendantInfo, "有全局弹窗在展示");
            return false;
        }

        if (pendantDialog != null && pendantDialog.isShowing()) {
            // 目前还是只支持一个弹窗
            return false;
        }

        pendantDialog = new TransformDialogToPendantDialog(getActivity(), bitmap, pendantInfo);
        // Just before the dialog dismisses itself, the float window is shown, so the pendant
        // appears as the dialog closes.
        pendantDialog.setSelfDismissListener(new ITransformDialogDismiss() {
            @Override
            public void beforeDismiss(boolean hasAnim) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "弹窗 即将执行 onDismiss 展示挂件,需要执行动画：" + hasAnim);
                }
                showFloatWindow();
            }
        });

        pendantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The global flag is cleared on any dismissal, balancing the set below.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        int[] tempLoc = new int[2];
        // Assumes addFloatView has already built floatWindowContainer. The target point is its
        // on-screen corner offset by 16dp right and 8dp down.
        floatWindowContainer.getLocationOnScreen(tempLoc);
        tempLoc[0] += Util.dipToPixel2(16);
        tempLoc[1] += Util.dipToPixel2(8);
        pendantDialog.setTargetLocation(tempLoc);
        pendantDialog.show();

        // Any earlier pending dismissal is removed, so only one 3 s timer is ever queued.
        APP.getCurrHandler().removeCallbacks(dismissDialogTask);
        APP.getCurrHandler().postDelayed(dismissDialogTask, 3000);

        // Other code can see the global flag while this dialog is up; this method checks it too,
        // before building a new dialog.
        GlobalFieldRely.isShowingGlobalDialog = true;
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "弹窗 onShow");
        }
        return true;
    }

    final void reportPopupFailure(PendantInfo pendantInfo, String err_msg) {
        //上报转挂件弹窗展示失败
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "弹窗转挂件弹窗曝光失败");
            // content_id is added only when pendant info exists. The JSON and tracking calls are
            // wrapped, so failures are dropped.
            if (pendantInfo != null) {
                jsonObject.put("content_id", pendantInfo.getBlockId());
            }
            jsonObject.put("err_msg", err_msg);
            SensorsTracker.track2("popup_Toast", jsonObject);
        } catch (Exception e) {
        }
    }


    final void showFloatWindow() {
        // Shown first, because trackFloatWindowExpose returns unless the container is visible.
        floatWindowContainer.setVisibility(View.VISIBLE);
        trackFloatWindowExpose();
    }

    // 浮窗曝光埋点
    private void trackFloatWindowExpose() {
        // Returns quietly at each missing piece: no container, container not visible, no float
        // view, or no pendant info. onResume calls this, so every resume with a visible pendant
        // records another exposure.
        if (floatWindowContainer == null) {
            return;
        }
        if (floatWindowContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        FloatWindowView floatView = (FloatWindowView) floatWindowContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }
        PendantInfo info = floatView.getPendantInfo();
        if (info == null) {
            return;
        }
        if (info.isReadingChallenge()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "浮窗");
                jsonObject.put("window_name", "时长挑战赛浮窗");
                SensorsTracker.track2("pop_window", jsonObject);
            } catch (Exception e) {
            }
        } else {
            Map<String, String> showDimens = new HashMap<>();
            showDimens.put("page_type", "float_window");
            showDimens.put("page_key", "BookStore");
            showDimens.put("cli_res_type", "expose");
            showDimens.put("cli_res_name", info.getResName());
            showDimens.put("cli_res_id", String.valueOf(info.getResId()));
            showDimens.put("block_type", "float_window");
            showDimens.put("block_name", info.getBlockName());
            showDimens.put("block_id", String.valueOf(info.getBlockId()));
            BEvent.showEvent(showDimens, false, null);
            SensorsTracker.trackFloatExpose("书城浮层", String.valueOf(info.getResId()),
                    String.valueOf(info.getBlockId()));
        }
    }

    ValueAnimator scrollAnimator;

    /**
     * Any running animation is cancelled before the equality check, so it stops even when the
     * target already matches.
     */
    private void animateToolBarAlpha(int newAlpha) {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }

        if (newAlpha == toolBarAlpha) {
            return;
        }

        alphaAnimator = ValueAnimator.ofInt(toolBarAlpha, newAlpha);
        // The duration scales with the change: 255 steps take 200 ms. From 0 to 127 it is
        // 127×200/255 = 99 ms in integer math.
        alphaAnimator.setDuration(Math.abs(toolBarAlpha - newAlpha) * 200 / 255);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setDrawableAlpha((int) animator.getAnimatedValue());
            }
        });
        alphaAnimator.start();
    }

    /**
     * The animation starts from the strip's current colors and does nothing when both colors
     * already match. A running animation is cancelled first, so two never overlap.
     */
    private void animateTabColors(final int newUnselectedColor, final int newSelectedColor) {
        if (tabColorAnimator != null && tabColorAnimator.isRunning()) {
            tabColorAnimator.cancel();
        }
        final int oldUnselectedColor = tabStrip.getTextTabColor();
        final int oldSelectedColor = tabStrip.getSelectedTextTabColor();
        if (oldUnselectedColor == newUnselectedColor && oldSelectedColor == newSelectedColor) {
            return;
        }
        tabColorAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The 350 ms blend feeds both colors to setTabColors on each frame.
        tabColorAnimator.setDuration(350);
        tabColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTabColors(Util.getColor((Float) animator.getAnimatedValue(), oldUnselectedColor, newUnselectedColor),
                        Util.getColor((Float) animator.getAnimatedValue(), oldSelectedColor, newSelectedColor));
            }
        });
        tabColorAnimator.start();
    }

    private void onTabSelected(int position) {
        final ILibraryTabLinkageItem newItem = getTabLinkageItem(position);
        // With no item the previous listeners stay bound. The same item returns early, so
        // reselecting or re-entering a page does not re-bind.
        if (newItem == null) {
            return;
        }
        if (currentTabItem == newItem) {
            return;
        }

        if (currentTabItem != null) {
            // Listeners on the old item are removed so it no longer drives the toolbar.
            currentTabItem.setOnPullDownListener(null);
            currentTabItem.setOnScrollChangedListener(null);
            currentTabItem.setOnTabColorChangeListener(null);
        } else {
            //只在第一次进入书城、划过去后不要打开或者关闭view
            toolBarRetrenched = isToolBarRetrenched(newItem);
            if (toolBarRetrenched) {
                searchContainer.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
                tabStrip.setTranslationY(-Util.dipToPixel2(50));
                searchIcon.setTranslationY(-Util.dipToPixel2(50));
            } else {
                searchContainer.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                tabStrip.setRightTransparentShaderWidth(0);
                tabStrip.setTranslationY(0);
                searchIcon.setTranslationY(0);
            }
        }

        currentTabItem = newItem;
        // Posted with no delay so it runs after the current callback. It re-checks currentTabItem
        // in case it has become null by then.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentTabItem == null) {
                    return;
                }
                animateToolBarAlpha(getScrollAlpha(currentTabItem));
                postDelayedRefresh(isToolBarRetrenched(currentTabItem));
                // The page's colors are stored so the scroll listener can return to them once the
                // toolbar turns mostly transparent.
                tabSelectedColor = currentTabItem.getSelectedTabColor();
                tabUnselectedColor = currentTabItem.getUnSelectedTabColor();
                animateTabColors(getTabColor(currentTabItem, false), getTabColor(currentTabItem, true));
                currentTabItem.setOnTabColorChangeListener(new OnTabColorChangeListener() {
                    @Override
                    public void onTabColorChange(int unselectedColor, int selectedColor) {
                        tabSelectedColor = selectedColor;
                        tabUnselectedColor = unselectedColor;
                        // New page colors apply at once only while toolbar alpha is below 127.
                        // When the toolbar is opaque, the defaults stay and the stored colors are
                        // used later.
                        if (toolBarAlpha < 127) {
                            if (tabColorAnimator != null && tabColorAnimator.isRunning()) {
                                tabColorAnimator.cancel();
                            }
                            setTabColors(unselectedColor, selectedColor);
                        }
                    }
                });

                currentTabItem.setOnPullDownListener(new OnPullDownListener() {
                    @Override
                    public void onPullDown(float percent, int state, int scrollState, int refreshCount) {
                        // percent 0 gives full opacity and 1 hides the whole toolbar.
                        setToolBarAlpha(1f - percent);
                    }
                });
                currentTabItem.setOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ILibraryTabLinkageItem item, int scrollY, int oldScrollY) {
                        // A direct scroll overrides any running alpha animation.
                        if (alphaAnimator != null && alphaAnimator.isRunning()) {
                            alphaAnimator.cancel();
                        }
                        int oldAlpha = toolBarAlpha;
                        setDrawableAlpha(getScrollAlpha(item));
                        int newAlpha = toolBarAlpha;
                        // Crossing 0x7F triggers a color change. Dropping from 200 to 100 animates
                        // to the page colors; rising from 100 to 200 animates to the defaults.
                        // Changes that stay on one side do nothing.
                        if (oldAlpha >= 0x7F && newAlpha < 0x7F) {
                            animateTabColors(tabUnselectedColor, tabSelectedColor);
                        } else if (oldAlpha < 0x7F && newAlpha >= 0x7F) {
                            animateTabColors(defaultUnselectedTabColor, defaultSelectedTabColor);
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Posts a SlideRunnable with this fragment and the retrenched flag to rootView, running 250 ms
     * later.
     */
    private void postDelayedRefresh(boolean slide) {
        rootView.postDelayed(new SlideRunnable(this, slide), 250);
    }
}
