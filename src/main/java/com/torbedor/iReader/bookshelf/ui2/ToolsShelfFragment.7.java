package com.torbedor.iReader.bookshelf.ui2;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callback.ShelfCallback;
import com.vellelor.cata.zyts.callbacks.ClickCallback;
import com.vellelor.cata.zyts.util.FeatureSwitch;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Slide.SlideHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfCacheManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfGridAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import java.util.Map;

/**
 * Bookshelf fragment that drives the more menu, grid/list switching, leaving edit mode and opening
 * shelf items.
 */
public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter> {

    protected ZYDialog dialog;

    private boolean isEditMode = false;


    private BookShelfMenuHelper menuHelper;
    private ShelfGridAdapter gridAdapter;
    private AdapterRecyclerList2 listAdapter;
    private ViewShelfHeadParent shelfHeadView;
    private View shelfTopView;
    private View shelfEmptyView;
    private OpenBookView openBookView;
    private ViewGridBookShelf gridShelf;
    private ShelfViewHelper shelfViewHelper;
    private ShelfCacheManager shelfCacheManager;
    private RecyclerViewBookSelf listView;
    LinearLayout bottomBarContainer;
    private LinearLayout bottomLayout;
    private ProgressDialogHelper progressDialog;
    EditShelfBottomLayout editBottomLayout;

    /**
     * Replaces the bottom layout's params each time: full width, pinned to the bottom, top margin
     * headHeight. Does nothing while bottomLayout is null.
     */
    private void refreshFrameLayout() {
        if (bottomLayout != null) {
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            lps.topMargin = headHeight;
            bottomLayout.setLayoutParams(lps);
        }
    }


    private void updateTitle(String bookName) {
        updateCurrentBook(bookName, false);
    }


    private int[] getCoverLocation(BookImageView bookCover) {
        int[] start_location = new int[2];
        // A null cover yields {0, 0}, not null.
        if (bookCover == null) {
            return start_location;
        }
        bookCover.getLocationInWindow(start_location);
        int statusBarHeight = 0;
        // Requires the host activity to be an ActivityBase; any other activity makes this cast
        // throw.
        if (!((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            statusBarHeight = Util.getStatusBarHeight();
        }

        // Example: window position (100, 300), offsetX 10, offsetY 20, paddingTop 8, status bar 60
        // gives (110, 268). The status bar is subtracted only when the activity cannot use a
        // transparent status bar.
        start_location[1] = start_location[1] + BookImageView.offsetY + BookImageView.paddingTop
                - statusBarHeight;
        start_location[0] = start_location[0] + BookImageView.offsetX;
        return start_location;
    }

    /**
     * 在主线程关闭进度对话框
     */
    final void dismissProgress() {
        // Safe to call from any thread. progressDialog is read when the posted runnable runs, so
        // it must be set by then.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissDialog();
            }
        });
    }


    @SuppressLint("RtlHardcoded")
    private void showMoreMenu(boolean highlightSubscribeMgr) {
        // Book count is taken once, when the menu opens.
        int booksCount = BookshelfManager.getInstance().getShelfBooks().size();
        menuHelper = new BookShelfMenuHelper(getActivity(), getShelfTag(), booksCount);

        // 设置点击菜单
        menuHelper.setIBottomClickListener(new ClickCallback() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A quick repeat click is dropped, but it is still reported to the click tracker
                // before returning, so each click is tracked exactly once.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Every menu view must carry an Integer tag: unboxing throws a
                // NullPointerException on a missing tag and a ClassCastException on any other
                // type.
                int tag = (int) v.getTag();
                Runnable runnable = null;
                switch (tag) {
                    case 9:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Local import runs only once both storage permissions are
                                // granted. The other runnable opens this app's system settings
                                // page.
                                PluginRely.checkPermissionIfNotRequest(
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE
                                        },
                                        "需要使用文件存储权限才能使用本机导入功能，是否现在设置?",
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "本地传书");
                                                if (mPresenter != null) {
                                                    mPresenter.reportClick(APP.getString(R.string.shelf_menu_local), null);
                                                }
                                                openLocalImport();
                                            }
                                        },
                                        null,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                FeatureSwitch.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                                            }
                                        },
                                        null);
                            }
                        };
                        break;
                    case 8:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // When isWifiTransferEnabled returns false, nothing is tracked,
                                // reported or dismissed.
                                if (FeatureSwitch.isWifiTransferEnabled(getActivity())) {
                                    SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "WIFI传书");
                                    if (mPresenter != null) {
                                        mPresenter.reportClick(APP.getString(R.string.shelf_menu_wifi), null);
                                    }
                                    dismissMenu();
                                }
                            }
                        };
                        break;
                    case 18:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                applySortMode(1);
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "名称排序");
                            }
                        };
                        break;
                    case 19:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                applySortMode(4);
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "时间排序");
                            }
                        };
                        break;
                    case 14:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                enterShelfMode(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorTracker.trackFeatureClick("batch_manage");
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "批量管理");
                                if (mPresenter != null) {
                                    mPresenter.reportClick(APP.getString(R.string.shelf_menu_manager), null);
                                }
                            }
                        };
                        break;
                    case 13:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The list is removed before the grid is added, so the head view
                                // holds only one of them. Saving false makes the grid the stored
                                // display type.
                                gridShelf.refresh();
                                shelfHeadView.removeView(listView);
                                shelfHeadView.addView(gridShelf);
                                BehaviorTracker.setPageTag(getShelfTag());
                                gridAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorTracker.trackFeatureClick("squared_style");
                                SensorsTracker.setProfileProperty("bookstore_display_type", "0");
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "书封样式");
                                if (mPresenter != null) {
                                    mPresenter.reportClick(APP.getString(R.string.shelf_menu_gird), null);
                                }
                            }
                        };
                        break;
                    case 17:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Mirror of case 13: swaps in the list and stores true for the
                                // same preference key.
                                listView.refresh();
                                shelfHeadView.removeView(gridShelf);
                                shelfHeadView.addView(listView);
                                BehaviorTracker.setPageTag(getShelfTag());
                                listAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                SensorsTracker.setProfileProperty("bookstore_display_type", "1");
                                BehaviorTracker.trackFeatureClick("list_style");
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "列表样式");
                                if (mPresenter != null) {
                                    mPresenter.reportClick(APP.getString(R.string.shelf_menu_list), null);
                                }
                            }
                        };
                        break;
                    case 15:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorTracker.trackFeatureClick("cloud_ bookshelf");
                                SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "云书架");
                                if (mPresenter != null) {
                                    mPresenter.reportClick(APP.getString(R.string.shelf_menu_cloud), null);
                                }
                                EntranceHelper.openCloudShelf(getActivity());
                            }
                        };
                        break;
                    case 21:
                        SensorsTracker.trackClickPageItem("bookshelf_click", "书架菜单", "追更提醒管理");
                        if (mPresenter != null) {
                            mPresenter.reportClick(APP.getString(R.string.subscribe_manager), null);
                        }
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                    default:
                        break;
                }
                // Case 21 opens its fragment right away and leaves runnable null, as does the
                // default branch, so this call can receive null; every other case passes its work
                // to run with the dialog dismissal.
                dismissDialogThen(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 显示菜单
        if (dialog == null) {
            dialog = ZYDialog.newDialog(getActivity())
                    .setTheme(R.style.dialog_no_bg)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 2))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 33))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog zydialog, int type, KeyEvent event) {
                            // 监听menu键关闭
                            if (dialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    })
                    .create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuHelper = null;
                    ToolsShelfFragment.this.dialog = null;
                }
            });
        }

        if (highlightSubscribeMgr) {
            menuHelper.highLightSubscribeMgr();
        }

        dialog.show();
        BehaviorTracker.trackButton("button", "功能区", getShelfTag(), true);
        SensorsTracker.trackClickPageItem("bookshelf_click", "书架", "更多按钮");
        mPresenter.reportButton("更多按钮");
        mPresenter.reportClick(null, null);

    }


    /**
     * Order matters: the edit bottom bar is detached before restoreShelfLayout, selection is
     * turned off before the grid refresh, and callback runs only after loadBooks has been called.
     */
    final void exitEditMode(ShelfCallback callback) {
        isEditMode = false;
        setEditMode(isEditMode);
        setRefreshEnabled(true);
        // Registers shelfListener so every shelf update calls refreshShelf again.
        com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().addListener(shelfListener);
        if (editBottomLayout != null) {
            BookSHUtil.removeFromParent(editBottomLayout);
            editBottomLayout = null;
        }
        restoreShelfLayout();
        setShelfMode(ShelfMode.Normal);
        gridShelf.setSelectable(false);
        gridShelf.refresh();
        com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().refreshData();

        loadBooks();
        if (callback != null) {
            callback.onEvent();
        }

    }


    private com.torbedor.iReader.bookshelf.ui.ShelfManager.ShelfListener shelfListener = new com.torbedor.iReader.bookshelf.ui.ShelfManager.ShelfListener() {
        @Override
        public void onShelfUpdated(int position) {
            refreshShelf();
        }
    };

    private long animDuration = 250L;
    private boolean animationSkipped = false;

    /**
     * Despite the name, this only ever stops playback: when fromReadB is true and the saved TTS
     * file is still on the shelf. Any exception is logged and swallowed.
     */
    private void resumeTtsPlayback(boolean fromReadB) {
        try {
            TTSSaveBean ttsBean = TtsUtils.getValidTtsBean();
            if (ttsBean == null || TextUtils.isEmpty(ttsBean.getFilePath())) {
                return;
            }
            if (!hasBookWithPath(ttsBean.getFilePath())) {
                return;
            }
            if (fromReadB) {
                TtsHelper.stopPlayback();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Deletes the item's folder only if it has become empty, then reloads the shelf. Does nothing
     * for a null item.
     */
    private void removeEmptyFolder(ShelfItem shelfItem) {
        if (shelfItem != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(shelfItem.folderId);
            loadBooks();
            final ViewTreeObserver observer = gridShelf.getViewTreeObserver();
            // The listener is removed as its first step, so it runs for one frame only: the first
            // draw after the reload. Returning true lets that draw go ahead.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    gridShelf.layoutPending = false;
                    if (drawCallback != null) {
                        drawCallback.onDrawn(2);
                    }
                    return true;
                }
            });
        }
    }


    /**
     * recordRecentBook runs before checkCanOpen, so an item that cannot be opened is still
     * recorded as recent.
     */
    private void handleBookItemOpen(ShelfItem shelfItem) {

        if (handleAddBookEntry(shelfItem)) {
            return;
        }
        recordRecentBook(shelfItem);
        if (!checkCanOpen(shelfItem)) {
            return;
        }
        // For type 12 with a PDF update pending, the user chooses first: which 1 does nothing, 11
        // starts the PDF plugin, and any other value opens the book.
        if (shelfItem != null && shelfItem.type == 12) {
            boolean isUpdatePdfPending = SlideHelper.getInstance().isPdfUpdatePending();
            if (isUpdatePdfPending) {
                // Despite its name, this holds the dialog message text.
                String pdfPluginID = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), pdfPluginID, R.array.alert_btn_d, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object msg) {
                        switch (which) {
                            case 1:
                                break;
                            case 11:
                                Plugin.startPluginPDF(APP.getCurrActivity());
                                break;
                            default:
                                openBookItem(shelfItem, null, OpenMode.NONE);
                                break;
                        }
                    }

                }, null);
            } else {
                openBookItem(shelfItem, null, OpenMode.NONE);
            }
            return;
        }
        openBookItem(shelfItem, null, OpenMode.NONE);
    }


    private void locateFolderView() {
        if (isFolderOpen()) {
            ViewGridFolder folderView = findFolderView();
            if (folderView != null) {
                BookImageView itemView = gridShelf.findCoverView(folderView.getFolderId());
                if (itemView != null) {
                    updateEditHint(itemView.position);
                }
            }
        }

    }

    private int headHeight;

    /**
     * The cache is cleared at once, but removal and nulling are posted to the main handler.
     * openBookView stays non-null until that runnable runs.
     */
    private void clearOpenBookView() {
        animationSkipped = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BookSHUtil.removeFromParent(openBookView);
                openBookView = null;
            }
        });
    }


    /**
     * Unlike dismissProgress, this closes the progress dialog on the calling thread before showing
     * the OK dialog.
     */
    private void showOkDialog(String title, String msg, IDefaultFooterListener listener) {
        progressDialog.dismissDialog();
        APP.showDialog_OK_new(title, msg, listener, Boolean.TRUE);
    }


    /**
     * Scans the whole shelf map with no early exit. filePath must be non-null, and items with a
     * null path never match.
     */
    private boolean hasBookWithPath(String filePath) {
        boolean hasBook = false;
        Map<Long, ShelfItem> shelfMap = com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().getShelfMap();
        for (Map.Entry<Long, ShelfItem> entry : shelfMap.entrySet()) {
            ShelfItem shelfItem = entry.getValue();
            if (filePath.equals(shelfItem.path)) {
                hasBook = true;
            }
        }
        return hasBook;
    }


}
