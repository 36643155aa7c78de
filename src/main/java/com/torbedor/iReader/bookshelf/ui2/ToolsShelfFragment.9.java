package com.torbedor.iReader.bookshelf.ui2;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.shelf.ShelfCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItem;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderPagerAdapter2;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.voice.entity.ChapterBean;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter> {
    ViewGroup editTopBar;

    private ViewShelfHeadParent shelfHeadView;
    private View maskView;
    private OpenBookView openBookView;
    private ShelfViewHelper shelfViewHelper;

    private ArrayList<String> folderNames;
    private String currentFolderId;


    LinearLayout editBarContainer;
    FolderPagerAdapter2 folderPagerAdapter;

    private BookImageView dragView;


    private int editBarHeight;
    EditShelfBottomLayout editBottomLayout;
    private LinearLayout bottomPanel;
    private long animDuration = 250;
    private long shortAnimDuration = 150;
    private TextView moveFolderView;
    private TextView selectedCountView;
    public ShelfMode shelfMode = ShelfMode.Normal;

    private boolean headRecommendExpanded = false;
    private boolean allSelected = false;


    public void showEditBar() {
        // The edit bar is built and added to the activity once. Later calls only re-show it when
        // it is INVISIBLE, and an already visible bar is left as is.
        if (editBarContainer == null) {
            editBarContainer = new LinearLayout(APP.getAppContext());
            editBarContainer.setOrientation(LinearLayout.VERTICAL);
            editTopBar = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);
            // With a transparent status bar, the bar grows by the status bar height and its
            // content is padded down by the same amount, so the buttons sit below the status bar.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                editTopBar.setPadding(editTopBar.getPaddingLeft(), editTopBar.getPaddingTop() + Util.getStatusBarHeight(), editTopBar.getPaddingRight(), editTopBar.getPaddingBottom());
            }

            editTopBar.findViewById(R.id.Id_edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finishEditing();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            // A click listener makes the top bar clickable, so taps on it are consumed instead of
            // reaching the shelf underneath.
            editTopBar.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            moveFolderView = (TextView) editTopBar.findViewById(R.id.Id_edit_move_folder);

            if (isListMode()) {
                moveFolderView.setVisibility(View.INVISIBLE);
            }
            // Tag 2 is the same value onToolbarAction uses for moving to a folder.
            moveFolderView.setTag(Integer.valueOf(2));
            moveFolderView.setOnClickListener(mPresenter);

            selectedCountView = (TextView) editTopBar.findViewById(R.id.Id_edit_select_num);
            updateSelectNumText(ShelfManager.getInstance().getSelectedCount());

            editBarContainer.addView(editTopBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
            getActivity().addContentView(editBarContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
            // slide the edit bar in from above
            ShelfAnimator.animate(editBarContainer,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    shortAnimDuration,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

        } else if (editBarContainer.getVisibility() == View.INVISIBLE) {
            editBarContainer.setVisibility(View.VISIBLE);
            // Re-shown the same way it was first added, sliding down one bar height.
            ShelfAnimator.animate(editBarContainer,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    shortAnimDuration,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

        }

    }

    public void reportShelfIds() {
        ArrayList<String> all = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            // Entries equal to "0" are dropped and the rest are comma-joined, so ["12","0","34"]
            // gives "12,34".
            if (!all.get(i).equals("0")) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(all.get(i));
            }
        }
        LOG.E("shelf_dev", result.toString());
        // Nothing is uploaded when every entry was "0" or the list was empty.
        if (TextUtils.isEmpty(result.toString())) {
            return;
        }
        com.torbedor.iReader.bookshelf.manager.BookshelfUploader.getInstance().uploadIds(result.toString(), new com.torbedor.iReader.bookshelf.manager.BookshelfUploader.Listener() {
            @Override
            public void onFinish() {
                // The refresh is posted to the handler rather than run inside the callback. With
                // no handler, the adapters are not refreshed.
                if (getHandler() != null)
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapters();
                        }
                    });
            }
        });
    }

    public void refreshAdapters() {
        if (!isListMode()) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }


    private class MediaListener extends com.torbedor.iReader.voice.media.PlayerListener {

        @Override
        public void cancel(int bookId, int chapterId) {
            super.cancel(bookId, chapterId);
            refreshItemState(bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            super.onMediaError(bookId, chapterId, e);
            refreshItemState(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String desc, int state) {
            super.onPlayerStateChanged(chapterBean, desc, state);
            // Player updates without a chapter are ignored. Only state 3 marks the item as active.
            if (chapterBean == null) {
                return;
            }

            refreshItemState(chapterBean.mBookId, state == 3);
        }

    }

    public void updateEditState() {
        if (editBottomLayout == null) {
            return;
        }

        // Inside a folder the count comes from the current folder adapter, with 0 when there is
        // none. Otherwise it comes from ShelfManager.
        if (isFolderVisible()) {
            FolderAdapter adapter = getCurrentAdapter();
            final int count = adapter == null ? 0 : adapter.getSelectedCount();
            // When countBooks is 0 and nothing is selected, this still counts as all selected.
            setAllSelected(count == BookshelfManager.getInstance().countBooks());
            updateSelectedCount(count);
            editBottomLayout.setSelectedCount(count);

            if (!isListMode()) {
                moveFolderView.setVisibility(View.VISIBLE);
            } else {
                moveFolderView.setVisibility(View.INVISIBLE);
            }
            updateSelectNumText(count);
            if (adapter != null) {
                if (adapter.isAllSelected()) {
                    editBottomLayout.setSelectAllChecked(true);
                } else {
                    editBottomLayout.setSelectAllChecked(false);
                }
            }

        } else {
            final int count = ShelfManager.getInstance().getSelectedCount();
            setAllSelected(count == BookshelfManager.getInstance().countBooks());
            updateSelectedCount(count);
            editBottomLayout.setSelectedCount(count);

            if (!isListMode()) {
                moveFolderView.setVisibility(View.VISIBLE);
            } else {
                moveFolderView.setVisibility(View.INVISIBLE);
            }
            updateSelectNumText(count);
            // Actions are enabled only while the shelf holds at least one book. This is checked
            // only outside a folder.
            editBottomLayout.setActionEnabled(BookshelfManager.getInstance().countBooks() > 0);
        }
    }


    public boolean isFolderVisible() {
        // isShown is false when the frame is detached or any ancestor is hidden, not only when the
        // frame itself is.
        return folderFrame != null && folderFrame.isShown();
    }

    private View folderShadeView;

    private BookShelfFrameLayout folderFrame;
    private FolderViewPager folderPager;
    private ViewGridBookShelf gridShelf;
    private TextView folderNameText;
    private AdapterRecyclerList2 listAdapter;
    private com.torbedor.iReader.bookshelf.ui2.adapter.ShelfGridAdapter gridAdapter;

    public void showFolder(String folderName) {
        folderShadeView = folderFrame.findViewById(R.id.view_bg);
        // The main grid's selection is cleared before the folder pager is populated.
        gridShelf.clearItems();
        gridShelf.selectedPosition = -1;
        gridShelf.notifyDataChanged();
        folderNames = DBAdapter.getInstance().queryShelfItemAllClass();
        int position = 0;
        // With a null name the first folder is opened, so folderNames must then be non-empty.
        if (folderName == null) {
            currentFolderId = folderNames.get(0);
        } else {
            currentFolderId = folderName;
            position = folderNames.indexOf(folderName);
        }
        folderNameText.setText(currentFolderId);
        folderPager = (FolderViewPager) folderFrame
                .findViewById(R.id.folder_view_pager);
        folderPager.setOwner(this);
        if (folderPagerAdapter == null) {
            folderPagerAdapter = new FolderPagerAdapter2(getActivity(), folderNames);
        } else {
            folderPagerAdapter.setFolders(folderNames);
        }

        folderPager.setAdapter(folderPagerAdapter);

        // The page listener is attached only after setCurrentItem, so the initial selection never
        // reaches onPageSelected. The title is refreshed here only when position is 0.
        if (position == 0) {
            refreshFolderTitle();
        }
        folderPager.setCurrentItem(position);
        folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                folderNameText.setText(folderNames.get(position));
                refreshFolderTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public boolean isMenuShowing() {

        // True only while the head is partly pulled down. With a signLayoutHeight of 200, a
        // scrollY of -80 gives true, while -200 (fully open) or 0 gives false.
        return shelfHeadView.getScrollY() < 0 && shelfHeadView.getScrollY() != -ViewShelfHeadParent.signLayoutHeight;

    }


    // Renumbers the order of shelf items that have no book id, sorted by ext_txt3, starting at 1000000.
    protected int reorderShelfItems() {

        int startPostion = 1000000;
        // Only rows for type-1 shelf items whose joined booklist row has bookid 0 are renumbered,
        // in ext_txt3 order.
        Cursor order = DBAdapter.getInstance().execRawQuery(" select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        if (order != null && order.getCount() > 0) {
            int columnIndex1 = -1;
            int id = 0;
            while (order.moveToNext()) {
                // The column index is looked up once, on the first row, and reused for the rest.
                if (columnIndex1 == -1) {
                    columnIndex1 = order.getColumnIndex("shelfItemId");
                }
                id = order.getInt(columnIndex1);
                // Each row gets the next order value. With three rows they become 1000000, 1000001
                // and 1000002, and the method returns 1000003. With no rows it returns 1000000
                // unchanged.
                DBAdapter.getInstance().updateShelfOrderById(id, startPostion);
                startPostion++;
            }

        }
        Util.close(order);
        return startPostion;
    }

    public int getShelfHeadHeight() {
        return shelfHeadView.getSignHeight();
    }

    public void applyTheme() {
        gridShelf.resetState();
        shelfHeadView.onScrollFinished();

    }


    public boolean hasPendingDialog() {
        // A visible cover view on either the main grid or the open folder's shelf counts as a
        // pending dialog.
        if (gridShelf != null && gridShelf.coverView != null && gridShelf.coverView.isShown()) {
            return true;
        }

        AbsViewGridBookShelf folderShelf = getFolderShelf();
        if (folderShelf != null && folderShelf.coverView != null && folderShelf.coverView.isShown()) {
            return true;
        }

        return false;
    }


    @Override
    public void onMainPageClick() {
        PluginRely.jumpToMainPage(getActivity(), 2);
    }

    @Override
    public void onMoreBooksClick() {
        mPresenter.trackClick("更多书籍");
        PluginRely.jumpToMainPage(getActivity(), MainTabConfig.LIBRARY_TAB_TYPE);
    }

    @Override
    public void onToolbarAction(int action) {
        // Pending dialogs, clicks within 100 ms of the last one and an open folder all stop the
        // action first. An open folder is closed as if touched outside.
        if (hasPendingDialog()) {
            return;
        }
        if (Util.inQuickClick(100L)) {
            return;
        }
        if (folderFrame != null && folderFrame.isFolderOpen()) {

            outsideTouchListener.onOutsideTouch(folderFrame);
            return;
        }
        int seletedCount = ShelfManager.getInstance().getSelectedCount();
        // Both actions need at least one selected book. Otherwise only a toast is shown.
        if (seletedCount == 0) {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }
        ArrayMap<String, String> paras = new ArrayMap<String, String>();
        switch (action) {
            // Action 1 asks for delete confirmation and action 2 moves the selection to a folder.
            case 1:
                SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "删除");
                showConfirmDialog(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                break;

            case 2:
                paras.put("num", String.valueOf(seletedCount));
                BEvent.event("ps0601", paras);
                SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "分组至");
                moveToFolder(seletedCount);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isBottomPanelShowing() {
        return bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enterShelfMode(ShelfMode mode, BookImageView view, ShelfCallback callback) {
        // The click timer is reset before and after the mode change, so the next click is not
        // throttled by clicks made during the switch.
        Util.resetLastClickTime();
        if (mode == ShelfMode.Normal) {
            refreshAfterRemove(callback);
        } else if (mode == ShelfMode.Eidt_Drag) {
            setRefreshEnabled(false);
            if (shelfMode == ShelfMode.Edit_Normal) {
                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                startDrag(view);
            }
        } else if (mode == ShelfMode.Edit_Normal) {
            setRefreshEnabled(false);
            enterEditMode(view);
            if (!isListMode()) {
                locateFolderView();

            } else {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

        }
        Util.resetLastClickTime();
    }

    @Override
    public boolean handleHeadScroll() {

        // A fully opened head is scrolled back and the event is not handled further. Only a head
        // at rest returns true.
        if (shelfHeadView.getScrollY() == -ViewShelfHeadParent.signLayoutHeight) {
            shelfHeadView.smoothScrollTo(0);
            return false;
        } else if (shelfHeadView.getScrollY() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isOpenBookShown() {
        AbsViewGridBookShelf folderShelf = getFolderShelf();
        if (folderShelf != null && folderShelf.coverView != null && folderShelf.coverView.isShown()) {
            return true;
        }
        return false;
    }

    @Override
    public void onSelectAllClick() {
        if (hasPendingDialog()) {
            return;
        }
        // Select-all is ignored while a dialog is pending, the head menu is partly open, or the
        // head recommendation is expanded.
        if (isMenuShowing()) {
            return;
        }
        if (headRecommendExpanded) {


            return;
        }
        // Inside a folder only that folder's books are toggled. Outside, this works only in
        // Edit_Normal mode.
        if (isFolderVisible()) {
            selectAllInFolder();
        } else if (shelfMode == ShelfMode.Edit_Normal) {
            BookshelfManager manager = BookshelfManager.getInstance();
            SensorsTracker.trackClickPageItem("bookshelf_click", "书架", allSelected ? "取消全选" : "全选");
            if (allSelected) {
                ArrayMap<String, String> paras = new ArrayMap<>();
                paras.put("tg", "0");
                BEvent.event("mu0201", paras);
                //取消全选
                for (int i = 0; i < manager.getShelfSize(); i++) {
                    BookshelfManager.ShelfBean bean = manager.getShelfItem(i);
                    // Type-1 items with a book are toggled one by one. Folders toggle each of
                    // their books, and any other item is skipped.
                    if (bean != null && bean.shelfItem != null && bean.book != null && bean.shelfItem.bookType == 1) {

                        unselectItem(bean.book);
                        continue;
                    }
                    if (BookshelfManager.isFolder(bean)) {
                        CopyOnWriteArrayList<BookItem> books = BookshelfManager.getInstance().getFolderBooks(bean.shelfItem.bookName);

                        // A missing folder book list counts as empty.
                        int len = books == null ? 0 : books.size();
                        for (int j = 0; j < len; j++) {
                            unselectItem(books.get(j));
                        }
                        continue;
                    }

                }
                setAllSelected(false);
            } else {
                ArrayMap<String, String> paras = new ArrayMap<>();
                paras.put("tg", "1");
                BEvent.event("mu0201", paras);
                //全选
                for (int i = 0; i < manager.getShelfSize(); i++) {
                    BookshelfManager.ShelfBean bean = manager.getShelfItem(i);
                    if (bean != null && bean.shelfItem != null && bean.book != null && bean.shelfItem.bookType == 1) {

                        selectItem(bean.book);
                        continue;
                    }

                    if (BookshelfManager.isFolder(bean)) {

                        CopyOnWriteArrayList<BookItem> books = BookshelfManager.getInstance().getFolderBooks(bean.shelfItem.bookName);

                        int len = books == null ? 0 : books.size();
                        for (int j = 0; j < len; j++) {
                            selectItem(books.get(j));
                        }
                        continue;
                    }

                }
                setAllSelected(true);
            }
            // Only the adapter for the current layout is refreshed.
            if (!isListMode()) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }

    }
}
