package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.vellelor.cata.zyts.permission.FeatureSwitch;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.callbacks.RootViewProvider;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;
import com.vellelor.cata.zyts.recommend.RecommendTask;
import com.vellelor.cata.zyts.guide.GuideBarPopup;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog;
import com.torbedor.iReader.widget.TipViewManager;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 书架Fragment
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter>
        implements SignStateListener, ShowCheck {
    /**
     * Computed once when the class loads, as 8dp in pixels, and used as the snap threshold and the
     * step size.
     */
    private static final int marginSmallPx = Util.dipToPixel2(APP.getAppContext(), 8);
    ViewGroup containerView;
    private ViewGridBookShelf gridShelf;
    private BaseShelfTitleBar titleBar;
    private ShelfTopSignBar topSignBar;
    private ViewShelfHeadParent shelfHeadParent;
    private int topMargin;
    private TipViewManager bottomBar;
    private RootViewProvider bottomTipView;
    private FolderViewPager folderPager;
    private View bgView;
    private BookShelfFrameLayout shelfFrame;
    //底部展示引导
    private GuideBarPopup bookDragHelper;
    private OpenBookView openBookView;
    private Point firstPoint;
    private BookExtra fileItem;
    IAdView adView;
    private IAdView adView2;
    private AdProxy adProxy;
    private RelativeLayout headerLayout;
    private FrameLayout adContainer2;
    private TextView emptyHintView;
    private LinearLayout bottomBarLayout;
    private LinearLayout bottomBarLayout2;
    private BookCityDialog bookCityWindow;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfItem animItem = null;
    private boolean isHeadExpanded = false;
    private boolean bookCityShown = false;

    private final RecommendTask recommendTaskManager = RecommendGuideManager.instance;

    private FeatureSwitch.PermissionCallback permissionCallback = new FeatureSwitch
            .PermissionCallback() {
        @Override
        public void onResult(boolean hasPermission) {
            //关闭权限提示
            FeatureSwitch.hidePermissionTip();
            BehaviorTracker2.trackPhoneStatePermission(hasPermission);
        }
    };

    private final PluginRely.IRecommendTaskWrapper.TaskCompleteListener taskCompleteListener = this::releaseDragHelper;


    private void refreshShelfHeader() {
        if (shelfMode != ShelfMode.Normal) {
            shelfHeadParent.setFolded(false);
            topSignBar.setBarEnabled(false);
        } else {
            shelfHeadParent.setFolded(true);
            topSignBar.setBarEnabled(true);
        }
        titleBar.getTranslationY();
    }


    /**
     * 请求读取手机状态权限
     * 判断权限并展示弹窗
     */
    private void requestPhoneStatePermission() {
        String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
        boolean hasPermission = FeatureSwitch.hasPermission("android.permission.READ_PHONE_STATE");
        boolean needShow = !hasPermission
                && FeatureSwitch.isIntervalExpired("disagree_phone_state_time")
                && PrivacyDialogHelper.isPrivacyAgreed();
        // The tip and the request happen only on API level 28 or lower. The request time is saved
        // before the tip shows, so the interval check holds back the next prompt.
        if (needShow && (Build.VERSION.SDK_INT <= 28)) {
            BehaviorTracker2.trackPermissionTipShow();
            FeatureSwitch.saveRequestTime("disagree_phone_state_time");
            FeatureSwitch.showPermissionTip(adContainer2,
                    getString(R.string.request_phone_state_tip));
            FeatureSwitch.scheduleRequest(permissions, new Runnable() {
                @Override
                public void run() {
                    FeatureSwitch.requestPermissions(permissions, 0, permissionCallback);
                }
            });
        } else if (FeatureSwitch.currentCallback != null) {
            //关闭权限提示
            FeatureSwitch.hidePermissionTip();
            BehaviorTracker2.trackPhoneStatePermission(hasPermission);
        }
    }

    private void updateFloatAd(){
        if(shouldShowFloatAd()){
            showFloatAd();
        }else {
            hideAdView();
        }
    }



    /**
     * 展示打开书籍的动画视图
     * <p>
     * - 未创建时创建OpenBookView，全屏添加到底部提示视图的根视图或Activity的Decor View
     * - 已创建但未显示时设置为可见
     */
    private void showOpenBookView() {
        // 创建或复用OpenBookView
        if (openBookView == null) {
            // The view is created with the application context and attached full screen,
            // match_parent on both axes. When there is no tip root it falls back to the activity's
            // decor view, which needs an attached activity.
            openBookView = new OpenBookView(APP.getAppContext());
            ViewGroup root = null;
            if (bottomTipView != null) {
                root = bottomTipView.getRootView();
            }

            if (null == root) {
                root = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            // 添加到视图树中，全屏显示
            root.addView(openBookView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            // 已创建但未显示时，设置为可见
            if (openBookView.getVisibility() != View.VISIBLE) {
                openBookView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void updateBottomLayoutMargin() {
        if (null != bottomBarLayout) {
            // The layout params are rebuilt each time (match_parent width, wrap_content height,
            // bottom gravity), so only topMargin carries over.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2,
                    Gravity.BOTTOM);
            layoutParams.topMargin = topMargin;
            bottomBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 加载指定分类的书籍
     */
    private void loadCategory(String path) {
        loadBooksInCategory(path, false);
    }


    /**
     * 加载分类中的书籍列表（带空状态处理）
     * <p>
     * - 根据分类路径查询书籍列表
     * - isSortMode为true且列表为空时，调用onDragStart(null, null)，不更新列表
     *
     * @param categoryPath 分类路径
     * @param isSortMode   是否为排序模式
     */
    private void loadBooksInCategory(String categoryPath, boolean isSortMode) {
        FolderGridAdapter adapter = getFolderAdapter();
        if (adapter != null) {
            CopyOnWriteArrayList<ShelfItem> shelfItems =
                    BookshelfManager.getInstance().loadFolderBooks(categoryPath);
            // 如果分类中没有书籍
            if (isSortMode && (shelfItems == null || shelfItems.size() == 0)) {
                onDragStart(null, null);
            } else {
                adapter.setBooks(shelfItems);
            }
        }
    }

    /**
     * 加载书架浮动广告视图
     * <p>
     * - 已加载则不会重复加载
     * - 广告获取失败时adView2为null，不添加视图
     */
    private void loadFloatAd() {
        if (adView2 != null) {
            return;
        }
        adView2 = adProxy.getAdView(getActivity(), getHandler(), "AD_WALL_SHELF_FLOAT");
        // adView2 stays null when no ad is returned, so a later call tries again. A non-null
        // adView2 is added to adContainer2 only once.
        if (adView2 == null) {
            return;
        }
        adContainer2.addView((View) adView2);
    }



    /**
     * 检查新分类名是否重复
     * <p>
     * - "无分类"名称不允许使用
     * - 书架文件夹类型名称不允许使用
     * - 数据库中已存在的分类名称不允许重复
     * - 重复时提示用户
     *
     * @param newName 新分类名称
     * @return true-重复, false-可用
     */
    private boolean isCategoryNameDuplicate(String newName) {
        String noCategoryLabel = getResources().getString(
                R.string.bookshelf__general__without_category);

        // 检查特殊名称和文件夹类型
        if (DBAdapter.isFolderTypeBookShelf(newName) || newName.equals(noCategoryLabel)) {
            // 提示名称已存在
            APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        }

        // 检查数据库中是否已存在
        LinkedList<String> existingCategories = DBAdapter.getInstance().queryAllClassfy();
        for (int i = 0; i < existingCategories.size(); i++) {
            if (newName.equals(existingCategories.get(i))) {
                // 提示名称已存在
                APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                return true;
            }
        }

        return false;
    }

    /**
     * 判断提示框是否显示
     */
    private boolean isPopupShowing() {
        return bottomBar != null && bottomBar.isShowing();
    }


    /**
     * 检查已选中的书籍中是否存在指定书籍
     */
    private boolean containsBookNamed(String bookName) {
        boolean exist = false;
        for (Map.Entry<Long, ShelfItem> entry
                : ShelfManager.getInstance().getSelectedBooks().entrySet()) {
            // This compares bookId, not a display name. bookName must be non-null, and every
            // selected entry is scanned even after a match.
            if (bookName.equals(entry.getValue().bookId)) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * 获取底部引导展示状态
     *
     * @return True：显示  false：不显示
     */
    private boolean isBottomBarShowing() {
        return bookDragHelper != null && bookDragHelper.isShowing();
    }


    private void reportLeavePage() {
        try {
            long endTime = System.currentTimeMillis();
            long staTime = endTime - mResumeTime;
            // A negative duration, such as when mResumeTime is later than now, is reported as 0.
            // Any exception is swallowed so reporting never interrupts leaving the page.
            if (staTime <= 0) {
                staTime = 0;
            }
            JSONObject pageProperties = new JSONObject();
            pageProperties.put("stay_time", staTime);
            MineRely.sensorsTrack("leave_Page", pageProperties);
        } catch (Exception e) {
        }
    }



    /**
     * 检查是否应该显示浮动广告
     * <p>
     * 显示条件：
     * 1. 广告可展示
     * 2. 无相应权益
     */
    private boolean shouldShowFloatAd() {
        // The float ad needs both an ad that can be shown and no available privilege.
        return AdUtil.isShowAd(adView2, null)
                && !(TtsGiftManager.getInstance().isPrivilegeAvailable(false));
    }

    /**
     * 在新线程中执行后台任务
     */
    private void loadBookInBackground(BookImageView view, String folderId, Runnable callback) {
        // Each call starts a new thread for the move task.
        new Thread(new MoveBooksTask(this, folderId, view, callback)).start();
    }

    /**
     * 检查打开书籍所需的插件，已安装则打开书籍
     */
    private void checkBookPluginThenOpen() {
        // animItem must be non-null here because its type is read before any null check. The PDF
        // plugin check runs first, then the office plugin check, and the book opens only if both
        // pass.
        if (animItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            ShelfPluginPrompt.showPdfPluginPrompt();
            return;
        }
        ShelfItem item = animItem;
        if (item != null && FileItem.isOffice(item.type)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            ShelfPluginPrompt.showOfficePluginPrompt();
            return;
        }
        openSelectedBook(true);
    }


    /**
     * 重置排序状态
     */
    private void resetSortState() {
        refreshShelfAdapter(false);
    }


    /**
     * 头部下拉回弹：偏移较小时直接复位，否则逐步回滚
     */
    private void snapHeadScroll() {
        // A negative scrollY means the header is pulled down, and zero or more means it is at
        // rest.
        final int scrollY = shelfHeadParent.getScrollY();
        if (scrollY >= 0) {
            //最初状态
            return;
        }
        // An offset within marginSmallPx (8dp) snaps straight to 0, collapses the head, disables
        // its grid and records the guide flag.
        if (scrollY >= -marginSmallPx) {
            shelfHeadParent.scrollTo(0, 0);
            isHeadExpanded = false;
            shelfHeadParent.setGridEnabled(false);
            SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
        } else {
            // Larger offsets move back 8dp per step, with message 70100 sent 10 ms later. For
            // example, -30px at 3x density (24px per step) becomes -6px, which the next step snaps
            // to 0.
            shelfHeadParent.scrollBy(0, marginSmallPx);
            getHandler().sendEmptyMessageDelayed(70100, 10);
        }
    }

    //添加
    private void onAddButtonClick() {
        // Add clicks are ignored while the header is pulled or expanded.
        if (isHeaderPulled()) {
            return;
        }
        if (isHeadExpanded) {
            return;
        }
        BehaviorTracker2.trackBookshelfClick("add", "", "", "", "", "");
        onMenuOpened();
    }

    private void reportBookClick(BookEvent mBookEvent) {
        try {
            JSONObject pageProperties = new JSONObject();
            pageProperties.put("item_type", "book");
            pageProperties.put("item_id", mBookEvent.getItemId());
            pageProperties.put("content_number", mBookEvent.getPosNumber());
            pageProperties.put("content_style", mBookEvent.getContentStyle());
            pageProperties.put("position", mBookEvent.getShowLocation());
            pageProperties.put("book_source", mBookEvent.getBookSource());
            // content is reported only when it is non-empty.
            if (!TextUtils.isEmpty(mBookEvent.getContent())) {
                pageProperties.put("content", mBookEvent.getContent());
            }
            MineRely.sensorsTrack("click_Item", pageProperties);
        } catch (Exception e) {
        }
    }

    /**
     * 展示打开书籍动画，并计算动画起始位置
     */
    private void handleSortMessage(Message msg) {
        fileItem = (BookExtra) msg.obj;
        showOpenBookView();
        // A start point is computed only when the shelf is not time-sorted, the item's index is 1
        // and it is finished. Otherwise the view is shown without a new start point.
        if (!BookSHUtil.isTimeSort() && fileItem.index == 1 && fileItem.finished) {
            int firstX, firstY;
            if (gridShelf != null && gridShelf.getChildCount() > 0) {
                firstPoint = new Point();
                boolean isFound = false;
                View child;
                for (int i = 0; i < gridShelf.getChildCount(); i++) {
                    child = gridShelf.getChildAt(i);
                    BookImageView iconView;
                    // Ad children are skipped only when isSupportedType(i) holds. Every other
                    // child is cast to BookImageView, so non-book children must not appear at
                    // other positions.
                    if (BookSHUtil.isSupportedType(i)) {
                        if (child instanceof IAdView) {
                            continue;
                        } else {
                            iconView = (BookImageView) child;
                        }
                    } else {
                        iconView = (BookImageView) child;
                    }
                    // books.get(0) requires a non-empty list. The loop does not stop at a match,
                    // so if several icons match, the last one sets the point.
                    if (iconView.books != null
                            && iconView.books.get(0) != null) {
                        if (fileItem.md5 != null
                                && fileItem.md5.equals(iconView.books.get(0).bookId)) {
                            int[] xy = getViewLocation(iconView);
                            firstPoint.x = xy[0];
                            firstPoint.y = xy[1];
                            openBookView.setFirstPoint(firstPoint);
                            isFound = true;
                        }
                    }
                }
                // When the book's cover is not among the visible children, the animation starts
                // off screen. It starts below the screen when compareOrderByBookId returns the
                // opened book's md5, and above the screen otherwise. With an empty result no start
                // point is set.
                if (!isFound) {
                    //书籍不在可见区域时，根据与第一本书的排序先后决定从屏幕下方或上方开始
                    View firstChild = getFirstGridChild();
                    if (firstChild != null && firstChild instanceof BookImageView) {
                        String resultBookId = DBAdapter.getInstance()
                                .compareOrderByBookId(fileItem.md5,
                                        ((BookImageView) getFirstGridChild()).books.get(0).bookId);
                        if (!TextUtils.isEmpty(resultBookId)) {
                            if (resultBookId.equals(fileItem.md5)) {
                                firstY = DeviceInfor.DisplayHeight() + BookImageView.COVER_HEIGHT;
                            } else {
                                firstY = -BookImageView.COVER_HEIGHT;
                            }
                            // The start point is centred horizontally. For example, a display
                            // width of 1080 and a cover width of 200 give x = (1080 - 200) / 2 =
                            // 440.
                            firstX = (DeviceInfor.DisplayWidth() - BookImageView.COVER_WIDTH) / 2;
                            firstPoint.x = firstX;
                            firstPoint.y = firstY;
                            openBookView.setFirstPoint(firstPoint);
                        }
                    }

                }

            }
        }
    }

    private void loadBannerAd() {
        // The banner loads only when the shelf is not in recycler show type and adView exists.
        if (!isRecyclerShowType()) {
            if (adView != null) {
                adView.loadAd();
            }
        }

    }

    private void hideTopSign() {
        if (topSignBar != null) {
            topSignBar.refresh();
        }
    }

    private void showFolderView(int count) {
        initFolderOnlyView();
        updateHeaderMargin();
        //加载文件
        ViewGridMoveToFolder folderOnlyView;
        String currentClassfy = findCommonFolderName();

        String sql;
        if (TextUtils.isEmpty(currentClassfy)) {
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else if (DBAdapter.isFolderTypeBookShelf(currentClassfy)) {
            // For shelf-type folders, these fixed class names are left out of the list along with
            // every non-folder row.
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
        } else {
            // 转义单引号，避免分类名破坏SQL语句
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '"
                    + currentClassfy.replace("'", "''") + "' order by shelfItemOrder";
        }
        Cursor cur = DBAdapter.getInstance().execRawQuery(sql);
        // On a null cursor the method returns after initFolderOnlyView and updateHeaderMargin have
        // already run, and no adapter is set.
        if (cur == null) {
            return;
        }
        folderOnlyView = headerLayout.findViewById(R.id.floder_only_grid_view);
        // True when there is no common folder, or when the folder is an ordinary one rather than a
        // shelf-type folder.
        boolean isShelf = TextUtils.isEmpty(currentClassfy) || !DBAdapter.isFolderTypeBookShelf(currentClassfy);
        MoveToFolderAdapter folderOnlyAdapter = new MoveToFolderAdapter(APP.getAppContext(),
                folderOnlyView, cur, isShelf);
        folderOnlyView.setAdapter(folderOnlyAdapter);
        // A view that already has a parent cannot be added again, so shelfFrame is attached to the
        // activity content only once.
        if (shelfFrame.getParent() == null) {
            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
            getActivity().addContentView(shelfFrame, frameLayout);
        }
        folderOnlyView.setOnItemClickListener(folderItemClickListener);
        showShelfAnimated(isShelf, cur.getCount());
    }

    /**
     * 初始化底部引导
     * <p>
     * 1. 创建引导视图并添加到adContainer2底部
     * 2. 提示框显示时释放引导
     * 3. 注册推荐任务完成监听
     */
    private void initRecommendPopup() {
        // Without a context no helper is created and the previous bookDragHelper, if any, is kept.
        if (getContext() == null) {
            return;
        }
        bookDragHelper = new GuideBarPopup(getContext(), 1);
        //添加底部展示视图
        FrameLayout.LayoutParams clParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int d12 = Util.dipToPixel2(12);
        clParams.leftMargin = d12;
        clParams.rightMargin = d12;
        clParams.bottomMargin = Util.dipToPixel2(4);
        clParams.gravity = Gravity.BOTTOM;
        bookDragHelper.attach(adContainer2, clParams);
        // 提示框显示时，释放底部引导
        if (bottomBar != null) {
            bottomBar.setVisibilityListener(new TipViewManager.VisibilityListenerAdapter() {
                @Override
                public void onShow() {
                    // Once the tip view shows, bookCityShown is set and the bottom guide is
                    // released.
                    bookCityShown = true;
                    releaseDragHelper();
                }
            });
        }
        // The listener is removed by the same instance declared on the field, so removal matches
        // an earlier registration.
        recommendTaskManager.removeTaskCompleteListener(taskCompleteListener);
    }

    private void addThemeViews() {
        addThemeView(shelfHeadParent);
        addThemeView(titleBar);
        addThemeView(gridShelf, "paddingBottom",
                R.dimen.bookshelf_content_padding_bottom);
    }

    private void loadFetcherData() {
        if (PendantManager.getInstance().isRequesting()) {
            return;
        }
        // The flag is set before the request so that overlapping calls return early. In this code
        // only onFail clears it.
        PendantManager.getInstance().setRequesting(true);
        PendantManager.getInstance().requestPendant(
                new PendantManager.PendantListener() {
                    @Override
                    public void onSuccess(final PendantInfo info) {
                        IreaderApplication.getInstance().getHandler()
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null info means there is no pendant. The pendant view
                                        // is removed and the float ad is loaded and refreshed
                                        // instead.
                                        if (info == null) {
                                            removePendantView();
                                            loadFloatAd2();
                                            refreshFloatAd();
                                        } else {
                                            showFloatingView(createPendantView(info));
                                            onPendantShown();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        PendantManager.getInstance()
                                .setRequesting(false);
                    }

                });
    }


    private void refreshSelectedFolderState() {
        if (shelfMode != ShelfMode.Normal && containerView != null) {
            int count = BookshelfManager.getInstance().countBooks();
            // The edit bar shows the all-selected state only when the shelf has at least one book
            // and every book is selected.
            if (count == 0 || ShelfManager.getInstance().getSelectedCount() != count) {
                setEditBottomLayoutMode(false);
            } else {
                setEditBottomLayoutMode(true);
            }
        }
    }

}
