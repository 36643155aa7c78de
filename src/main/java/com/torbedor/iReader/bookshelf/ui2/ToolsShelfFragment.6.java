package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimHelper;
import com.vellelor.cata.zyts.callbacks.ShelfFolderListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.BookAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.BookGridAdapter;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.LinkedList;

public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter> {

    private ViewShelfHeadParent shelfHeadView;
    private EditText folderNameEdit;
    private View shelfShadeView;
    private View bottomShadeView;
    private OpenBookView openBookView;
    private ViewGridBookShelf gridShelf;
    private FolderViewPager folderPager;
    private ShelfHelper shelfHelper;
    private BookExtra animationInfo;
    private BookGridAdapter gridAdapter;
    private RelativeLayout folderContainer;
    private BookShelfFrameLayout folderFrame;
    private BookShelfFrameLayout panelFrame;
    private TextView selectedCountText;
    private TextView createFolderText;
    private AdapterRecyclerList2 listAdapter;
    private String currentFolderId;
    ViewGroup rootContainer;
    private BookImageView animatingCover;
    LinearLayout bottomBarContainer;
    private LinearLayout bottomLayout;
    private ProgressDialogHelper progressDialog;
    private LinearLayout bottomPanel;
    private Point firstPoint;
    private long animDuration = 250L;
    private long shortAnimDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfItem currentItem = null;
    private boolean animationSkipped = false;
    boolean isLoading = false;
    private ShelfFolderListener folderItemListener = new ShelfFolderListener() {
        @Override
        public void onTitleChanged(String folderName) {
            updateTitle(folderName);
        }
    };

    private void refreshAdapters(boolean forceReload) {
        if (gridShelf == null) return;
        if (!isListMode()) {
            // A forced reload runs on the calling thread. A dirty shelf is reloaded on a worker
            // thread, and the adapter is notified back through the handler so views are touched
            // only there.
            if (forceReload) {
                BookshelfManager.getInstance().ensureLoaded();
                gridAdapter.notifyDataSetChanged();
            } else if (BookshelfManager.getInstance().isDirty()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookshelfManager.getInstance().ensureLoaded();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                gridAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (forceReload) {
                BookshelfManager.getInstance().ensureLoaded();
                listAdapter.notifyDataSetChanged();
            } else if (BookshelfManager.getInstance().isDirty()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookshelfManager.getInstance().ensureLoaded();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void resetAndScrollTop() {
        loadBooks();
        hideMenuFrame(true, null);
        // gridShelf is read again when this runs 300 ms later.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridShelf.smoothScrollToPosition(0);
            }
        }, 300);
    }

    private void handleSortMessage(Message msg) {
        boolean isRead = false;
        animationInfo = (BookExtra) msg.obj;
        resetAnimationState();
        if (BookSHUtil.isTimeSort()) {
            return;
        }
        // Only a finished entry at index 1 in a non-time sort gets a start point; every other
        // message just resets the animation state.
        if (animationInfo.index != 1) {
            return;
        }
        if (!animationInfo.finished) {
            return;
        }
        if (gridShelf == null || gridShelf.getChildCount() <= 0) {
            return;
        }
        firstPoint = new Point();
        for (int i = 0; i < gridShelf.getChildCount(); i++) {
            BookImageView bookImageView = (BookImageView) gridShelf.getChildAt(i);
            // A cover matches when the first item of its item list has the same file key as the
            // sorted book's md5; every grid child is cast to BookImageView, so the grid must hold
            // only that view type.
            if (bookImageView.itemList != null && bookImageView.itemList.get(0) != null && animationInfo.md5 != null && animationInfo.md5.equals(bookImageView.itemList.get(0).fileKey)) {
                isRead = true;
                int[] arr = getCoverLocation(bookImageView);
                firstPoint.x = arr[0];
                firstPoint.y = arr[1];
                openBookView.setFirstPoint(firstPoint);
            }
        }
        if (!isRead) {
            View view = getFirstGridChild();
            if (view != null && view instanceof BookImageView) {
                // When the book is not on screen, the start point is set off screen: below the
                // display if the book orders before the first visible cover, above it otherwise.
                // If the order lookup returns empty, the start point is left unset.
                String temp = DBAdapter.getInstance().compareOrderByBookId(animationInfo.md5, ((BookImageView) getFirstGridChild()).itemList.get(0).fileKey);
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.equals(animationInfo.md5)) {
                        firstPoint.y = DeviceInfor.DisplayHeight() + BookImageView.OFFSCREEN_OFFSET;
                    } else {
                        firstPoint.y = -BookImageView.OFFSCREEN_OFFSET;
                    }
                    // The start point is centred horizontally; for example, a 1080 px display and
                    // a 300 px cover give x = 390.
                    firstPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.COVER_WIDTH) / 2;
                    openBookView.setFirstPoint(firstPoint);
                }
            }
        }
    }

    private void loadFolderList(int defaultSelection) {
        initFolderView();
        adjustTopMargin();
        String className = getCommonClass();
        String sql;
        // With no common class, every folder is listed. With a folder-type class, the built-in
        // shelves are excluded and the list is not in move mode. Otherwise only the items' own
        // folder is excluded.
        if (TextUtils.isEmpty(className)) {
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else if (DBAdapter.isFolderTypeBookShelf(className)) {
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '全部分类' and shelfItemClass != '全部图书' and shelfItemClass != '书架'" + " order by shelfItemOrder";
        } else {
            // Quotes in the class name are doubled so that it stays a single SQL literal
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + className.replace("'", "''") + "' order by shelfItemOrder";
        }
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor == null) {
            return;
        }
        ViewGridMoveToFolder gridView = (ViewGridMoveToFolder) folderContainer.findViewById(R.id.floder_only_grid_view);
        boolean isMoveMode = !TextUtils.isEmpty(className) && DBAdapter.isFolderTypeBookShelf(className) ? false : true;
        gridView.setAdapter(new MoveToFolderAdapter(APP.getAppContext(), gridView, cursor, isMoveMode));
        // The panel is attached to the activity only once. A view that already has a parent cannot
        // be added again.
        if (panelFrame.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            getActivity().addContentView(panelFrame, params);
        }
        gridView.setOnItemClickListener(folderClickListener);
        hideFolderView(isMoveMode, cursor.getCount());
    }

    private void startMoveItems(BookImageView iconView, String targetFolderId, Runnable callback) {
        // Items are moved on a new thread. The callback is passed to the task.
        new Thread(new MoveItemsTask(this, targetFolderId, iconView, callback)).start();
    }

    private void onSearchClick() {
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In either edit mode a search tap only leaves edit mode, and does nothing while a dialog
        // is pending. The search flag is stored before this check, so it is set even then.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (hasPendingDialog()) return;
            hideEditBar(null, false);
            return;
        }
        BehaviorTracker2.trackEvent("search", "", "", "", "", "");
        PluginFactory.launchSearchPlugin(getActivity(), 1);
        BehaviorTracker.trackClick("search", "搜索", isListMode(), true);
        SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "搜索按钮");
        mPresenter.reportClick("搜索");
    }

    @SuppressLint({"InflateParams"})
    private void initFolderView() {
        if (this.panelFrame == null) {
            LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            panelFrame = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only_new, null, false);
            folderContainer = (RelativeLayout) panelFrame.findViewById(R.id.bookshelf_folder_only_ll);
            // A click listener makes the container clickable, so taps inside the panel are
            // consumed here instead of reaching the views beneath it.
            folderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            shelfShadeView = panelFrame.findViewById(R.id.move_to_folder_view_bg);
            selectedCountText = (TextView) panelFrame.findViewById(R.id.title_selected_books);
            panelFrame.findViewById(R.id.Id_close_folder_only).setOnClickListener(closeFolderListener);
            panelFrame.setOutsideTouchListener(outsideTouchCallback);
            createFolderText = (TextView) folderContainer.findViewById(R.id.tv_folder_create);
            createFolderText.setOnClickListener(createFolderListener);
        }
    }

    private void updateEditState() {
        if (shelfMode != ShelfMode.Normal && rootContainer != null) {
            int count = BookshelfManager.getInstance().countBooks();
            // Edit mode is switched on only when the count is non-zero and equals the value
            // ShelfManager returns. Nothing happens in Normal mode or before the root container
            // exists.
            if (count != 0 && ShelfManager.getInstance().getCurrentFolderId() == count) {
                setEditMode(true);
            } else {
                setEditMode(false);
            }
        }
    }

    private void bindListeners() {
        this.bottomShadeView.setOnClickListener(createFolderListener);
        this.folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus while the bottom panel is showing commits the rename. The keyboard
                // is hidden first, then the shelf is reloaded so the new name appears.
                if (!hasFocus && bottomPanel != null && bottomPanel.isShown()) {
                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                    renameFolder();
                    loadBooks();
                }
                if (folderFrame != null) {
                    folderFrame.setFolderOpen(hasFocus);
                }
            }
        });
        this.folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    hideBottomPanel();
                }
                // The action is always reported as handled, so the editor's default action never
                // runs, even for keys that do not close the panel.
                return true;
            }
        });
    }

    private boolean checkFolderNameExists(String newName) {
        String common = getResources().getString(R.string.bookshelf__general__without_category);
        // Built-in shelf names and the "without category" name are rejected like existing classes.
        // The match is exact and case-sensitive, and a toast is shown whenever true is returned.
        if (DBAdapter.isFolderTypeBookShelf(newName) || newName.equals(common)) {
            APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        }
        LinkedList<String> classList = DBAdapter.getInstance().queryAllClassfy();
        for (int i = 0; i < classList.size(); i++) {
            if (newName.equals(classList.get(i))) {
                APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                return true;
            }
        }
        return false;
    }

    private void bindFolderListeners() {
        ViewGridFolder currentFolder = getCurrentFolder();
        if (currentFolder != null) {
            currentFolderId = currentFolder.getFolderId();
            currentFolder.setFolderListener(this.folderItemListener);
            currentFolder.setSelectListener(this.folderSelectListener);
            currentFolder.setSortListener(this.folderSortListener);
            currentFolder.setSwitchListener(this.folderSwitchListener);
            BookAdapter currentAdapter = (BookAdapter) currentFolder.getAdapter();
            // The folder's edit state follows the shared shelf mode. The shelf view is refreshed
            // even when no folder page is found.
            if (ShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                currentFolder.setEditable(true);
                currentAdapter.notifyDataSetChanged();
                currentFolder.showEditBar();
            } else {
                currentFolder.setEditable(false);
                currentFolder.hideEditBar();
            }
        }
        this.refreshShelfView();
    }

    private BookAdapter getFolderAdapter() {
        ViewGridFolder gridView = getCurrentFolder();
        return gridView != null ? (BookAdapter) gridView.getAdapter() : null;
    }

    private ViewGridFolder getCurrentFolder() {
        if (folderPager != null) {
            // Pages are found by a view id equal to their pager position, so each folder page must
            // carry its position as its id. The fragment is attached again on every lookup.
            ViewGridFolder gridView = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            if (gridView != null) {
                gridView.attachFragment(ToolsShelfFragment.this);
            }
            return gridView;
        }
        return null;
    }

    // Returns the class shared by all selected items, or null when they differ
    private String getCommonClass() {
        String preBookClass = null;
        // Folder-type shelf classes count as one group: any mix of those with an ordinary class
        // gives null, while two different folder-type classes still return the first one. An empty
        // selection also returns null.
        for (ShelfItem book : ShelfManager.getInstance().getShelfItems().values()) {
            if (preBookClass == null) {
                preBookClass = book.className;
            } else if (DBAdapter.isFolderTypeBookShelf(preBookClass)) {
                if (!DBAdapter.isFolderTypeBookShelf(book.className)) {
                    return null;
                }
            } else if (DBAdapter.isFolderTypeBookShelf(book.className)) {
                return null;
            } else {
                if (!preBookClass.equals(book.className)) {
                    return null;
                }
            }
        }
        return preBookClass;
    }

    private View getFirstGridChild() {
        if (gridShelf.getChildCount() > 0) {
            return gridShelf.getChildAt(0);
        }
        return null;
    }

    private void animateOpenBook(ShelfItem item, View v) {
        // Unless animations are disabled in the config, opening is handed to the handler as
        // message 203 and the cover animation below never runs.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }
        // This guard stops a second open while one is running. It is set before the animation
        // starts and cleared 200 ms after it ends.
        if (animationSkipped) {
            return;
        }
        if (ShelfAnimHelper.tryCartoonAnimation(getActivity(), currentItem.coverPath, currentItem.fileKey, currentItem.bookType, CartoonHelper2.getCartoonId(currentItem.bookId))) {
            return;
        }
        resetAnimationState();
        animatingCover = (BookImageView) v;
        int[] arr = getCoverLocation(animatingCover);
        // In time sort the opened book moves to the front, so the animation ends at the first
        // cell's left edge and the top offset instead of at the cover's current place.
        if (BookSHUtil.isTimeSort()) {
            firstPoint = new Point();
            if (gridShelf != null && gridShelf.getChildCount() > 0) {
                View view = getFirstGridChild();
                if (view != null) {
                    firstPoint.x = getViewLeft(view);
                }
            }
            firstPoint.y = getTopOffset();
            openBookView.setFirstPoint(firstPoint);
        } else {
            firstPoint = new Point();
            firstPoint.x = arr[0];
            firstPoint.y = arr[1];
            openBookView.setFirstPoint(firstPoint);
        }
        animationSkipped = true;
        CoverInfo coverInfo = animatingCover.getCoverInfo();
        openBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleEditMode(true);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationSkipped = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }, coverInfo.getStartX(), coverInfo.getStartY(), coverInfo.getCoverWidth(), arr[0], arr[1], item.folderId);
    }

    private void showProgressDialog(String groupName) {
        progressDialog.showDialog(groupName, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // isLoading is cleared only when the dialog is dismissed.
                isLoading = false;
            }
        });
    }

    private void removeFolderFrame() {
        if (this.folderFrame != null) {
            BookSHUtil.removeFromParent(this.folderFrame);
            // The field is cleared so that the next folder open does not reuse a detached frame.
            this.folderFrame = null;
        }
    }

}
