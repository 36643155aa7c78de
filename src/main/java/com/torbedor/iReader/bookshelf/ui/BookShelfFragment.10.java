package com.torbedor.iReader.bookshelf.ui;

import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.ui.ReadTimeHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.ArrayList;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener,
        com.vellelor.cata.zyts.callbacks.ShowCheck {

    interface ShelfCallback {
        void onDone();

        void onCancel2();
    }

    private com.torbedor.iReader.bookshelf.item.ShelfItem downloadingBook;
    private SmartRefreshLayout refreshLayout;
    private FolderViewPager folderPager;
    private View bottomBar;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialogHelper;
    protected ZYDialog dialog2;
    private BookShelfFrameLayout shelfFrame;
    private ViewGridBookShelf gridShelf;
    private int currentPage;
    private RecyclerViewBookSelf recyclerShelf;
    private String currentClass;
    private Point firstPoint;
    private boolean animating;
    private FrameLayout adContainer;
    private IAdView adView2;
    private RelativeLayout folderLayout;
    private FrameLayout adContainer2;
    private BookShelfFrameLayout shelfFrame2;
    private long animDuration2 = 250L;
    private com.torbedor.iReader.bookshelf.item.ShelfItem animItem = null;
    private boolean autoRefreshing = false;
    ArrayList<MenuItem> menuItems = null;

    /**
     * Every shelf event refreshes the bottom bar, whatever the event code.
     */
    private ShelfManager.ShelfListener dataListener = new ShelfManager.ShelfListener() {
        @Override
        public void onEvent(int what) {
            refreshBottomLayout();
        }
    };

    private com.vellelor.cata.zyts.callbacks.ShelfFolderListener folderChangeListener = new com.vellelor.cata.zyts.callbacks.ShelfFolderListener() {
        @Override
        public void onCategoryChanged(String s) {
            loadCategory(s);
        }
    };

    private void scrollToTopDelayed(long delayMillis) {
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main shelf lists scroll back only under time sorting, but the open folder
                // always scrolls to the top.
                if (BookSHUtil.isTimeSort()) {
                    gridShelf.smoothScrollToPosition(0);
                    recyclerShelf.smoothScrollToPosition(0);
                }
                GridView currentFolder = getCurrentFolder();
                if (currentFolder != null)
                    currentFolder.smoothScrollToPosition(0);
            }
        }, delayMillis);
    }

    private void dropBookIntoFolder(com.torbedor.iReader.bookshelf.item.ShelfItem shelfItem, BookDragView dragView) {
        if (null != shelfItem && dragView != null) {
            // The database shelf type is written before the book is dropped into the grid. Both
            // arguments must be non-null, or nothing happens.
            DBAdapter.getInstance().updateShelftype(shelfItem.bookId, 4);
            gridShelf.dropBook(shelfItem, dragView);
            dragView.useDragEventListener = true;
        }
    }

    private void resetShelfScroll() {
        refreshShelf();
        animateHideFolderFrame(true, null);
        // The 300 ms delay is longer than the 250 ms hide animation, so the scroll to the top
        // starts after the folder frame has closed.
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridShelf.smoothScrollToPosition(0);
            }
        }, 300L);
    }

    private void refreshFolderView() {
        ViewGridFolder vgf = getCurrentFolder();
        if (vgf != null) {
            currentClass = vgf.getCategory();
            vgf.setFolderChangeListener(folderChangeListener);
            vgf.setDragListener(dragListener);
            vgf.setDragEndListener(dragEndListener);
            vgf.setClickListener(clickListener);
            BaseAdapter ga = (FolderGridAdapter) vgf.getAdapter();
            // The adapter is refreshed only when entering edit mode. Listeners are rebound on
            // every call, and currentClass follows the open folder.
            if (ShelfManager.getInstance().getMode() == ShelfMode.Edit_Normal) {
                vgf.setEditMode(true);
                ga.notifyDataSetChanged();
            } else {
                vgf.setEditMode(false);
            }
        }
        reloadShelf();
    }

    private void closeFolderThenRefresh(ShelfCallback callback) {
        animateHideFolderFrame(true, callback);
        onDragStart(null, null);
        refreshShelf();
        // With an empty shelf, the folder state is reset after closing.
        if (BookshelfManager.getInstance().getShelfSize() == 0) {
            applyFolderState(null, false);
        }
    }

    private void openBook(com.torbedor.iReader.bookshelf.item.ShelfItem item, View view, OpenMode openMode) {
        // Multi-window mode and item types 26 and 27 always open without the animation, whatever
        // mode was passed in.
        if (APP.isInMultiWindowMode) {
            //建议关闭"打开动画"
            openMode = OpenMode.NONE;
        } else if (item != null && (item.itemType == 26 || item.itemType == 27)) {
            openMode = OpenMode.NONE;
        }
        // The read source is set before opening, and any earlier billboard source is cleared.
        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (openMode) {
            case Animation:
                startOpenAnimation(item, view);
                break;
            case NONE:
                firstPoint = new Point();
                // x comes from the second grid child, so it stays 0 when the grid has one child or
                // none.
                if (gridShelf != null && (gridShelf.getChildCount() > 1)) {
                    View v1 = gridShelf.getChildAt(1);
                    firstPoint.x = getChildLeft(v1);
                }
                firstPoint.y = getTopOffset();
                if (openBookView != null) {
                    openBookView.setFirstPoint(firstPoint);
                }
                refreshShelf2(false);
                break;
            default:
                break;
        }
    }

    private void reloadShelf() {
        refreshBottomLayout();
    }

    private void showConfirmDialog(String message1, String message2, IDefaultFooterListener listener) {
        // The progress dialog is dismissed first so it doesn't cover the confirmation.
        progressDialogHelper.dismissDialog();
        APP.showDialog_OK_new(message1, message2, listener, true);
    }

    private FolderGridAdapter getFolderAdapter() {
        GridView vgf = getCurrentFolder();
        if (vgf != null) {
            return (FolderGridAdapter) vgf.getAdapter();
        }
        return null;
    }

    /**
     * The folder page is found by a view id equal to the pager's current index. The fragment is
     * re-attached on every lookup. Returns null when there is no pager or no such view.
     */
    private ViewGridFolder getCurrentFolder() {
        if (folderPager != null) {
            ViewGridFolder vgf = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            if (vgf != null) {
                vgf.attachTo(this);
            }
            return vgf;
        }
        return null;
    }

    private void animateHideFolderFrame(boolean needAnim, final ShelfCallback callback) {
        // Does nothing if the folder frame isn't shown, and in that case the callback is never
        // called.
        if (shelfFrame != null && shelfFrame.isShown()) {
            bottomBar.setVisibility(View.INVISIBLE);
            com.vellelor.cata.zyts.anim.ShelfAnimator.fadeView(bottomBar, 1f, 0f, animDuration2, false, null);
            com.vellelor.cata.zyts.anim.ShelfAnimator.scaleView(folderLayout, 1, 0f, 1, 0f, 1, 0f, 1, 1.0f,
                    animDuration2, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            // The frame is hidden and detached in a later main-thread post, not
                            // inside onAnimationEnd itself, so the hierarchy isn't changed while
                            // the animation is still dispatching its end callback. The callback
                            // runs only after the detach.
                            IreaderApplication.getAppInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    shelfFrame.setVisibility(View.INVISIBLE);
                                    BookSHUtil.removeFromParent(shelfFrame);
                                    if (callback != null) {
                                        callback.onDone();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The action runs even when no dialog exists.
     */
    private void dismissDialogThen(Runnable action) {
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (action != null) {
            action.run();
        }
    }

    private void hideTipLayout() {
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void hideAdView() {
        if (adView2 != null && ((View) adView2).getVisibility() == View.VISIBLE) {
            ((View) adView2).setVisibility(View.INVISIBLE);
        }
        // Called even if the ad view was already hidden or is absent.
        onAdViewHidden();
    }

    /**
     * Returns the shelf type shared by every selected item, or null if they differ. All
     * folder-type shelves count as one group, so if every item is in some folder, the first item's
     * type is returned even when the folders differ. If one item is in a folder and another isn't,
     * or two non-folder types differ, the result is null. An empty selection also gives null.
     */
    private String findCommonFolderName() {
        String commonFolder = null;
        for (com.torbedor.iReader.bookshelf.item.ShelfItem shelfItem : ShelfManager.getInstance().getShelfItems().values()) {
            if (commonFolder == null) {
                commonFolder = shelfItem.shelfType;
            } else if (DBAdapter.isFolderTypeBookShelf(commonFolder)) {
                if (!DBAdapter.isFolderTypeBookShelf(shelfItem.shelfType)) {
                    return null;
                }
            } else if (DBAdapter.isFolderTypeBookShelf(shelfItem.shelfType)) {
                return null;
            } else if (!commonFolder.equals(shelfItem.shelfType)) {
                return null;
            }
        }
        return commonFolder;
    }

    private int[] getImageLocation(BookImageView imageView) {
        int[] location = new int[2];
        // A null view gives {0, 0}.
        if (imageView == null) {
            return location;
        }
        imageView.getLocationInWindow(location);
        // In window coordinates the y offset drops the status bar height unless the status bar is
        // transparent. For example, with a 60 px status bar, y moves up by 60 as well as down by
        // the cover offsets.
        int staw = ((ActivityBase) getActivity()).isTransparentStatusBarAble() ? 0 : Util.getStatusBarHeight();
        location[1] += (BookImageView.coverOffsetTop + BookImageView.coverMarginLarge - staw);
        location[0] += BookImageView.coverMarginSmall;
        return location;
    }

    private void initShelfData() {
        ShelfManager.getInstance().addShelfListener(dataListener);
        // Any queued 920046 is removed before a new one is sent, so only one is ever pending.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);

        showEditTopBar();
        showEditBottomBar();
        refreshShelf();
        refreshFolder();
    }

    private View getFirstGridChild() {
        if (gridShelf.getChildCount() > 0) {
            return gridShelf.getChildAt(0);
        }
        return null;
    }

    /**
     * Looks only inside adContainer2, so adContainer2 must be set before any lookup.
     */
    @Override
    public View findViewById(int id) {
        return adContainer2.findViewById(id);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.todayReadTimeBroadCast",
                "com.torbedor.iReader.dj.signBroadCast", "dj.action.preference_sex_change",
                "dj.action.ad_strategy_change", "dj.action.ad.wall.destroy",
                "com.torbedor.iReader.dj.privilegeBroadCast", "com.torbedor.iReader.dj.unlockprivilegeBroadCast");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every explicit case counts as handled unless it delegates to the base class.
        boolean isHandled = true;
        switch (msg.what) {
            case 207:
                refreshShelf();
                progressDialogHelper.dismissDialog();
                break;
            case 208:
                showProgressDialog((String) msg.obj, null);
                break;
            case 25:
                resetShelfScroll();
                break;
            case 116:
                autoRefreshing = false;
                Object position = msg.obj;
                // Any obj that isn't an Integer falls back to position 0.
                setPendingPosition(position instanceof Integer ? ((Integer) position).intValue() : 0);
                break;
            case 455:
                // The evaluation dialog consumes the message only if it is needed and actually
                // created. Otherwise the base class handles it.
                if (!(ReadTimeHelper.needShowEvaluation((Long) msg.obj)
                        && MineRely.showEvaluationDialog(false, "书架") != null)) {
                    isHandled = super.handleMessage(msg);
                }
                break;
            case 8005:
            case 10010:
                // Folder contents are reloaded only while the folder frame is on screen. The main
                // shelf is always refreshed.
                if (shelfFrame2 != null && shelfFrame2.isShown()) {
                    loadBooksInCategory(currentClass, true);
                }
                refreshShelf();
                break;
            case 70100:
                snapHeadScroll();
                break;
            case 102001:
                if (mPresenter.isViewAttached() && com.torbedor.iReader.tools.FeatureSwitch.isEnabled()) {
                    mPresenter.loadShelf();
                }
                break;
            case 910030:
                onTabClick();
                break;
            case 920006:
                // Skips the message for the book that is being animated onto the shelf right now.
                // The toast shows only for books not already on the shelf.
                if (animItem != null && animItem.id == msg.arg1) {
                    break;
                }
                if (!com.vellelor.cata.zyts.bookcheck.ShelfBookCheck.isShelfBook(msg.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }
                refreshShelf();
                break;
            case 124:
            case 920024:
                BookshelfManager.getInstance().markDirty();
                resetSortState();
                break;
            case 123:
            case 920026:
                // No toast for the book being animated or for one already on the shelf. If the
                // bundle has no file name, the name is taken from the file path without its
                // extension.
                if ((animItem == null || animItem.id != msg.arg1)
                        && !com.vellelor.cata.zyts.bookcheck.ShelfBookCheck.isShelfBook(msg.arg1)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String name = bundle.getString("book_file_name");
                        if (TextUtils.isEmpty(name)) {
                            APP.showToast(FILE.getNameNoPostfix(bundle.getString("book_file_path")) + getResources().getString(R.string.download_complete));
                        } else {
                            APP.showToast(name + getResources().getString(R.string.download_complete));
                        }
                    }
                }
                break;
            case 1111113:
                com.torbedor.iReader.core.softUpdate.SoftUpdateManager.showUpdateDialogForFragment(this);
                break;
            case 1111115:
                handleSortMessage(msg);
                break;
            case 120:
                // Matches by substring: the pending download is cleared if its book name contains
                // the finished file's name without extension. The base class still sees the
                // message.
                if (downloadingBook != null && downloadingBook.bookName.contains(FILE.getNameNoPostfix((String) msg.obj))) {
                    downloadingBook = null;
                }
                isHandled = super.handleMessage(msg);
                break;
            case 121:
            case 920021:
                highlightMatchingBook(((DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo")).filePathName, false);
                break;
            case 122:
            case 920022:
                handleDownloadStatus(msg);
                break;
            case 201:
                showProgressDialog(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                break;
            case 202:
                onShelfModeChanged(ShelfMode.Normal, null, null);
                progressDialogHelper.dismissDialog();
                break;
            case 203:
                refreshTipState();
                break;
            case 204:
                break;
            case 3002:
            case 3004:
                refreshShelf();
                break;
            case 3003:
                break;
            case 10110:
            case 10111:
            case 10112:
                refreshShelf();
                break;
            case 10113:
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                refreshShelf();
                // The saved page is restored only after a manual pull-to-refresh, and only when it
                // is past the first page. 10114 does the same but doesn't reload the shelf.
                if (!autoRefreshing) {
                    if (currentPage > 0) {
                        setPendingPosition(currentPage);
                    }
                }
                break;
            case 10114:
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (!autoRefreshing) {
                    if (currentPage > 0) {
                        setPendingPosition(currentPage);
                    }
                }
                break;
            case 920043:
                if (mPresenter.isViewAttached()) {
                    onSearchClick();
                }
                break;
            case 920044:
                if (mPresenter.isViewAttached()) {
                    refreshShelfHeader();
                }
                break;
            case 920045:
                endOpenBookAnim(true, false);
                break;
            default:
                isHandled = super.handleMessage(msg);
                break;
        }

        return isHandled;
    }
}
