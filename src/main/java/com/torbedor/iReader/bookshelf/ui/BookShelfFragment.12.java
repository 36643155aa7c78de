package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.callbacks.SortCallback;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.sign.SignHelper;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FeatureSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.widget.TipViewManager;
import java.util.ArrayList;

/**
 * Bookshelf screen: switches between normal, edit and drag modes, shows folder pages, theme
 * decoration, ads, the sign bar and the login guide.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {

    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean autoRefreshing = false;
    private FrameLayout adContainer2;
    private BookShelfFrameLayout shelfFrame2;
    private SortCallback presenter;
    private com.vellelor.cata.zyts.loader.ShelfLoader pendingLoader;
    private BaseShelfTitleBar titleBar;
    private ShelfTopSignBar topSignBar;
    private ViewShelfHeadParent shelfHeadParent;
    EditShelfBottomLayout editBottomLayout;
    LinearLayout bottomBar3;
    private TipViewManager bottomBar;
    private View maskView;
    private LinearLayout searchLayout;
    private GuideHelper guideDialog;
    private FolderViewPager folderPager;
    FolderPagerAdapter folderPagerAdapter;

    private View bgView;
    private ViewGridBookShelf gridShelf;
    private AdapterRecyclerList recyclerAdapter;
    private ShelfGridAdapter gridAdapter;
    private TextView cancelButton;
    private TextView folderTitleView;
    private ArrayList<String> classList;
    private String currentClass;
    private AdProxy adProxy;

    IAdView adView;
    private com.vellelor.cata.zyts.drag.BookDragHelper bookDragHelper;

    public void initFolders(String currentClass) {
        bgView = shelfFrame2.findViewById(R.id.view_bg);

        // Drag state is cleared before the folder list reloads, so no drag position points into
        // the old class list.
        gridShelf.resetDragState();
        gridShelf.dragPosition = -1;
        gridShelf.clearDragState();
        classList = DBAdapter.getInstance().queryShelfItemAllClass();
        int index = 0;
        // A null class opens the first folder; the class list must not be empty here.
        if (null == currentClass) {
            currentClass = classList.get(0);
            index = 0;
        } else {
            index = classList.indexOf(currentClass);
        }
        this.currentClass = currentClass;
        cancelButton.setText(currentClass);

        folderPager = shelfFrame2.findViewById(R.id.folder_view_pager);
        folderPager.setShelfFragment(this);
        if (folderPagerAdapter == null) {
            folderPagerAdapter = new FolderPagerAdapter(getActivity(), classList);
        } else {
            folderPagerAdapter.setClassList(classList);
        }
        folderPager.setAdapter(folderPagerAdapter);
        // On a fresh adapter page 0 is already current, so setCurrentItem(0) reports no selection;
        // the page change is handled directly instead.
        if (index == 0) {
            onFolderPageChanged();
        }
        folderPager.setCurrentItem(index);
        folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                cancelButton.setText(classList.get(position));
                onFolderPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void refreshAds() {
        if (PluginRely.getNetType() == -1) {
            return;
        }

        if (!isRecyclerShowType()) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            AdUtil.loadAdForce(adView);
        } else {
            if (recyclerAdapter != null) {
                AdUtil.loadAdForce(recyclerAdapter.getFirstAdView());
                AdUtil.loadAdForce(recyclerAdapter.getSecondAdView());
            }
        }
    }

    public void refreshDecoration() {
        gridShelf.applyTheme();
        shelfHeadParent.refreshTheme();

        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // A new decoration view is built only when none is attached, so repeated theme
            // refreshes never stack copies.
            if (maskView == null || maskView.getParent() == null) {
                maskView = new View(getContext());
                maskView.setBackgroundDrawable(
                        ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width),
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = Util.dipToPixel(getResources(), 100);
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    lp.topMargin = Util.getStatusBarHeight();
                }
                adContainer2.addView(maskView, lp);
                if (gridShelf != null) {
                    View child = getFirstGridChild();
                    int top = 0;
                    if (child != null) {
                        top = child.getTop();
                    }
                    // keep the decoration in step with the grid's current scroll position
                    int scrollY = -top + gridShelf.getFirstVisiblePosition() * BookImageView.itemHeight
                            + gridShelf.getHeaderOffset();
                    // Clamped so the decoration is never pushed below its resting place.
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    maskView.setTranslationY(-scrollY);
                }
            }
        } else {
            if (maskView != null && maskView.getParent() != null) {
                adContainer2.removeView(maskView);
                // Cleared so the next themed refresh builds a fresh view.
                maskView = null;
            }
        }
    }

    public boolean isAnyCoverVisible() {
        if (gridShelf != null && gridShelf.coverView != null && gridShelf.coverView.isShown()) {
            return true;
        }
        AbsViewGridBookShelf gridFolder = getGridFolder();
        if (gridFolder != null && gridFolder.coverView != null && gridFolder.coverView.isShown()) {
            return true;
        }
        return false;
    }

    public boolean isSearchLayoutVisible() {
        return searchLayout != null && searchLayout.getVisibility() == View.VISIBLE;
    }

    public void refreshAll() {
        refreshAds();
        hideTopSign();
        refreshShelfState();
        refreshReadTimeDelayed();
    }


    /**
     * Gives type-1 shelf items with a booklist bookid of 0 consecutive orders from 1000000 up, in
     * ext_txt3 order, and returns the next unused order. Example: three rows get 1000000 to
     * 1000002 and 1000003 is returned; no rows returns 1000000.
     */
    protected int sortShelfItems() {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(
                " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  " +
                        "(select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        int order = 1000000;
        if (cursor != null && cursor.getCount() > 0) {
            int pos = -1;
            while (cursor.moveToNext()) {
                // The column index is looked up once, on the first row.
                if (pos == -1) {
                    pos = cursor.getColumnIndex("shelfItemId");
                }
                int bookId = cursor.getInt(pos);
                DBAdapter.getInstance().updateShelfOrderById(bookId, order);
                order++;
            }
        }
        // Reached on every path, including a null or empty cursor.
        Util.close(cursor);

        return order;
    }

    public void setShelfCallback(com.vellelor.cata.zyts.loader.ShelfLoader callback) {
        this.pendingLoader = callback;
    }

    /**
     * which 1 deletes and which 2 moves to a group; other values do nothing. Guards run in order:
     * open cover, a click within 100ms, a busy folder frame, then an empty selection.
     */
    public void onBottomMenuClick(int which) {
        if (isAnyCoverVisible()) {
            return;
        }
        if (Util.inQuickClick(100L)) {
            return;
        }
        if (shelfFrame2 != null && shelfFrame2.isBusy()) {
            viewCallback.onFrameBusy(shelfFrame2);
            return;
        }
        int num = ShelfDataManager.getInstance().getSelectedCount();
        if (num == 0) {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        if (which != 1) {
            if (which == 2) {
                arrayMap.put("num", String.valueOf(num));
                BEvent.event("ps0601", arrayMap);
                SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "分组至");
                showMoveToGroupDialog(num);
            }
        } else {
            SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "删除");
            showDeleteDialog(getActivity(), true, R.string.bookshelf_dialog_delete_book);
        }

    }


    public void onShelfResume() {
        if (mPresenter != null) {
            mPresenter.setNeedRefresh(true);
        }
        if (guideDialog != null) {
            guideDialog.refreshGuide();
        }
    }

    public void onDragStart(ShelfItem item, BookDragView view) {
        startDrag(item, view, true);
    }

    public void releaseDragHelper() {
        if (bookDragHelper != null) {
            if (bookDragHelper.isDragging()) {
                bookDragHelper.cancelDrag();
            }
        }
    }


    public void hideEditBottomIfShown() {
        // Edit mode is left without a callback when an edit bottom bar is showing.
        if (editBottomLayout != null &&
                (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)
                || (bottomBar3 != null &&
                (bottomBar3.isShown() || editBottomLayout.getVisibility() == View.VISIBLE))) {
            exitEditMode(null, false);
        }
    }

    @Override
    public void onSignReceived(SignInfo signInfo) {
        if (signInfo == null) {
            return;
        }
        String url = signInfo.url;
        // An empty sign URL falls back to the shelf sign page; both get the shared URL parameters.
        if (TextUtils.isEmpty(url)) {
            url = URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf";
        }
        DynPluginLauncher.openUrl(getActivity(), URL.appendURLParam(url), null);
        SignHelper.reportShelfClick(signInfo.isSigned);
    }

    @Override
    public void onSignChanged(SignInfo signInfo) {
        // signInfo must not be null: its read time and the top sign bar are updated whether or not
        // the title bar is.
        if (FeatureSwitch.isEnabled()) {
            titleBar.updateSignInfo(signInfo);
        }
        ReadTimeHelper.getInstance().updateReadTime(signInfo.readTime);
        topSignBar.setSignInfo(signInfo);
    }

    @Override
    public boolean isReady() {
        return isLoginGuideShowing();
    }

    public void refreshBottomLayout() {
        if (editBottomLayout == null)
            return;
        // Inside a folder the count comes from the folder adapter, with no adapter counting as 0;
        // select-all still compares against the total book count.
        if (isFolderShown()) {
            FolderGridAdapter adapter = getFolderAdapter();
            int selectedNum = 0;
            if(adapter == null){
                selectedNum = 0;
            }
            else{
                selectedNum = adapter.getSelectedCount();
            }
            setSelectAllState(selectedNum == BookshelfManager.getInstance().countBooks());
            showSelectedCount(selectedNum);
            editBottomLayout.setSelectedCount(selectedNum);
            // The folder title shows only in grid mode.
            if(!isRecyclerShowType()){
                folderTitleView.setVisibility(View.VISIBLE);
            }else{
                folderTitleView.setVisibility(View.INVISIBLE);
            }

            updateBottomButtons(selectedNum);
            if (adapter != null) {
                boolean hasVisible = adapter.hasVisibleItems();
                if (hasVisible) {
                    editBottomLayout.setFolderMenuEnabled(true);
                } else {
                    editBottomLayout.setFolderMenuEnabled(false);
                }
            }
        } else {
            int selectedNum = ShelfDataManager.getInstance().getSelectedCount();
            setSelectAllState(selectedNum == BookshelfManager.getInstance().countBooks());
            showSelectedCount(selectedNum);
            editBottomLayout.setSelectedCount(selectedNum);
            if(!isRecyclerShowType()){
                folderTitleView.setVisibility(View.VISIBLE);
            }else{
                folderTitleView.setVisibility(View.INVISIBLE);
            }
            updateBottomButtons(selectedNum);
            // Menu actions are enabled only while the shelf holds at least one book.
            boolean has = BookshelfManager.getInstance().countBooks() > 0;
            editBottomLayout.setMenuEnabled(has);
        }
    }

    public boolean isGridCoverVisible(){
        AbsViewGridBookShelf grid = getGridFolder();
        return  grid != null && grid.coverView != null && grid.coverView.isShown();
    }
    /**
     * True only while the header is pulled down to a position other than the sign bar's resting
     * offset. Example: with a sign layout height of 120, a scrollY of -120 gives false and -60
     * gives true.
     */
    public boolean isHeaderPulled() {

        int scrollY = shelfHeadParent.getScrollY();
        boolean result = scrollY < 0 && scrollY != -ViewShelfHeadParent.signLayoutHeight;
        return result;
    }

    interface ShelfCallback {

        void onDone();

        void onCancel2();
    }

    public void setSortCallback(SortCallback callback) {
        this.presenter = callback;
    }

    public void showLoginGuide() {
        // A logged-in user never sees the guide, and one that is still showing is closed.
        if (PluginRely.isLoginSuccess()) {
            LOG.I("login_guide", "不显示：已登录");
            if(isLoginGuideShowing()){
                hideLoginGuideView();
            }
            return;
        }

        int count = AdUtil.getTodayCount("sp_key_login_guide");
        // Shown at most once per day; the daily count is raised only after a real show.
        if (count >= 1) {
            LOG.I("login_guide", "不显示：显示次数：" + count);
            return;
        }

        if(isLoginGuideShowing()){
            LOG.I("login_guide", "不显示：正在显示：显示次数：" + count);
            return;
        }
        LOG.I("login_guide", "显示：显示次数：" + count);
        showLoginGuideView();
        bottomBar.onShown();
        AdUtil.setTodayCount("sp_key_login_guide");
    }

    ArrayList<MenuItem> menuItems = null;

    public void onShelfModeChanged(ShelfMode shelfMode2, BookImageView item, ShelfCallback swr) {
        // The last click time is reset before and after the switch, so clicks made during the mode
        // change do not trip the quick-click guard.
        Util.resetLastClickTime();
        if (shelfMode2 == ShelfMode.Normal) {
            switchToNormalMode(swr);
        } else if (shelfMode2 == ShelfMode.Eidt_Drag) {
            setHeaderEnabled(false);
            // Drag mode is entered from edit mode or straight from normal mode; from any other
            // mode only the edit state refreshes.
            if (shelfMode == ShelfMode.Edit_Normal) {
                switchToDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                enterDragMode(item);
            }
            refreshEditState();
        } else if (shelfMode2 == ShelfMode.Edit_Normal) {
            setHeaderEnabled(false);
            enterEditMode(item);

            if (!isRecyclerShowType()) {
                // The grid adapter is notified only once a shelf loader has been set.
                if (pendingLoader != null && gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                refreshShelfGrid();
            } else {
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }

            refreshEditState();
        }
        Util.resetLastClickTime();
    }

    public boolean isFolderShown() {
        return shelfFrame2 != null && shelfFrame2.isShown();
    }

    public void hideLoginGuideView() {
        if (bottomBar != null && bottomBar.isShowing()) {
            bottomBar.dismiss();
        }
    }


    /**
     * Example: first visible position 7 in 3 columns gives row 2; with rowHeight 400 and the first
     * child's top at -50 the offset is 800 + 50 + top padding.
     */
    public int getGridScrollOffset() {
        int row = gridShelf.getFirstVisiblePosition() / gridShelf.getNumColumns();
        int top = 0;
        View child = gridShelf.getChildAt(0);
        if (child != null) {
            top = 0 - child.getTop();
        }
        return row * BookImageView.rowHeight + top + gridShelf.getPaddingTop();
    }

    public int getHeaderScroll() {
        return shelfHeadParent.getScrollOffset();
    }

    public IAdView getAdView() {
        // Created on first use and reused afterwards; adProxy must be set by then.
        if (adView == null) {
            adView = adProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFBOOK");
        }
        return adView;
    }

}
