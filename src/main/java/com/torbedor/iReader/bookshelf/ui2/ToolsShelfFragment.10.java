package com.torbedor.iReader.bookshelf.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.RootViewProvider;
import com.vellelor.cata.zyts.feature.FeatureSwitch;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ShelfConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfCoverManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReporter;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfGridHelper;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.ChapterLoader;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaCallback;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

// This file holds part of ToolsShelfFragment, the shelf screen's activity-result,
// lifecycle, menu and listener handling. Members declared elsewhere in the class that this part uses:
//   mediaListener (field)
//   private void refreshShelf()
//   private void showShelfMenu()
//   private void showGuide()
//   private void resetTitleState()
//   private void hideBottomPanel()
//   private void updateCurrentBook(String folderId, boolean flag)
//   private void hideMenuFrame(boolean flag, ShelfCallback callback)
//   private void hideEditBar(ShelfCallback callback, boolean flag)
//   private void initBookList()
//   private void initGridView()
//   private void refreshItemState(int id, boolean flag)
//   private void adjustTopMargin()
//   private void closeOpenBookView(boolean flag1, boolean flag2)
//   private void refreshFrameLayout()
//   private void clearOpenBookView()
//   private void dismissDialogThen(Runnable runnable)
//   public void dismissDragView(ShelfItem item, BookDragView view)
//   public void loadBooks()
//   public void initData()
//   public boolean hasPendingAction()
//   public void applyTheme()
//   public boolean isMenuShowing()
//   public void enterShelfMode(ShelfMode mode, BookImageView view, ShelfCallback callback)
public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter>
{
    private boolean enterToolsManager;
    private boolean actionPending;
    protected ZYDialog dialog;
    private ProgressDialogHelper progressDialog;
    private long animDuration = 250;
    private FrameLayout rootFrame;
    private ViewGridBookShelf gridShelf;
    private ShelfHelper shelfHelper;
    private ViewShelfHeadParent shelfHeadView;
    private BookShelfFrameLayout folderFrame;
    private TextView folderTitle;
    private BookShelfFrameLayout panelFrame;
    private LinearLayout bottomPanel;
    LinearLayout bottomBarContainer;
    private RootViewProvider host;
    private SmartRefreshLayout refreshLayout;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private int headHeight;
    private String currentFolderId;

    private int editBarHeight;
    private boolean headRecommendExpanded = false;
    private boolean animationSkipped = false;
    private OpenBookView openBookView;
    private BookExtra animationInfo;
    boolean guideShown = false;
    /**
     * 底部编辑栏
     */
    EditShelfBottomLayout editBottomLayout;
    private final OnRefreshListener refreshListener = new OnRefreshListener()
    {
        @Override
        public void onRefresh(@NonNull RefreshLayout layout)
        {
            // Marks the refresh as user-started before triggering it.
            ChapterLoader.getInstance().setManualRefresh(true);
            ChapterLoader.getInstance().refresh();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            // The open-book overlay is hidden before any result handling, so it is never left
            // showing over the shelf on return.
            if (openBookView != null && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }
            // Defaults to true when no intent comes back or it lacks the extra.
            boolean isOverStatus = data == null || data.getBooleanExtra("isOverStatus", true);
            switch (requestCode) {
                case 19:
                    refreshShelf();
                    break;
                case 6:
                    refreshShelf();
                    // The close animation is skipped only when animations are disabled, the
                    // earlier open animation has finished, and the app is not in multi-window
                    // mode.
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation && animationInfo != null && animationInfo.finished && !APP.isInMultiWindowMode) {
                        animationSkipped = true;
                        closeOpenBookView(false, false);
                        dismissDragView(null, null);
                    }
                    ShelfReporter.report(getActivity(),isOverStatus);
                    break;
                case 4:
                    // Captured before the branches because the else path below resets
                    // BookSHUtil.isAnimationEnabled to true; the guide decision after them must
                    // use the value from before that reset.
                    boolean openFolder = BookSHUtil.isAnimationEnabled;
                    if (openBookView != null) {
                        if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation || (animationInfo != null && animationInfo.finished)) {

                            // Runs the close animation only on the shelf tab, outside
                            // multi-window, with ShelfConfig state 2 and the flag captured above.
                            // Every other case clears the overlay at once.
                            if (MainTabConfig.isShelfTab() && !APP.isInMultiWindowMode && ShelfConfig.getState() == 2 && openFolder) {
                                animationSkipped = true;
                                closeOpenBookView(true, isOverStatus);
                            } else {
                                if (MainTabConfig.isShelfTab()) {
                                    ShelfReporter.report(getActivity(), isOverStatus);
                                }
                                clearOpenBookView();
                                BookSHUtil.isAnimationEnabled = true;
                            }
                        } else {
                            // The open animation has not finished, so no close animation is marked
                            // as skipped.
                            animationSkipped = false;
                            ShelfReporter.report(getActivity(), isOverStatus);
                        }
                    } else {
                        ShelfReporter.report(getActivity(), isOverStatus);
                    }

                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_guide", "尝试显示文件夹引导：显示关书动画：" + openFolder);

                    }
                    if (openFolder) {
                        showGuide();
                    } else {
                        BookSHUtil.isAnimationEnabled = true;
                    }
                    refreshShelf();
                    break;
                case 8448:
                    // Returning from request 8448 resets the message count to zero.
                    MessageCenterManager.getInstance().setMsgNum(0);
                    break;
                case 8464:
                    ShelfReporter.report(getActivity(), true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling the result clears the skipped flag, so a later back press
            // is not consumed because of it.
            animationSkipped = false;
        } finally {
            // The state is reset to 1 on every exit path, including exceptions, so the state-2
            // check above only matches a result that follows a state-2 exit.
            ShelfConfig.setState(1);
        }
        // Runs after the shelf handling, whether or not it threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // host stays null when the activity does not implement RootViewProvider.
        if (activity instanceof RootViewProvider) {
            host = (RootViewProvider) activity;
        }
    }

    @Override
    public boolean showUpdateOnlyForce()
    {
        return false;
    }

    @Override
    public boolean onBackPress()
    {
        // Order matters: each open layer consumes the back press, and only the topmost one is
        // closed per press. Returning true keeps the press from reaching the activity.
        if (headRecommendExpanded)
        {
            return true;
        }
        if (shelfHelper != null && shelfHelper.isShowing())
        {
            shelfHelper.dismiss();
            return true;
        }
        else if (isMenuShowing())
        {
            return true;
        }
        else if (hasPendingAction())
        {
            return true;
        }
        else if (headRecommendExpanded)
        {
            return true;
        }
        else if (actionPending)
        {
            return true;
        }
        else if ((panelFrame != null) && panelFrame.isShown())
        {
            hideMenuFrame(false, null);
            return true;

        }
        else if ((bottomPanel != null) && bottomPanel.isShown())
        {
            hideBottomPanel();
            return true;

        }
        else if ((folderFrame != null) && folderFrame.isShown())
        {
            dismissDragView(null, null);
            return true;
        }
        else if ((editBottomLayout != null) && editBottomLayout.isShown() || (bottomBarContainer != null) && bottomBarContainer.isShown())
        {
            hideEditBar(null, false);
            return true;
        }
        else if (dialog != null && dialog.isShowing())
        {
            dismissDialogThen(null);
            return true;
        }
        else
        {
            // With nothing open, the press is still consumed while a close animation has been
            // skipped.
            return animationSkipped;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogHelper(getActivity());
        mediaListener = new MediaListener();
        try {
            // A failure to register the media listener is only logged, so fragment creation still
            // finishes.
            VoiceMediaManager.getInstance().addListener(mediaListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ShelfCoverManager.getRecordManager().init();
        // Runs after the cover record manager is initialised.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if (bundle != null)
            enterToolsManager = bundle.getBoolean("enter_tools_shelf_manager", false);

        rootFrame = new FrameLayout(getActivity());
        // The shared shelf state is reset only on a normal entry. The mode is forced to Normal
        // either way, and edit mode is entered later in onResume.
        if (!enterToolsManager)
            ShelfManager.getInstance().reset();
        ShelfManager.getInstance().setMode(ShelfMode.Normal);
        rootFrame.setId(R.id.id_shelf_root_view);// 添加 ID 用于rootView

        rootFrame.setBackgroundColor(APP.getResources().getColor(R.color.color_fff5f5f5));

        // Full header height, plus the status bar when the activity draws under it. For example, a
        // 48 px title bar with a 24 px status bar gives 72 px.
        headHeight = com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.titleBarHeight;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            headHeight += Util.getStatusBarHeight();
        }

        ImageView book_library_bg_icon = new ImageView(getActivity());
        book_library_bg_icon.setBackgroundResource(R.drawable.bg_book_library_tool_bar);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(120));
        book_library_bg_icon.setLayoutParams(param);

        rootFrame.addView(book_library_bg_icon);

        mToolbar = new ZYToolbar(getContext());
        mToolbar.setTitle("全部书籍");
        mToolbar.setTitleFakeBold(true);
        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.icon_shelf_menu);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showShelfMenu();
            }
        });
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = Util.dipToPixel2(20);
        mToolbar.addViewWithParams(iv, layoutParams);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPresenter.trackClick("button", "返回", "返回", null);
                finish();
            }
        });
        FrameLayout.LayoutParams toolbarParams =   new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.titleBarHeight);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // Matches the extra height added to headHeight above, so the toolbar sits just below
            // the status bar.
            toolbarParams.topMargin = Util.getStatusBarHeight();

        }
        mToolbar.setLayoutParams(toolbarParams);

        rootFrame.addView(mToolbar);


        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootFrame.setLayoutParams(frameLayoutParams);

        shelfHeadView = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        shelfHeadView.setLayoutParams(lp);
        shelfHeadView.initConfig(getActivity());
        refreshLayout = new SmartRefreshLayout(APP.getAppContext());
        refreshLayout.setRefreshContent(shelfHeadView);
        refreshLayout.setOnRefreshListener(refreshListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the refreshable shelf content below the toolbar area computed in headHeight.
        params.topMargin = headHeight;
        rootFrame.addView(refreshLayout, params);
        refreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));

        MaterialHeader materialHeader = new MaterialHeader(APP.getAppContext());
        refreshLayout.setRefreshHeader(materialHeader);

        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        // The book list and grid must exist before the theme is applied and the grid is registered
        // for context menus.
        initBookList();
        initGridView();
        applyTheme();
        registerForContextMenu(gridShelf);
        ShelfGridHelper.setEditable(true);

        if (shelfMode == ShelfMode.Normal)
        {
            gridShelf.smoothScrollToPosition(0);
            shelfHeadView.setGridScrollable(true);
            shelfHeadView.collapse();
        }
        else
        {
            shelfHeadView.scrollTo(0, 0);
        }
        return rootFrame;
    }

    @Override
    public void onDestroy()
    {
        ShelfCoverManager.getRecordManager().release();
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened()
    {
        if (panelFrame != null && panelFrame.isShown())
            return true;
        if (folderFrame != null && folderFrame.isShown())
            return true;
        if (editBottomLayout != null && editBottomLayout.isShown())
            return true;
        if (shelfHelper != null && shelfHelper.isShowing())
            return true;

        // When the head view is scrolled to show the whole sign layout, it is scrolled back first.
        if (shelfHeadView.getScrollY() == -ViewShelfHeadParent.signLayoutHeight)
            shelfHeadView.smoothScrollTo(0);
        // Always reports the menu as handled: an open dialog is closed, otherwise the shelf menu
        // is shown.
        if (dialog != null && dialog.isShowing())
            dismissDialogThen(null);
        else
            showShelfMenu();
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        refreshFrameLayout();
        adjustTopMargin();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Page fields are set before super.onResume so they are in place when it runs.
        mPageType = APP.getString(R.string.tools_bookshelf);
        mPage = APP.getString(R.string.tools_bookshelf);
        mResumeTime = System.currentTimeMillis();

        resetTitleState();
        super.onResume();
        // Stops a refresh spinner left running from an earlier pull once no shelf sync is in
        // progress.
        if ((!ShelfSyncManager.getInstance().isSyncing())&&refreshLayout.isRefreshing())
            refreshLayout.finishRefresh();
        // The database is opened before the books are loaded from it.
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        loadBooks();
        LOG.time("changeCursor2");
        if (folderFrame != null && folderFrame.getVisibility() == View.VISIBLE)
            updateCurrentBook(currentFolderId, true);
        // Each resume starts with the skipped-animation and guide flags cleared.
        animationSkipped = false;
        guideShown = false;
        ChapterOrderManager.getInstance().setOrderEnabled(false);
        ShelfReporter.reportShown(getActivity());
        if (null != FeatureSwitch.instance)
            FeatureSwitch.refresh();

        if (enterToolsManager)
        {
            // Cleared first, so the edit-mode entry requested through the arguments happens only
            // on the first resume.
            enterToolsManager = false;
            enterShelfMode(ShelfMode.Edit_Normal, new BookImageView(this.getContext()), null);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        clearFolderState();

        // Hides the open-book overlay while the fragment is stopped, so it does not reappear on
        // the next start.
        if (openBookView != null) {
            openBookView.clearAnimation();
            openBookView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThemeChanged(boolean isNight)
    {
        super.onThemeChanged(isNight);
        // Cleared before the theme is reapplied.
        bottomBarContainer = null;
        applyTheme();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }


    private class MediaListener extends VoiceMediaCallback
    {

        @Override
        public void cancel(int playId, int mode)
        {
            super.cancel(playId, mode);
            // A cancelled or failed playback clears the item's playing state.
            refreshItemState(playId, false);
        }

        @Override
        public void onMediaError(int playId, int what, Exception e)
        {
            super.onMediaError(playId, what, e);
            refreshItemState(playId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean cb, String chapterId, int newState)
        {
            super.onPlayerStateChanged(cb, chapterId, newState);
            // Callbacks without a chapter bean are ignored.
            if (cb == null)
                return;
            // 3: playing
            refreshItemState(cb.mBookId, newState == 3);
        }
    }
}
