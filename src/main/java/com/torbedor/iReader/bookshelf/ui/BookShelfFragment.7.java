package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.read.ReadGuard;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.Slide.SlideConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.search.SearchIndex;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog;
import com.torbedor.iReader.ui.view.bookCityWindow.PopupHelper;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.Map;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {
    private SmartRefreshLayout refreshLayout;
    private TextView bookCountText; //顶部栏显示的书的数目
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialogHelper;
    protected ZYDialog           dialog;
    private BookCityDialog      bookCityWindow;  //右下侧推荐书弹窗
    private BookShelfFrameLayout selectHeaderLayout;
    private ViewGridBookShelf gridShelf;
    private TextView hintTextView;
    private int currentPage;
    private String currentTag;
    private Point firstPoint;
    private BookImageView animView;
    private TextView createFolderText;
    private LinearLayout searchLayout;
    private LinearLayout bottomBarLayout;
    EditShelfBottomLayout editBottomLayout;
    private BookShelfFrameLayout overlayFrameLayout;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfItem animItem = null;
    private boolean animating2 = false;
    private boolean isSorting = false;
    private boolean autoRefreshing = false;
    private boolean flagG = false;

    /**
     * 删除指定书籍的确认弹窗
     */
    private void showClearBookDialog(final String bookId, final String name, final int onLineBookId) {
        // A book with an online id gets the redownload label on its confirm button.
        String msg = APP.getString(onLineBookId > 0 ? R.string.dialog_bookshelf_del_redownload : R.string.btn_ok);
        DialogHelper.showConfirmDialog(getActivity(),
                                       APP.getString(R.string.clear_book_byBookshelf),
                                       APP.getString(R.string.clear_other_book),
                                       APP.getString(R.string.btn_cancel),
                                       msg, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int what, Object tmpObj) {
                        // Button 1 dismisses the dialog, and a null payload is ignored too. Only
                        // what == 11 goes on to remove the book.
                        if (what == 1 || tmpObj == null) {
                            return;
                        }
                        boolean nowClear = what == 11;
                        // tmpObj must be a Boolean here. Any other type throws on this cast.
                        boolean downloadedBook = (Boolean) tmpObj;
                        if (nowClear) {
                            if (onLineBookId > 0) {
                                // The online detail page is opened before the local copy is
                                // removed.
                                DynPluginLauncher.launchPlugin(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + onLineBookId, null);
                            }
                            if (downloadedBook) {
                                removeMissingBooks();
                            } else {
                                // The folder name must be read before deleteBook removes the row,
                                // because it is needed afterwards to drop the folder once it has
                                // no books left.
                                String fileName = DBAdapter.getInstance().queryBookListClassById(bookId);
                                DBAdapter.getInstance().deleteBook(bookId);
                                SearchIndex.getInstance().removeFromIndex(bookId);
                                if (!TextUtils.isEmpty(fileName)) {
                                    DBAdapter.getInstance().deleteFolderIfIsEmpty(fileName);
                                }
                                // After the removal the shelf goes back to normal mode.
                                onShelfModeChanged(ShelfMode.Normal, null, null);
                            }
                        }
                    }
                });
    }

    private void updateBookCityWindow() {
        // The recommendation window refreshes only when it exists and PopupHelper allows showing
        // it today.
        if (bookCityWindow != null && PopupHelper.shouldShowToday()) {
            bookCityWindow.refresh();
        }
    }

    /** 点击图书进行相关操作 */
    private void openBookItem(final ShelfItem item) {

        if (handleNetBookAdd(item))
            return;

        if (checkBeforeOpen(item)) {
            // type 12: PDF
            if (item != null && item.type == 12 && SlideConfig.getInstance().isPdfUpdateEnabled()) {
                String text = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), text, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int what, Object tmpObj) {
                        // Button 1 cancels, and 11 starts the PDF plugin. Any other button opens
                        // the book as usual.
                        if (what == 1) {
                            return;
                        } else if (what == 11) {
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            openBookOrRepair(item, null, OpenMode.NONE);
                        }
                    }
                }, null);
            } else {
                openBookOrRepair(item, null, OpenMode.NONE);
            }
        }
    }

    /**
     * 打开书籍时的封面动画
     */
    private void startOpenAnimation(ShelfItem shelfItem, View view) {
        // While animations are not disabled, the handler gets message 203 and none of the cover
        // animation below runs.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }

        if (animating2)
            return;

        FragmentActivity activity = getActivity();
        // The read guard checks the animItem field, while the cover index passed to the animation
        // comes from the shelfItem argument.
        ShelfItem item = animItem;
        if (ReadGuard.shouldBlock(activity, item.bookId, item.filePath, item.type, CartoonHelper2.getCartoonType(item.readType))) {
            return;
        }

        showOpenBookView();
        BookImageView bookImage = (BookImageView) view;
        animView = bookImage;

        int[] loc = getImageLocation(bookImage);

        // Under time sort, the animation aims at the first grid cell's left edge and the top
        // offset instead of the book's own spot. If the grid is empty or has no first child, x
        // stays 0.
        if (BookSHUtil.isTimeSort()) {
            firstPoint = new Point();
            if (gridShelf != null && gridShelf.getChildCount() > 0) {
                View v = getFirstGridChild();
                if (v != null) {
                    firstPoint.x = getViewLeft(v);
                }
            }

            firstPoint.y = getTopOffset();
            openBookView.setFirstPoint(firstPoint);
        } else {
            firstPoint = new Point();
            firstPoint.x = loc[0];
            firstPoint.y = loc[1];
            openBookView.setFirstPoint(firstPoint);
        }

        // This is set before the animation starts and cleared 200 ms after it ends. Taps inside
        // that window are dropped by the check above.
        animating2 = true;
        BookLayer mainLayer = bookImage.getMainLayer();
        openBookView.startAnim(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshShelf2(true);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating2 = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        },
                    mainLayer.getStartX(),
                    mainLayer.getStartY(), mainLayer.getScale(), loc[0], loc[1], shelfItem.coverIndex);
    }

    private void refreshShelf2(boolean refresh) {
        openBook(refresh, true);
    }

    /**
     * 点击了底部的书架
     */
    private void onTabClick() {

        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "tab_bar");
        params.put("cli_res_type", "fn_tab");
        params.put("cli_res_id", "0");

        // The shelf reloads only if the grid allows it and no refresh is already running.
        // Otherwise a second tap just scrolls to the top. The click is reported either way, with
        // act_type telling the two cases apart.
        if (gridShelf.canRefresh() && !refreshLayout.isRefreshing()) {
            flagG = true;
            refreshLayout.autoRefresh();

            autoRefreshing = true;
            // Paging restarts from the first page for this refresh.
            currentPage = 0;
            params.put("act_type", "refresh");//刷新书籍

        } else {

            gridShelf.smoothScrollToPosition(0);
            params.put("act_type", "top");//置顶书籍
        }

        BEvent.clickEvent(params, true, null);
    }

    private void setEditBarVisibility(int badgeCount) {
        if (bookCountText != null) {
            if (shelfMode == ShelfMode.Normal) {
                bookCountText.setVisibility(View.VISIBLE);
            } else {
                bookCountText.setVisibility(View.VISIBLE);
                editBottomLayout.updateCount(badgeCount);
            }
        }
    }

    /**
     * 按指定方式对书架排序
     */
    private void sortShelfItems(final int type) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = "";
                // This is the base order for sort types 1 to 3. Type 4 takes its base from
                // getSortBaseOrder instead. A type outside 1 to 4 leaves sql empty.
                int num = 1000000;
                switch (type) {
                    case 1:
                        // Rows with shelfItemType 1 take their sort key from booklist.ext_txt3.
                        // All other rows use shelfitem.item_ext_txt1.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                        break;
                    case 2:
                        // This is like type 1, but rows with shelfItemType 2 come before rows with
                        // type 1.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    case 3:
                        // A type 2 row is timed by the newest readlasttime among booklist rows
                        // whose class equals its shelfItemClass. Ties fall back to the pinyin key.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";
                        break;
                    case 4:
                        num = getSortBaseOrder();
                        // This is like type 1, but it leaves out type 1 rows whose bookid is 0.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                }
                // The order rewrite and the saved sort type run in one transaction while holding
                // the DBAdapter instance lock, so other code locking the same object never sees
                // the new order without the new sort type.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    updateShelfOrderByQuery(sql, num);
                    applySortType(type);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }

                // UI state goes back to the main thread. isSorting is cleared only here, after the
                // dialog is dismissed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSortState();
                        progressDialogHelper.dismissDialog();
                        gridShelf.smoothScrollToPosition(0);
                        isSorting = false;
                    }
                });
            }
        }).start();

    }

    private void updateSelectedCount2(int count) {
        if (selectHeaderLayout != null && selectHeaderLayout.getVisibility() == View.VISIBLE) {
            if (hintTextView != null) {

                // A count of zero or less shows the plain heading, and a positive count is shown
                // as a number.
                String str = count <= 0 ? getResources().getString(R.string.selected_book) : getResources().getString(R.string.fold_selected_num, count);
                hintTextView.setText(str);
            }
        }
    }

    /**
     * 点击搜索按钮时
     */
    private void onSearchClick() {
        // The search flag is stored on every click, even in edit mode where no search opens.
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        ShelfMode mode = shelfMode;
        // In both edit modes the search page is never launched.
        if (mode == ShelfMode.Edit_Normal || mode == ShelfMode.Eidt_Drag) {

            if (!isGridShown()) {
                startShelfAction(null, false);
            }

        } else {
            BehaviorTracker2.track("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), 1);
            BehaviorTracker.trackClick("search",
                    "搜索",
                    isRecyclerShowType(),
                    true);

            SensorsTracker.trackClickPageItem("bookshelf_click",
                    "书架", "搜索按钮");
            mPresenter.onSearchEntry("搜索");
        }
    }

    private void removeOverlayFrame() {
        if (overlayFrameLayout != null) {
            BookSHUtil.removeFromParent(overlayFrameLayout);
            // The field is cleared so a second call does nothing.
            overlayFrameLayout = null;
        }
    }

    private void onItemSelected(ShelfItem item) {
        ShelfManager.getInstance().handleItemSelect(item);
    }

    /**
     * 关书后延迟刷新阅读时长，无网络时走本地刷新
     */
    private void refreshReadTimeDelayed() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a one second delay, the read time is refreshed locally when there is no
                // network and through the presenter otherwise.
                if (NetUtil.isNetInvalid()) {
                    LOG.D("readTimeHelper",
                            "\u5173\u4e66\u540e\u5237\u65b0\u9605\u8bfb\u65f6\u957f  NetUtil.isNetInvalid()==true  ");
                    refreshReadTimeOffline();
                } else {
                    mPresenter.refreshReadTime();
                }
            }
        }, 1000L);
    }

    /**
     * 若指定位置的书与文件路径一致，则从数据库同步其状态并重绘
     */
    private boolean updateBookState(BookImageView view, String filePath, boolean markUpdated, int index) {
        ShelfItem item = view.getBookItem(index);
        // A match needs a non-empty filePath equal to the argument. Only state and progress are
        // copied from the database.
        if (item != null && !TextUtils.isEmpty(item.filePath) && item.filePath.equals(filePath)) {
            BookState state = DBAdapter.getInstance().initState(item.filePath);
            BookState itemState = item.bookState;
            itemState.state = state.state;
            itemState.progress = state.progress;
            BookLayer layer = view.getLayer(index);
            // If this index has no layer, layer 10 is used instead. If neither exists, the view is
            // still invalidated.
            if (layer == null) {
                layer = view.getLayer(10);
            }
            if (layer != null && markUpdated) {
                layer.setNeedRefresh(true);
            }
            // postInvalidate lets this be called from a thread other than the UI thread.
            view.postInvalidate();
            return true;
        }
        return false;
    }

    private void updateOpenedFolder() {
        ViewGridFolder folder = getCurrentFolder();
        if (folder != null && folder != null && folder.isShown()) {
            reloadShelf();
            if (gridShelf != null) {
                BookImageView view = gridShelf.getBookImageAt(folder.getFolderName());
                if (view != null) {
                    setEditBarVisibility(view.badgeCount);
                }
            }
            loadCategory(folder.getFolderName());
        }
    }

    /**
     * 文件夹最多检查前4本书
     */
    private boolean updateBookViewState(BookImageView view, String filePath, boolean markUpdated) {
        if (view != null) {
            if (!view.editMode) {
                // A view not in edit mode holds a single item, so only index 0 is compared.
                return updateBookState(view, filePath, markUpdated, 0);
            }
            // Only the first four children are checked. For example, a folder with 7 books checks
            // indexes 0 to 3, and one with 2 books checks 0 and 1. The loop stops at the first
            // match.
            int count = 4;
            if (view.getChildBookCount() <= 4) {
                count = view.getChildBookCount();
            }
            for (int i = 0; i < count; i++) {
                if (updateBookState(view, filePath, markUpdated, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 编辑状态下的点击
     */
    private void onItemClick2(int eventType, BookImageView node) {
        if (ShelfManager.getInstance().getMode() != ShelfMode.Edit_Normal) {
            return;
        }

        ShelfItem item = node.getBookItem(0);
        if (item != null) {
            int type = item.type;
            // Items of type 13 and 30 do not react to clicks in edit mode.
            if (type != 13 && type != 30) {
                boolean isFolder = node.editMode;
                if (isFolder) {
                    // Rapid repeated taps are filtered only when a folder is selected.
                    if (Util.inQuickClick()) return;
                    selectFolder(node);

                    SensorsTracker.trackClickPageItem("bookshelf_click",
                            "书架", "选择文件夹");
                } else {
                    if (isFolder) {
                        clearSelectedItems();
                    } else {
                        BookImageView.ImageStatus status = node.getImageStatus();
                        if (status == BookImageView.ImageStatus.Selected) {
                            ArrayMap<String, String> properties = new ArrayMap<>();
                            // For kind 1 the event reports altBookId as bid. Every other kind
                            // reports bookId.
                            if (item.kind == 1) {
                                properties.put("bid", String.valueOf(item.altBookId));
                            } else {
                                properties.put("bid", String.valueOf(item.bookId));
                            }
                            // tg 0 records a deselect (Selected to Edit). tg 1 further down
                            // records a select.
                            properties.put("tg", String.valueOf(0));
                            BEvent.event("mu020101", properties);

                            node.clickListener(BookImageView.ImageStatus.Edit);
                            node.playNumberAnimation(0, 1, 0, 1, 255, 255, null);
                            onItemSelected(node.getBookItem(0));
                        } else if (status == BookImageView.ImageStatus.Edit) {
                            ArrayMap<String, String> properties = new ArrayMap<>();
                            if (item.kind == 1) {
                                properties.put("bid", String.valueOf(item.altBookId));
                            } else {
                                properties.put("bid", String.valueOf(item.bookId));
                            }
                            properties.put("tg", String.valueOf(1));
                            BEvent.event("mu020101", properties);

                            node.clickListener(BookImageView.ImageStatus.Selected);
                            node.playNumberAnimation(0, 1, 0, 1, 255, 255, null);

                            selectBookItem(node.getBookItem(0));

                            SensorsTracker.trackClickPageItem("bookshelf_click",
                                    "书架", "选择书籍");
                        }
                    }

                    refreshBottomLayout();

                    // For eventType 1 the folder cell in the grid is found by the node's title. It
                    // gets a bottom shader when its book is now unselected and a reloaded cover
                    // otherwise.
                    if (eventType == 1) {
                        BookImageView parent = gridShelf.getBookImageAt(node.getTitle());
                        if (parent != null) {
                            if (node.getImageStatus() == BookImageView.ImageStatus.Edit) {
                                parent.bottomShader();
                            } else {
                                parent.loadCover();
                            }
                            parent.invalidate();

                            setEditBarVisibility(parent.badgeCount);
                        }
                        reloadShelf();
                    }

                    // For eventType 0 only the selected folder's state is refreshed.
                    if (eventType == 0) {
                        refreshSelectedFolderState();
                    }
                }
            }
        }
    }
}
