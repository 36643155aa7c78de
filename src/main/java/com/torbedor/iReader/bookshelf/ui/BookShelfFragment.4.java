package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.AnimUtil;
import com.vellelor.cata.zyts.callbacks.RootViewProvider;
import com.vellelor.cata.zyts.callbacks.Runnable0Callback;
import com.vellelor.cata.zyts.callbacks.ShelfFolderListener;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.reading.ReadingState;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.vellelor.cata.zyts.task.CancelableTask;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfLoadState;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.voice.media.VoiceMediaPlayer;
import java.util.ArrayList;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener,
                                                                                              ShowCheck
{
    private RecyclerViewBookSelf recyclerShelf;
    private AdapterRecyclerList recyclerAdapter;
    private LinearLayoutManager  linearLayoutManager;

    private ViewShelfHeadParent    shelfHeadParent;
    private ViewGridBookShelf      gridShelf;
    private ShelfGridAdapter gridAdapter;
    ArrayList<MenuItem>    menuItems   = null;

    private int editBarHeight;
    private int topMargin;
    private int pendingPosition;

    private BookShelfMenuHelper menuHelper;
    private boolean guideEnabled;
    private BaseShelfTitleBar titleBar;

    private GuideHelper guideDialog;                     //教程帮助类
    private ShelfTopSignBar topSignBar;
    private VoiceMediaPlayer voiceMediaPlayer;
    private Bitmap blurBitmap;
    protected ZYDialog dialog2;
    private CancelableTask pendingLoader;
    private RootViewProvider rootViewProvider;
    private String currentClass;
    private FrameLayout adContainer;
    private FrameLayout adContainer2;

    private LinearLayout      bottomBarLayout;
    private LinearLayout      searchLayout;      //输入框布局
    private TextView          folderTitleView;

    private long animDuration2 = 250L;
    private FolderViewPager folderPager;

    private LinearLayout bottomBarLayout2;
    private BookShelfFrameLayout shelfFrame2;
    private View bgView;
    private TextView cancelButton;
    private TextView bookCountText;
    EditShelfBottomLayout editBottomLayout;

    //**************** shelf data ***********************************

    public ShelfMode shelfMode = ShelfMode.Normal;

    private boolean flagB = false;
    private ProgressDialogHelper progressDialogHelper;

    private boolean floatingShown;
    private EditText folderNameEdit;
    private boolean flagG = false;
    private int counterB = 0;
    private boolean flagI = false;

    private View bottomBar2;
    private View clearSearchButton;
    private ViewGridBookShelf.GridLoadListener gridLoadListener = new ViewGridBookShelf.GridLoadListener() {
        @Override
        public void onLoaded() {
            // The listener detaches itself on the first load, so onLoaded fires once per
            // registration.
            gridShelf.setGridLoadListener(null);
        }
    };
    boolean flagK = false;
    /**
     * 书籍列表数据发生变化接口,更新书籍列表界面;
     */
    private ShelfManager.ShelfListener dataListener = new ShelfManager.ShelfListener() {
        @Override
        public void onChanged(int flag) {
            // Every data change, whatever the flag, triggers a full shelf refresh.
            notifyShelfChanged();
        }
    };

    //**************** callbacks ***********************************

    private ShelfFolderListener folderChangeListener = new ShelfFolderListener() {
        @Override
        public void onFolderSelected(String folderId) {
            loadCategory(folderId);
        }
    };

    interface ShelfCallback {
        public void onDone();

        public void onCancel2();
    }

    private void showFolderWithAnimation() {
        shelfFrame2.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        AnimUtil.startAlphaAnimation(bgView, 0, 1, animDuration2, false, null);
        AnimUtil.startTranslateAnimation(bottomBarLayout, 1, 0, 1, 0, 1, 1,
                1, 0, animDuration2, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // reloadShelf runs both when the animation starts and right after it is
                        // started.
                        reloadShelf();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Folder pages are looked up by using the current page index as a view id.
                        // Pages must carry their position as their id.
                        ViewGridFolder vg = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
                        if (vg != null) {
                            vg.setFragment(BookShelfFragment.this);
                            vg.setFolderChangeListener(folderChangeListener);
                            vg.setDragListener(dragListener);
                            vg.setDragEndListener(dragEndListener);
                            vg.setClickListener(clickListener);
                            // The page's edit state follows the manager's mode at the moment the
                            // animation ends.
                            vg.setEditMode(ShelfManager.getInstance().getMode() == ShelfMode.Edit_Normal);
                            FolderGridAdapter adapter = (FolderGridAdapter) vg.getAdapter();
                            if (gridShelf != null) {
                                BookImageView tv = gridShelf.findBookView(vg.getPosition());
                                if (tv != null) {
                                    // The folder items are sorted by the badge count of the shelf
                                    // cell at the folder's position, when that cell is found.
                                    sortShelfItems2(tv.badgeCount);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        reloadShelf();
    }

    final void exitEditMode(final ShelfCallback cb) {
        // Order matters here. The data listener is registered again, the edit bar is removed, the
        // mode returns to Normal and the shelf is refreshed before the callback runs. The header
        // is refreshed last, after the callback.
        flagB = false;
        setEditBottomLayoutMode(false);
        setRefreshEnabled(true);
        ShelfManager.getInstance().addListener(dataListener);
        // editBottomLayout is nulled after removal, so repeated exits skip this step.
        if (editBottomLayout != null) {
            BookSHUtil.removeFromParent(editBottomLayout);
            editBottomLayout = null;
        }
        removeOverlayFrame();
        setShelfMode(ShelfMode.Normal);
        gridShelf.setEditMode(false);
        ShelfManager.getInstance().refreshSelection();
        refreshShelf();
        if (cb != null) {
            cb.onDone();
        }
        refreshShelfHeader();
    }

    private void showFolderDialog(String id) {
        progressDialogHelper.showDialog(id, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clearing flagK on dismiss covers every way the dialog can close.
                        flagK = false;
                    }
                });
    }

    private void selectBookItem(ShelfItem item) {
        ShelfManager.getInstance().selectItem(item);
    }


    /**
     * This only ever reveals the container and never hides it. It needs a floating view to have
     * been added, no popup showing, and no float ad due.
     */
    private void showFloatingTip() {
        if (!floatingShown) {
            return;
        }

        if (isPopupShowing()) {
            return;
        }

        if (shouldShowFloatAd()) {
            return;
        }

        if (adContainer != null && adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setScrollListeners() {
        APP.setPauseOnScrollListener(gridShelf, new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int itemOffset = 0;
                // The top of the first visible child, or 0 when there are no children yet.
                int itemTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();

                // A negative top means the first row is partly off screen, so the offset stays 0
                // and is not taken as negative.
                if (itemTop >= 0) {
                    itemOffset = itemTop;
                }

                // A negative scroll on the head parent resets the header shift to 0. Shifts are
                // only recomputed while row 0 is still visible.
                if (shelfHeadParent.getScrollY() >= 0) {
                    if (firstVisibleItem == 0) {
                        // Pull the header up by how far the first row has moved under the top
                        // padding, capped at topMargin. For example, padding 200, first row top
                        // 150, edit bar 100 and topMargin 40 give min(0.5, 0.4) = 0.4, so the
                        // header shifts -40 px. It never goes below zero.
                        float scaleAble = Math.max(0.0f, Math.min((gridShelf.getPaddingTop() - itemOffset) * 1.0f / editBarHeight, topMargin * 1.0f / editBarHeight));
                        onShelfScrolled(-scaleAble * editBarHeight);
                    }
                } else {
                    onShelfScrolled(0);
                }

                gridShelf.onScrolledOffset(itemOffset);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Guide checks run only when scrolling stops. They are skipped while reading or
                // when the guide is disabled.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (ReadingState.getInstance().isReading()) {
                        return;
                    }
                    if (!guideEnabled) {
                        return;
                    }

                    if (GuideStateManager.shouldShowGuideOnce("guide10")) {
                        // Only in normal mode, and only once the user has scrolled past the first
                        // two rows. The positive column check keeps a non-positive count from
                        // making the two-row threshold zero or negative.
                        if (shelfMode == ShelfMode.Normal && gridShelf.getNumColumns() > 0 && view.getFirstVisiblePosition() >= gridShelf.getNumColumns() * 2) {
                            if (guideDialog == null) {
                                guideDialog = new GuideHelper();
                            }
                            guideDialog.show(getActivity(), adContainer2, "guide10");
                        }
                    }
                }
            }
        });

        recyclerShelf.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = 0;
                View firstChild = linearLayoutManager.findViewByPosition(0);
                // Only a positive top of item 0 counts. If item 0 is not attached, or has scrolled
                // above the top, the offset is 0.
                if (firstChild != null && firstChild.getTop() > 0) {
                    offset = firstChild.getTop();
                }

                recyclerShelf.updateScrollOffset(offset);
            }
        });
    }


    private void initGridShelf() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The same 56dp top margin is used by the list shelf in initListShelf, so both display
        // types start at the same offset.
        params.topMargin = Util.dipToPixel2(56);

        gridShelf = new ViewGridBookShelf(getActivity());
        gridShelf.setLayoutParams(params);
        gridShelf.setCacheColorHint(0);
        gridShelf
                .setClipChildren(false);
        gridShelf.setClipToPadding(false);
        gridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        gridShelf.setFadingEdgeLength(0);
        gridShelf.setHorizontalSpacing(IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        gridShelf.setSelector(com.alimm.tanx.ui.R.color.transparent);
        // MATCH_PARENT is -1, the same value as GridView.AUTO_FIT. The column count is therefore
        // derived from the column width and spacing, and STRETCH_COLUMN_WIDTH hands the leftover
        // width to the columns.
        gridShelf.setNumColumns(ViewGroup.LayoutParams.MATCH_PARENT);
        gridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridShelf.setFastScrollEnabled(false);
        gridShelf.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridShelf.setFragment(this);

        gridShelf.setGridLoadListener(gridLoadListener);

        // gridView 相关事件
        gridShelf.setClickListener(clickListener);
        gridShelf.setDragEndListener(dragEndListener);
        gridShelf.setScrollingCacheEnabled(false);

        gridShelf.setVerticalScrollBarEnabled(false);
        gridShelf.setHorizontalScrollBarEnabled(false);
        shelfHeadParent.setGridBookShelf(gridShelf);
        gridShelf.setHeadParent(shelfHeadParent);

        gridAdapter = new ShelfGridAdapter(getActivity(), this);
        gridShelf.setAdapter(gridAdapter);
        gridShelf.setRefreshCallback(new Runnable0Callback() {
            @Override
            public void run() {
                refreshShelf(true);
            }
        });
        // The grid is always built and handed to the head parent, but it is attached only when the
        // list display type is off.
        if (!isRecyclerShowType()) {
            shelfHeadParent.addView(gridShelf, params);
            BehaviorTracker.trackShown(isRecyclerShowType());
        }
    }

    private void refreshShelfUi(final int id, final boolean selected) {
        if (gridAdapter != null) {
            // Adapter and view updates are posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 取消未完成的任务
                    if (pendingLoader != null) {
                        pendingLoader.cancel();
                        pendingLoader = null;
                    }
                    BookshelfManager.getInstance().updateSelected(id, selected);
                    if (!isRecyclerShowType()) {
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                        // Folder pages are rebuilt only while the folder frame is on screen.
                        if (shelfFrame2 != null && shelfFrame2.getVisibility() == View.VISIBLE) {
                            initFolders(currentClass);
                        }
                    } else {
                        if (recyclerAdapter != null) {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void initFolderLayout() {
        if (getActivity() == null) {
            return;
        }
        // Fall back to the window's decor view when no provider or root view is available.
        ViewGroup viewGroup = rootViewProvider == null ? null : rootViewProvider.getRootView();
        if (viewGroup == null) {
            viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        }
        final ViewGroup vp = viewGroup;
        shelfFrame2 = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.bookshelf_folder_layout, null);
        shelfFrame2.setClipToPadding(false);
        shelfFrame2.findViewById(R.id.Id_close_folder).setOnClickListener(clickListener2);
        cancelButton = (TextView) shelfFrame2.findViewById(R.id.tv_folder_name);
        cancelButton.setOnClickListener(folderNameClickListener);
        folderNameEdit = (EditText) shelfFrame2.findViewById(R.id.etv_folder_name);
        folderNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchLayout = (LinearLayout) shelfFrame2.findViewById(R.id.ll_folder_name);
        clearSearchButton = shelfFrame2.findViewById(R.id.iv_folder_name);
        shelfFrame2.setOutsideTouchListener(outsideTouchCallback);
        folderTitleView = (TextView) shelfFrame2.findViewById(R.id.title_selected_books);
        bottomBarLayout = (LinearLayout) shelfFrame2.findViewById(R.id.bookshelf_folder_ll);
        // Setting a click listener makes the bar clickable, so taps on it are consumed and do not
        // fall through to the views behind the folder.
        bottomBarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        updateBottomLayoutMargin();
        // Find the last child that contains the shelf root view. If none does, the index stays 0.
        int indexHomeView = 0;
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).findViewById(R.id.id_shelf_root_view) != null) {
                indexHomeView = i;
            }
        }
        // Outside normal mode, the folder frame goes directly above the shelf's container, so any
        // later children stay on top. In normal mode it is appended topmost.
        if (shelfMode != ShelfMode.Normal) {
            vp.addView(shelfFrame2, indexHomeView + 1);
        } else {
            vp.addView(shelfFrame2);
        }
        reloadShelf();
    }

    private void initListShelf() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = Util.dipToPixel2(56);
        recyclerShelf = new RecyclerViewBookSelf(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerShelf.setLayoutManager(linearLayoutManager);
        recyclerShelf.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        recyclerAdapter = new AdapterRecyclerList(getActivity());
        recyclerShelf.setAdapter(recyclerAdapter);
        recyclerShelf.setLayoutParams(params);
        recyclerAdapter.setClickListener(clickListener);
        recyclerAdapter.setShelfFragment(this);
        shelfHeadParent.setRecyclerView(recyclerShelf);
        // The list is built in every case, but it is attached only for the list display type,
        // mirroring initGridShelf.
        if (isRecyclerShowType()) {
            shelfHeadParent.addView(recyclerShelf);
            BehaviorTracker.trackShown(isRecyclerShowType());
        }
    }

    private void showFloatingView(View v) {
        floatingShown = true;
        FragmentActivity activity = getActivity();
        adContainer = new FrameLayout(activity);
        // The container starts invisible, and showFloatingTip decides whether to reveal it.
        adContainer.setVisibility(View.INVISIBLE);
        adContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int w = Util.dipToPixel2(100);
        int h = Util.dipToPixel2(100);
        // 100x100dp in the bottom-right corner, raised 104dp from the bottom and inset 2dp from
        // the right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = Util.dipToPixel2(104);
        layoutParams.rightMargin = Util.dipToPixel2(2);
        adContainer2.addView(adContainer, layoutParams);
        showFloatingTip();
    }

    private void resetShelfState() {
        hideSearchBar();
        renameClass();
        if (shelfMode != ShelfMode.Edit_Normal) {
            ShelfMode mode = ShelfMode.Eidt_Drag;
        }
        refreshShelf();
    }

    private void reloadCursor(int flag) {
        // Any exception is logged and swallowed so the shelf keeps running. If
        // refreshSelectedFolderState throws, setEditBarVisibility is skipped.
        try {
            refreshSelectedFolderState();
            setEditBarVisibility(flag);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void setPendingPosition(int position) {
        // 书架加载中时先记下位置
        if (ShelfLoadState.getInstance().isLoading()) {
            pendingPosition = position;
            return;
        }
        // Once loading is over the pending position is cleared. flagG is consumed once, and only
        // when the sign bar exists. Otherwise the sort state is reset only for a positive
        // position.
        pendingPosition = 0;
        if (flagG && topSignBar != null) {
            resetSortState();
            flagG = false;
        } else if (position > 0) {
            resetSortState();
        }
    }
}
