package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callbacks.Runnable0Callback;
import com.vellelor.cata.zyts.shelf.ShelfCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReporter;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfDialogs;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderPagerAdapter2;
import com.torbedor.iReader.bookshelf.ui2.adapter.GridShelfAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {
    private GridShelfAdapter gridAdapter;
    private BookShelfMenuHelper menuHelper;
    private OpenBookView openBookView;
    private BookShelfFrameLayout folderFrame;
    private SmartRefreshLayout refreshLayout;
    private ViewGridBookShelf gridShelf;
    FolderPagerAdapter2 folderPagerAdapter;
    LinearLayout bottomPanel;
    EditShelfBottomLayout editBottomLayout;
    private boolean isSorting = false;
    private RecyclerViewBookSelf listView;
    private LinearLayoutManager layoutManager;
    private AdapterRecyclerList2 listAdapter;
    private ViewShelfHeadParent shelfHeadView;
    private LinearLayout bottomLayout;
    private BookExtra animationInfo;
    public ShelfMode shelfMode = ShelfMode.Normal;
    boolean guideShown = false;
    private EditText folderNameEdit;
    private TextView folderNameText;
    private RelativeLayout folderContainer;
    private int headHeight;
    private String openedFolderName;
    private ProgressDialogHelper progressDialog;
    private LinearLayout searchBarLayout;

    private void hideSearchBar() {
        if (searchBarLayout != null && searchBarLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setOnClickListener(null);
            // The watcher is removed first so text changes while the bar collapses no longer reach
            // the search.
            folderNameEdit.removeTextChangedListener(searchTextWatcher);
            folderNameText.setVisibility(View.VISIBLE);
            searchBarLayout.setVisibility(View.INVISIBLE);
            // This shrinks the bar horizontally to nothing over 200 ms while its height stays the
            // same.
            ShelfAnimator.scaleView(searchBarLayout, 1f, 0f, 1f, 1f, 200, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The keyboard is hidden on a posted run after the animation, not while the
                    // bar is still shrinking.
                    folderNameEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void hideBottomMenu(ShelfCallback callback, boolean gravity) {
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            // While the guide is showing, a visible menu stays in place and no reload or callback
            // happens.
            if (guideShown) return;
            // This slides down by its own height (0 to 1). Visibility and the reload are handled
            // in ShowShelfAnimListener when it ends.
            ShelfAnimator.translateView(editBottomLayout,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    shortAnimDuration, new ShowShelfAnimListener(gravity, callback));
        } else {
            // With no menu to slide away there is no animation end to wait for, so books load at
            // once whatever the gravity flag says.
            loadBooks();
        }
    }

    //显示BottomMenu
    private void showBottomMenu() {
        boolean show;
        // The menu is inflated once and added to the activity content, pinned to the bottom at a
        // fixed height. Later calls reuse it.
        if(editBottomLayout == null){
            LayoutInflater roomInf = (LayoutInflater) APP
                    .getAppContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout v = (LinearLayout) roomInf.inflate(
                    R.layout.bookshelf_bottom_linearlayout, null, false);
            editBottomLayout = ((EditShelfBottomLayout) v
                    .findViewById(R.id.bottom_ll));
            editBottomLayout.setPresenter(mPresenter);
            editBottomLayout.setOnItemClickListener(mPresenter);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height),
                    Gravity.BOTTOM);
            (getActivity()).addContentView(v, lp);
            updateBottomMenu();
            show = true;
        }else{
            // only animate in when the menu was hidden before
            show = editBottomLayout.getVisibility() == View.INVISIBLE;
        }
        if(show){
            editBottomLayout.setVisibility(View.VISIBLE);
            // This slides up from one full menu height below its final place (1 to 0, relative to
            // itself).
            ShelfAnimator.translateView(
                    editBottomLayout, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    1, Animation.RELATIVE_TO_SELF, 0, shortAnimDuration, null);
        }
    }

    private void initBookList() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView = new RecyclerViewBookSelf(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        listAdapter = new AdapterRecyclerList2(getActivity());
        listView.setAdapter(listAdapter);
        listView.setLayoutParams(lp);
        listAdapter.setOnSelectListener(selectListener);
        listAdapter.setFragment(this);
        shelfHeadView.setRecyclerView(listView);
        // Both views are built up front; only the one for the current mode is attached, and that
        // mode is reported once.
        if (isListMode()) {
            shelfHeadView.addView(listView);
            BehaviorTracker.reportShelfMode(isListMode());
        }
    }

    private void selectItem(ShelfItem item) {
        ShelfManager.getInstance().selectBook(item);
    }

    private void initGridView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gridShelf = new ViewGridBookShelf(getActivity());
        gridShelf.setLayoutParams(lp);
        gridShelf.setCacheColorHint(0);
        gridShelf.setClipChildren(false);
        gridShelf.setClipToPadding(false);
        gridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new));
        gridShelf.setFadingEdgeLength(0);
        gridShelf.setHorizontalSpacing(IreaderApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing_new));
        gridShelf.setSelector(com.alimm.tanx.ui.R.color.transparent);
        gridShelf.setNumColumns(GridView.AUTO_FIT);
        gridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridShelf.setFastScrollEnabled(false);
        gridShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridShelf.setFragment(this);
        gridShelf.setOnSelectListener(selectListener);
        gridShelf.setOnItemListener(shelfItemListener);
        gridShelf.setScrollingCacheEnabled(false);
        gridShelf.setVerticalScrollBarEnabled(false);
        gridShelf.setHorizontalScrollBarEnabled(false);
        shelfHeadView.setGridView(gridShelf);
        gridShelf.setHeadParent(shelfHeadView);
        gridAdapter = new GridShelfAdapter(getActivity(), this);
        gridShelf.setAdapter(gridAdapter);
        gridShelf.setOnRefreshCallback(new Runnable0Callback() {
            @Override
            public void onCallback() {
                // Pull-to-refresh on the grid reloads the whole shelf.
                reloadBookshelf(true);
            }
        });
        // The grid is attached only when not in list mode, mirroring initBookList.
        if (!isListMode()) {
            shelfHeadView.addView(gridShelf, lp);
            BehaviorTracker.reportShelfMode(isListMode());
        }
    }

    private void refreshItemState(int position, boolean selected) {
        if (gridAdapter != null) {
            // The selection change and repaint run on the UI thread. Nothing happens when the grid
            // adapter was never built, even in list mode.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookshelfManager.getInstance().updateSelected(position, selected);
                    if (!isListMode()) {
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                        // An open folder shows the same books, so it is redrawn too when it is
                        // visible.
                        if (folderFrame != null && folderFrame.getVisibility() == View.VISIBLE) {
                            refreshFolderView(openedFolderName);
                        }
                    } else if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void toggleEditMode(boolean b) {
        openBookInReader(b, true);
    }

    private void unselectItem(ShelfItem item) {
        ShelfManager.getInstance().unselectBook(item);
    }

    private void setRefreshEnabled(boolean enable) {
        // A refresh in progress is finished before disabling, so the indicator does not stay on.
        if (!enable && refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        refreshLayout.setEnableRefresh(enable);
    }

    private void setShelfMode(ShelfMode mode) {
        this.shelfMode = mode;
        // The field and ShelfManager must hold the same mode; always change it through here.
        ShelfManager.getInstance().setShelfMode(shelfMode);
    }

    private void scrollToTopDelayed(long delay) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main grid and list jump to the top only under time sort; an open folder grid
                // always does.
                if (BookSHUtil.isTimeSort()) {
                    gridShelf.smoothScrollToPosition(0);
                    listView.smoothScrollToPosition(0);
                }
                GridView view = getFolderGridView();
                if (view != null) {
                    view.smoothScrollToPosition(0);
                }
            }
        }, delay);
    }

    private void adjustTopMargin() {
        if (folderContainer != null) {
            FrameLayout.LayoutParams folderParams = (FrameLayout.LayoutParams) folderContainer.getLayoutParams();
            // The folder panel starts just below the shelf head.
            folderParams.topMargin = headHeight;
            folderContainer.setLayoutParams(folderParams);
        }
    }

    private void setupShelf() {
        // The listener is registered before the menu is built and books load, so selection changes
        // during setup update the menu.
        ShelfManager.getInstance().setListener(shelfListener);
        APP.removeMessage(920046);
        // The pending message is removed before sending, so repeated setup leaves at most one
        // queued.
        APP.sendMessage(920046, 0, 0);
        refreshShelfState();
        showBottomMenu();
        loadBooks();
        refreshOpenedFolder();
        if(gridShelf != null){
            gridShelf.resetState();
        }
    }

    private ShelfManager.ShelfListener shelfListener = new ShelfManager.ShelfListener() {
        @Override
        public void onSelectionChanged(int choice) {
            updateBottomMenu();
        }
    };

    private void startDragBook(ShelfItem item, BookDragView bv) {
        // Either argument being null skips both the database update and the drag.
        if (item == null || bv == null) {
            return;
        }
        DBAdapter.getInstance().updateShelftype(item.bookId, 4);
        gridShelf.startDrag(item, bv);
        // The flag is set only after the grid has taken the drag.
        bv.dragStarted = true;
    }

    private void handleItemClick(BookImageView info) {
        if (info != null) {
            if (info.isFolder) {
                // Choosing a folder selects every book in it. A null list counts as empty and
                // selects nothing.
                CopyOnWriteArrayList<ShelfItem> items = BookshelfManager.getInstance().getFolderBooks(info.folderName);
                int size = items == null ? 0 : items.size();
                for (int i = 0; i < size; i++) {
                    ShelfItem item = items.get(i);
                    if (item != null) {
                        ShelfManager.getInstance().selectBook(item);
                    }
                }
                SensorsTracker.track("bookshelf_click", "书架", "选择文件夹");
            } else {
                ShelfItem item = info.getBook(0);//取出已有的ShelfItem
                if (item != null) {
                    ShelfManager.getInstance().selectBook(item);
                    SensorsTracker.track("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private void onSortMenuSelected(MenuItem item) {
        if (isSorting) {
            return;
        }

        // The flag is set before the dialog and sort start, so repeat taps return early until
        // isSorting is cleared again. An id outside 1 to 4 still sets the flag, shows the dialog
        // and sends the event with an empty map.
        isSorting = true;
        progressDialog.showDialog(
                APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        // Menu ids map to stored sort modes with 3 and 4 crossed over: id 3 stores mode 4 and id 4
        // stores mode 3. The "tg" report value is a separate code, e.g. id 4 sends "1". Keep all
        // three values in step when editing a case.
        switch (item.mId) {
            case 1:
                map.put("tg", "2");
                sortShelf(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                sortShelf(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                sortShelf(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                map.put("tg", "1");
                sortShelf(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04", map);
    }

    private void applySortMode(int sortMode) {
        if (isSorting) {
            return;
        }

        isSorting = true;
        progressDialog.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        // This uses the same crossed mapping as onSortMenuSelected, e.g. sortMode 3 sorts and
        // stores 4 with tg "4". Change both switches together.
        switch (sortMode) {
            case 1:
                map.put("tg", "2");
                sortShelf(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                sortShelf(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                sortShelf(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                map.put("tg", "1");
                sortShelf(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04", map);
    }

    private void showConfirmDialog(Activity activity, final boolean bindData,
                                   final int requestCode) {
        ShelfDialogs.showDialog(activity, new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object msg) {
                // Only event 11 counts as confirm. msg must then be a Boolean, and it is used only
                // when bindData is set.
                boolean confirm = event == 11;
                if (confirm && msg != null) {
                    if (bindData) {
                        onConfirmResult(((Boolean) msg).booleanValue());
                    }
                }
            }
        });
    }

    private void closeOpenBookView(final boolean event, final boolean isFolder) {
        if (openBookView == null) return;

        // If no start point was recorded there is no opening animation to reverse, so the view is
        // cleared at once and nothing is reported.
        if (!openBookView.isFirstPointSetted()) {
            clearOpenBookView();
        } else {
            openBookView.endAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing and reporting happen only in onAnimationEnd. The report is sent
                    // only when the caller passed event as true.
                    clearOpenBookView();
                    if (event) {
                        ShelfReporter.report(getActivity(), isFolder);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }, animationInfo);
        }

    }

    // Runs once the edit bottom menu has slid out of view.
    private class ShowShelfAnimListener implements Animation.AnimationListener {
        boolean showEditView = false;
        ShelfCallback callback;

        public ShowShelfAnimListener(boolean show, ShelfCallback callback) {
            this.showEditView = show;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // INVISIBLE rather than GONE is what lets showBottomMenu slide the menu back in,
            // because it only animates from INVISIBLE.
            editBottomLayout.setVisibility(View.INVISIBLE);
            // Books reload after the slide only when the caller asked for it; the callback runs
            // either way, after the reload.
            if (showEditView) {
                loadBooks();
            }
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    private long animDuration = 250;
    private long shortAnimDuration = 150;
    boolean isLoading = false;
    private ShelfHelper shelfHelper;

}
