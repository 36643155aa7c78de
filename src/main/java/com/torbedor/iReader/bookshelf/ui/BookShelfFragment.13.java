package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.loader.ShelfLoader;
import com.vellelor.cata.zyts.preload.ShelfPreload;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.recommend.RecommendTaskManager;
import com.vellelor.cata.zyts.recommend.RecommendTaskRegistry;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountChangeAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ShelfConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfCoverManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReporter;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.guide.ShelfGuide;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.ShelfHeadTitleBar;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.media.PlayerStateListener;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.widget.ShortcutHelper;

/**
 * Book shelf screen. It builds its own view tree in code, routes results from screens it starts,
 * and decides which open panel consumes the back and menu keys.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, com.vellelor.cata.zyts.callbacks.ShowCheck {
    private ShelfLoader pendingLoader;
    private SmartRefreshLayout refreshLayout;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialogHelper;
    private com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog bookCityWindow;
    private ShelfGridAdapter gridAdapter;
    protected WindowControl windowControl;
    protected ZYDialog dialog2;
    private BookShelfFrameLayout shelfFrame;
    private ViewShelfHeadParent shelfHeadParent;
    private ViewGridBookShelf gridShelf;
    private int editBarHeight;
    private int topMargin;
    private int openFailCode;
    private BaseShelfTitleBar titleBar;
    private ShelfTopSignBar topSignBar;
    private com.vellelor.cata.zyts.callbacks.RootViewProvider bottomTipView;
    private AdapterRecyclerList recyclerAdapter;
    private boolean guideEnabled;
    private PlayerStateListener voiceMediaPlayer;
    private String finishFailMessage;
    private boolean animating;
    private BookExtra fileItem;
    IAdView adView;
    private IAdView adView2;
    private ShelfGuide guideDialog;
    private LinearLayout searchLayout;
    private FrameLayout adContainer2;
    LinearLayout bottomBar3;
    EditShelfBottomLayout editBottomLayout;
    private BookShelfFrameLayout shelfFrame2;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean backBlocked = false;
    private boolean animating2 = false;
    private boolean needRefresh = false;
    private int animDelay = 0;
    private boolean viewDestroyed = false;
    private final RecommendTaskManager recommendTaskManager = RecommendTaskRegistry.DEFAULT;
    private AccountChangeAdapter accountListener = null;
    /**
     * One listener instance is held in a field, so the same object is the one handed to the task
     * manager.
     */
    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = this::releaseDragHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogHelper = new ProgressDialogHelper(getActivity());
        voiceMediaPlayer = new ListenPlayerCallback();
        // A failure to register the player callback is caught and printed, so it never stops the
        // shelf from being created.
        try {
            VoiceMediaManager.getInstance().registerCallback(voiceMediaPlayer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Starting delay. onActivityResult lowers it to 850 before the close-book animation runs.
        animDelay = 1000;
        initShelfData();
        ShelfPreload.start(null);
        ShelfCoverManager.getInstance().register();
        syncShelfItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first, because the same fragment instance can build a new view after onDestroyView
        // set this flag.
        viewDestroyed = false;
        LOG.time("Fragmetn onCreateView");
        ShelfManager.getInstance().reset();
        ShelfManager.getInstance().setShelfMode(ShelfMode.Normal);

        adContainer2 = new FrameLayout(getActivity());
        adContainer2.setId(R.id.id_shelf_root_view);
        // Content starts below the title bar, and also below the status bar when the status bar is
        // transparent. For example, a 48px title bar plus a 24px status bar gives a top margin of
        // 72px.
        topMargin = ViewShelfHeadParent.titleBarHeight;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            topMargin += Util.getStatusBarHeight();
        }
        // -1 is MATCH_PARENT. The same params carry the top margin and are reused for the refresh
        // layout below.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.topMargin = topMargin;
        adContainer2.setLayoutParams(flp);

        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(-1, -1);
        shelfHeadParent.setLayoutParams(headParams);
        shelfHeadParent.setOffsetListener(headScrollListener);
        shelfHeadParent.init(getActivity());

        refreshLayout = new SmartRefreshLayout(APP.getAppContext());
        // The head parent must be initialised before it becomes the refresh content, because the
        // sign bar, list and grid are added into it afterwards.
        refreshLayout.setRefreshContent(shelfHeadParent);
        refreshLayout.setOnRefreshListener(refreshListener);

        adContainer2.addView(refreshLayout, flp);

        refreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
        MaterialHeader header = new MaterialHeader(APP.getAppContext());
        refreshLayout.setRefreshHeader(header);

        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        topSignBar = new ShelfTopSignBar(getActivity());
        shelfHeadParent.addView(topSignBar);

        initListShelf();
        initGridShelf();

        titleBar = new ShelfHeadTitleBar(getActivity());
        // The title bar's height is the full top margin, so it fills the gap left above the
        // refresh layout.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, topMargin);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // Extra top padding of one status bar height keeps the title bar's contents below a
            // transparent status bar.
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + Util.getStatusBarHeight(),
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setOnMenuClickListener(titleBarListener);
        refreshTitleBar();
        adContainer2.addView(titleBar, titleParams);

        refreshDecoration();

        registerForContextMenu(gridShelf);

        checkShowGuide();

        ShelfStatus.setActive(true);

        // Normal mode scrolls the grid to the top and collapses the header. Any other mode only
        // resets the header scroll to 0.
        if (shelfMode == ShelfMode.Normal) {
            gridShelf.smoothScrollToPosition(0);
            shelfHeadParent.setGridEnabled(true);
            shelfHeadParent.collapse();
        } else {
            shelfHeadParent.scrollTo(0, 0);
        }

        // The guide key is passed exactly as it is written here.
        guideEnabled = GuideStateManager.shouldShowGuideOnce("guide10");
        setScrollListeners();
        addThemeViews();
        LOG.time("Fragmetn onCreateView End");

        initBottomBar();
        initRecommendPopup();

        setupBenefitButton();
        ShortcutHelper.fetchDesktopMenu();
        loadFloatAd();

        return adContainer2;
    }

    @Override
    public boolean onMenuOpened() {
        // Always returns true. While a folder frame, the edit bar or the guide is visible, the
        // menu key is consumed and nothing else happens.
        if (shelfFrame != null && shelfFrame.isShown()) {
            return true;
        }
        if (shelfFrame2 != null && shelfFrame2.isShown()) {
            return true;
        }
        if (editBottomLayout != null && editBottomLayout.isShown()) {
            return true;
        }
        if (guideDialog != null && guideDialog.isShowing()) {
            return true;
        }
        // A scroll of exactly minus the sign layout height means the header is pulled fully open,
        // so it is animated back to 0.
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.signLayoutHeight) {
            shelfHeadParent.animateTo(0);
        }
        if (dialog2 != null && dialog2.isShowing()) {
            dismissDialogThen(null);
        } else {
            refreshShelfSilently();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingLoader != null) {
            pendingLoader.pause();
        }
        if (adView != null) AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        if (recyclerAdapter != null) {
            AdUtil.setLifecycle(recyclerAdapter.getFirstAdView(), "lifecycle_on_pause");
            AdUtil.setLifecycle(recyclerAdapter.getSecondAdView(), "lifecycle_on_pause");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (openBookView != null && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }
            // When no result Intent comes back, the status bar is treated as over-status (true).
            boolean isOverStatus = data != null ? data.getBooleanExtra("isOverStatus", true) : true;
            switch (requestCode) {
                case 6:
                    if (data != null) {
                        openFailCode = data.getIntExtra("OpenFailCode", 0);
                        finishFailMessage = data.getStringExtra("OpenFailMessage");
                    } else {
                        openFailCode = 0;
                        finishFailMessage = null;
                    }
                    refreshTimeSort();
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation && fileItem != null && fileItem.finished && !APP.isInMultiWindowMode) {
                        animating2 = true;
                        animDelay = 850;
                        endOpenBookAnim(false, false);
                        onDragStart(null, null);
                    }
                    refreshReadTimeDelayed();
                    ShelfReporter.restoreStatusBar(getActivity(), isOverStatus);
                    break;

                case 4:
                    // The flag is captured before either branch can set it to true. The guide
                    // decision at the end therefore uses the value from before this result was
                    // handled.
                    final boolean appHadStarted = BookSHUtil.isAnimationEnabled;
                    if (openBookView != null) {

                        if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation || (fileItem != null && fileItem.finished)) {
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                                finishFailMessage = data.getStringExtra("OpenFailMessage");
                            } else {
                                openFailCode = 0;
                                finishFailMessage = null;
                            }

                            // The close-book animation only plays on the shelf tab, outside
                            // multi-window mode, and only when open mode 2 is set and the flag was
                            // already true. Otherwise the open-book view is reset at once.
                            if (MainTabConfig.isShelfTab() && !APP.isInMultiWindowMode && ShelfConfig.getOpenBookMode() == 2 && appHadStarted) {
                                animating2 = true;
                                animDelay = 850;
                                endOpenBookAnim(true, isOverStatus);
                            } else {
                                if (MainTabConfig.isShelfTab()) {
                                    ShelfReporter.restoreStatusBar(getActivity(), isOverStatus);
                                }

                                resetOpenBookView();
                                BookSHUtil.isAnimationEnabled = true;
                            }
                        } else {
                            animating2 = false;
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                            } else {
                                openFailCode = 0;
                                finishFailMessage = null;
                            }
                            ShelfReporter.restoreStatusBar(getActivity(), isOverStatus);
                        }
                    } else {
                        ShelfReporter.restoreStatusBar(getActivity(), isOverStatus);
                    }
                    // The first result with the flag still false only turns it on, and the guide
                    // is skipped that time.
                    if (appHadStarted) {
                        showGuide();
                    } else {
                        BookSHUtil.isAnimationEnabled = true;
                    }
                    refreshTimeSort();
                    refreshReadTimeDelayed();
                    break;

                case 8448:
                    MessageCenterManager.getInstance().updateUnreadCount(0);
                    break;

                case 19:
                    refreshTimeSort();
                    break;

                case 16:
                    mPresenter.refreshBooks();
                    mPresenter.refreshShelfExtras();
                    break;

                case 8464:
                    ShelfReporter.restoreStatusBar(getActivity(), true);
                    break;

                case 8453:
                    NetworkUtil.recheckNetwork();
                    break;
            }
        } catch (Exception e) {
            // Any exception clears the pending-animation flag, so onBackPress no longer swallows
            // back because of it.
            animating2 = false;
        } finally {
            // The result state is set to 1 on every path, including after an exception.
            ShelfConfig.setResultState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {

        // Handlers run in order, and the first one that consumes the press wins. Moving a check
        // changes which panel closes first.
        if (backBlocked) return true;

        if (mPresenter.hasPendingOperation()) {
            mPresenter.cancelPendingOperation();
            return true;
        }

        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            return true;
        }
        if (bookCityWindow != null && bookCityWindow.handleBackPress()) {
            return true;
        }
        if (isGridShown()) return true;

        if (isHeaderPulled()) return true;

        if (backBlocked) return true;

        if (animating) return true;

        if (shelfFrame != null && shelfFrame.isShown()) {
            animateHideFolderFrame(false, null);
            return true;
        }

        if (searchLayout != null && searchLayout.isShown()) {
            resetShelfState();
            return true;
        }

        if (shelfFrame2 != null && shelfFrame2.isShown()) {
            onDragStart(null, null);
            return true;
        }
        if ((editBottomLayout != null && editBottomLayout.isShown()) || (bottomBar3 != null && bottomBar3.isShown())) {
            exitEditMode(null, false);
            return true;
        }

        if (dialog2 != null && dialog2.isShowing()) {
            dismissDialogThen(null);
            return true;
        }

        // If nothing else consumed the press, back is still swallowed while the close-book
        // animation is pending.
        return animating2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The tip view is only set when the activity provides it, and otherwise stays null. The
        // cast below requires an ActivityBase.
        if (activity instanceof com.vellelor.cata.zyts.callbacks.RootViewProvider) {
            bottomTipView = (com.vellelor.cata.zyts.callbacks.RootViewProvider) activity;
        }
        windowControl = ((ActivityBase) activity).getWindowControl();
    }

    @Override
    public void onDestroyView() {
        // The flag is set before any other teardown, so code that checks it sees the view as gone.
        viewDestroyed = true;
        recommendTaskManager.addTaskCompleteListener(taskCompleteListener);
        // The account listener is only removed when one was registered.
        if (accountListener != null) {
            Account.getInstance().removeChangeCallback(accountListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This undoes the registrations made in onCreate. Each ad view is null-checked because
        // some may never have been created.
        VoiceMediaManager.getInstance().unregisterCallback(voiceMediaPlayer);
        ShelfCoverManager.getInstance().unregister();
        if (adView != null) adView.onDestroy();
        if (gridAdapter != null) gridAdapter.release();
        if (adView2 != null) adView2.onDestroy();
        if (recyclerAdapter != null) {
            if (recyclerAdapter.getFirstAdView() != null) {
                recyclerAdapter.getFirstAdView().onDestroy();
            }
            if (recyclerAdapter.getSecondAdView() != null) {
                recyclerAdapter.getSecondAdView().onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Bottom and header margins depend on the window mode, so both are recomputed whenever it
        // changes.
        updateBottomLayoutMargin();
        updateHeaderMargin();
    }
}
