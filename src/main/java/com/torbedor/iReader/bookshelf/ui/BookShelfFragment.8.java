package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.SensorsPageHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfCacheManager;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.widget.BlurUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener ,ShowCheck{

    private OpenBookView openBookView;

    public ShelfMode shelfMode = ShelfMode.Normal;

    private BookShelfFrameLayout shelfFrame2, shelfFrame;

    private LinearLayout bottomBarLayout;
    EditShelfBottomLayout editBottomLayout;
    private boolean animating2 = false;
    private boolean isScrolling;
    private FolderViewPager folderPager;
    private ViewGridBookShelf gridShelf;

    private LinearLayout searchLayout;
    private ProgressDialogHelper progressDialogHelper;
    private ShelfCacheManager bookshelfSearchHelper;

    private String currentClass;
    /**
     * Shared by the folder background fade and the bottom bar slide.
     */
    private long animDuration2 = 250L; // 动画播放时间
    private ShelfItem animItem = null;
    private EditText folderNameEdit;
    private Bitmap blurBitmap;
    private View bgView;
    private FrameLayout adContainer2;
    private FrameLayout adContainer;
    private AdProxy adProxy;
    private boolean floatingShown;
    /**
     * Static, so every fragment instance tags its progress dialog with the same object.
     */
    private static final Object LOCK = new Object();
    private ShelfItem downloadingBook;

    private void startDragFromView(BookImageView button) {
        if (button == null)
            return;
        setShelfMode(ShelfMode.Eidt_Drag);
        selectBookView(button);
        updateEditViews();
    }

    private void enterEditMode(BookImageView button) {
        // Only Normal mode selects the pressed book; drag mode just drops back to Edit_Normal, and
        // any other mode skips straight to the refresh.
        if (shelfMode == ShelfMode.Normal) {
            if (button == null)
                return;
            setShelfMode(ShelfMode.Edit_Normal);

            if (!shouldSkipSelect())
                selectBookView(button);
            updateEditViews();
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }

        //刷新书架和当前打开的文件夹中的图标
        gridShelf.refreshBookViews(true);
        // The folder page is looked up by an id equal to its page index, and is refreshed only
        // when the pager is visible and that page exists.
        if (folderPager != null && folderPager.getVisibility() == View.VISIBLE && folderPager.findViewById(folderPager.getCurrentItem()) != null) {
            ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).refreshFolderViews(true);
        }
    }

    //拖动模式
    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    //浮层曝光统计
    private void reportFloatExpose() {
        // Exposure is reported only when the container is visible and holds a float view with info
        // set.
        if (adContainer == null) {
            return;
        }
        int visibility = adContainer.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        OperateFloatView operateFloatView = adContainer
                .findViewById(R.id.id_operate_float);
        if (operateFloatView == null) {
            return;
        }
        PendantInfo pendantInfo = operateFloatView.getFloatInfo();
        if (pendantInfo == null) {
            return;
        }
        // Duration challenge floats report a pop_window event instead of the resource expose
        // events.
        if (!pendantInfo.isDurationChallenge()) {
            Map<String, String> map = new HashMap();
            map.put("page_type", "float_window");
            map.put("page_key", "BookShelf");

            map.put("cli_res_type", "expose");
            map.put("cli_res_name", pendantInfo.getResName());
            map.put("cli_res_id", String.valueOf(pendantInfo.getResId()));
            map.put("block_type", "float_window");
            map.put("block_name", pendantInfo.getBlockName());
            map.put("block_id", String.valueOf(pendantInfo.getBlockId()));
            BEvent.showEvent(map, false, null);
            SensorsTracker.trackFloatExpose("书架浮层", String.valueOf(pendantInfo.getResId()), String.valueOf(pendantInfo.getBlockId()));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("position", "浮窗");
                object.put("window_name", "时长挑战赛浮窗");
                SensorsTracker.trackEvent("pop_window", object);
            } catch (Exception e) {
            }
        }
    }

    private void openLocalBooks() {
        LocalBookFragment localBookFragment = new LocalBookFragment();
        getCoverFragmentManager().startFragment(localBookFragment);
    }

    //文件夹内全选或取消全选
    private void toggleSelectAllInFolder() {
        if (isAnimating()) return;
        FolderGridAdapter adapter;
        int count = 0;

        adapter = getFolderAdapter();

        CopyOnWriteArrayList<ShelfItem> folderList = BookshelfManager.getInstance().getFolderBooks(currentClass);
        BookImageView currentImageView;
        ArrayMap<String, String> map = new ArrayMap<>();
        if (!adapter.isAllSelected()) {
            map.put("tg", "1");
            if (folderList != null) {
                // The count is the raw list size, taken before null entries are skipped.
                count = folderList.size();
                for (int i = 0; i < folderList.size(); i++) {
                    ShelfItem item = folderList.get(i);
                    if (item == null) {
                        continue;
                    }
                    selectBookItem(item);
                }
            }
            currentImageView = gridShelf.findFolderView(currentClass);
            if (currentImageView != null) {
                currentImageView.setSelectedCount(count);
                currentImageView.invalidate();
                // The selected total is read back from the badge just set, not from count.
                updateSelectedCount(currentImageView.badgeCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setAllSelected(true);
            }
            SensorsTracker.trackClick("bookshelf_click", "书架", "文件夹内全选");
        } else {
            map.put("tg", "2");
            if (folderList != null) {
                for (int i = 0; i < folderList.size(); i++) {
                    ShelfItem item = folderList.get(i);
                    if (item == null) {
                        continue;
                    }
                    unselectBookItem(item);
                }
            }
            currentImageView = gridShelf.findFolderView(currentClass);
            if (currentImageView != null) {
                // count is never raised on this path, so the folder badge is reset to 0.
                currentImageView.setSelectedCount(count);
                currentImageView.invalidate();
                updateSelectedCount(currentImageView.badgeCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setAllSelected(false);
            }
            SensorsTracker.trackClick("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", map);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void releaseOpenBookView() {
        animating2 = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        // The cache is cleared at once, but the view is removed and the field cleared on a later
        // pass of the application handler.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                BookSHUtil.removeOpenBookView(openBookView);
                openBookView = null;
            }
        });
    }

    private void startLocalBookSearch(boolean isSearchOnSDcard) {
        // Searching proceeds when an SD card is present or when the search is not limited to the
        // SD card.
        if (StorageUtil.hasSdcard() || !isSearchOnSDcard) {
            if (ShelfManager.getInstance().isTtsPlaying() || ShelfManager.getInstance().isVoicePlaying())
                VoicePlayer.getInstance().stop();

            // The cancel listener is attached before the helper exists, so a cancel in between
            // only clears the null field.
            progressDialogHelper.setDialogListener(new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object object) {
                    // The dialog passes back the tag it was given, so only a cancel tagged with
                    // LOCK stops the search, while the helper reference is dropped on every
                    // cancel.
                    if (object.equals(LOCK) && bookshelfSearchHelper != null) {
                        bookshelfSearchHelper.cancel(); // 停止搜索书籍
                    }
                    bookshelfSearchHelper = null;
                }
            }, LOCK);

            // Results are posted to this fragment's handler.
            bookshelfSearchHelper = new ShelfCacheManager(getHandler(), isSearchOnSDcard);
            // 开始搜索
            bookshelfSearchHelper.start();
            stopTtsIfPlaying(isSearchOnSDcard);
        } else {
            showTipDialog(APP.getString(R.string.no_sdcard),
                    APP.getString(R.string.tip_sdcard_file_not_can), null);
        }
    }

    private void openFolder(BookImageView button) {
        if (button == null)
            return;

        // The folder layout and search listeners are built on the first open only; later opens
        // only adjust the bottom bar margin.
        if (shelfFrame2 == null) {
            initFolderLayout();
            initSearchListeners();
        } else {
            updateBottomLayoutMargin();
        }
        initFolders(button.getTitle());
        showFolderWithAnimation();
    }

    private void finishEdit() {
        if (shelfMode != ShelfMode.Edit_Normal && shelfMode != ShelfMode.Eidt_Drag) {
            return;
        }

        // Leaves edit mode untouched while isGridShown() reports true.
        if (isGridShown()) {
            return;
        }
        SensorsTracker.trackClick("bookshelf_click", "书架", "完成");
        BEvent.event("edit_finish");
        exitEditMode(null, false);
    }

    private void trackFloatWindowClick(String content) {
        // JSON errors are swallowed, so a failed track never interrupts the click.
        try {
            JSONObject object = new JSONObject();
            object.put("position", "浮窗");
            object.put("window_name", "时长挑战赛浮窗");
            object.put("content", content);
            SensorsTracker.trackEvent("click_window", object);
        } catch (Exception e) {
        }
    }

    private void closeSearchOrFolder() {
        // An open search is closed first; the folder is closed only when no search is visible.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            resetShelfState();
        } else if (shelfFrame2 != null && shelfFrame2.isShown()) {
            onDragStart(null, null);
        }
    }

    // 收纳文件夹
    private void collapseFolder() {
        if (shelfFrame == null || !shelfFrame.isShown())
            return;
        animateHideFolderFrame(false, null);
    }

    private void trackEnterPage() {
        try {
            JSONObject object = new JSONObject();
            object.put("position", "书架");
            SensorsPageHelper.fillPageInfo(object, "书架", "书架");
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {
        }
    }

    private void createBlurBitmap() {
        int adContainerWidth = adContainer2.getMeasuredWidth();
        // Only the top third is captured, e.g. a 900px tall container gives a 300px bitmap; the
        // canvas clips everything below. Both sizes must be above zero or createBitmap throws, so
        // the container has to be measured first.
        int adContainerHeight = adContainer2.getMeasuredHeight() / 3;
        // The previous blur bitmap is released before the new one is allocated.
        recycleBlurBitmap();
        Bitmap adContainerBitmap = Bitmap.createBitmap(adContainerWidth, adContainerHeight, Bitmap.Config.ARGB_8888);
        Canvas adContainerCanvas = new Canvas(adContainerBitmap);
        adContainer2.draw(adContainerCanvas);
        blurBitmap = BlurUtil.blur(getActivity(), adContainerBitmap, 20);
    }

    final void dismissProgressDialog() {
        // Posted to the fragment handler, so it can be called from threads other than the one
        // owning the dialog.
        getHandler().post(new Runnable() {

            @Override
            public void run() {

                progressDialogHelper.dismissDialog();
            }
        });

    }

    private void onBookDownloaded(Message msg) {
        if (msg.getData() != null) {
            // The temporary cloud download is finished before the path check, so it is closed even
            // when msg.obj carries no path.
            String alreBexPathTmp = msg.getData().getString("alreBexPathTmp");
            if (alreBexPathTmp != null) {
                Download download = DownloadManager.getInstance().getDownload(alreBexPathTmp);
                if (download != null) {
                    download.finish();
                }
            }
        }

        String bookPath = (String) msg.obj;
        if (StringUtil.isEmpty(bookPath)) return;

        refreshBookShelf();
        if (isFolderShowing()) {
            loadBooksInCategory(currentClass, true);
        }
        // 如果是正在下载中图书下载好了，则打开此图书
        boolean pathEquals = downloadingBook != null &&
                (TextUtils.equals(downloadingBook.filePath, bookPath) || bookPath.contains(String.valueOf(downloadingBook.bookId)));

        if (pathEquals) {
            if (mIsOnResume) {
                // The path is rewritten only when the finished book is the one being animated
                // open.
                if (downloadingBook == animItem) {
                    downloadingBook.filePath = bookPath;
                }
                openBookOrRepair(downloadingBook, null, OpenMode.NONE);
            }
            // The pending book is cleared even when the fragment is not resumed, so a download
            // that finishes in the background is never opened later.
            downloadingBook = null;
        }
    }

    private void closeFolderAfterDrag(ShelfItem fromItem, BookDragView dragView, boolean hasAddOverlay) {
        if (shelfFrame2 == null || shelfFrame2.getVisibility() != View.VISIBLE) {
            return;
        }

        onFolderClosing();

        // The background is hidden before the drag view is dropped, and then faded out over the
        // same duration as the bottom bar.
        bgView.setVisibility(View.INVISIBLE);
        dropDragView(fromItem, dragView);

        ShelfAnimator.alphaAnimate(bgView, 1.0f, 0.0f, animDuration2, Boolean.FALSE, null);

        // 底栏向下移出
        ShelfAnimator.translateAnimate(bottomBarLayout,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                animDuration2, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shelfFrame2.setVisibility(View.INVISIBLE);
                        // isScrolling stays true for the whole slide and is cleared only when it
                        // ends.
                        isScrolling = false;
                        restoreDragItem(fromItem);
                        refreshBookShelf();
                        // Posted so the bottom layout refresh runs after this animation callback
                        // has returned.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshBottomLayout();
                            }
                        });
                        if (hasAddOverlay) {
                            // The overlay frame is removed only when the drag added one, and only
                            // after the animation has ended.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    removeOverlayFrame();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isScrolling = true;
                        // The shelf manager is given the current mode as the closing animation
                        // starts.
                        ShelfManager.getInstance().setMode(shelfMode);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    }

    private void ensureAdProxy() {
        // The factory result is used when present; otherwise a plain AdProxy is made, so adProxy
        // is non-null after this call.
        if (adProxy == null && (adProxy = ProxyFactory.createProxy(AdProxy.class)) == null) {
            adProxy = new AdProxy();
        }
    }

    private View createFloatView(PendantInfo info) {
        OperateFloatView operateFloatView = new OperateFloatView(getActivity());
        // The id lets reportFloatExpose find this view again inside adContainer.
        operateFloatView.setId(R.id.id_operate_float);
        operateFloatView.setFloatInfo(info);
        operateFloatView.setOnFloatListener(new OperateFloatView.OnFloatListener() {
            @Override
            public void onFloatClick(OperateFloatView view, PendantInfo info) {
                // Duration challenge floats are reported to a separate window event instead of the
                // resource click events.
                if (!info.isDurationChallenge()) {
                    Map<String, String> map = new HashMap();
                    map.put("page_type", "float_window");
                    map.put("page_key", "BookShelf");

                    map.put("cli_res_type", "float_window");
                    map.put("cli_res_name", info.getResName());
                    map.put("cli_res_id", String.valueOf(info.getResId()));
                    map.put("block_type", "float_window");
                    map.put("block_name", info.getBlockName());
                    map.put("block_id", String.valueOf(info.getBlockId()));
                    BEvent.clickEvent(map, true, null);

                    SensorsTracker.trackFloatClick("书架浮层", String.valueOf(info.getResId()), String.valueOf(info.getBlockId()),"浮层");
                } else {
                    trackFloatWindowClick(info.getBlockName());
                }
                PluginRely.startActivityOrFragment(getActivity(), info.getUrl(), null);
            }

            @Override
            public void onFloatClose(OperateFloatView view, PendantInfo info) {
                adContainer.setVisibility(View.GONE);
                floatingShown = false;
                // Records today's close under the float's id along with hiding the container.
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", info.getId());
                if (!info.isDurationChallenge()) {
                    Map<String, String> map = new HashMap();
                    map.put("page_type", "float_window");
                    map.put("page_key", "BookShelf");

                    map.put("cli_res_type", "close");
                    map.put("cli_res_name", info.getResName());
                    map.put("cli_res_id", String.valueOf(info.getResId()));
                    map.put("block_type", "float_window");
                    map.put("block_name", info.getBlockName());
                    map.put("block_id", String.valueOf(info.getBlockId()));
                    BEvent.clickEvent(map, true, null);

                    SensorsTracker.trackFloatClick("书架浮层", String.valueOf(info.getResId()), String.valueOf(info.getBlockId()),"关闭");
                } else {
                    trackFloatWindowClick("关闭");
                }
            }
        });

        return operateFloatView;
    }

    private int getViewLeftOnShelf(View view) {
        // Shelf left plus view left plus cover padding, e.g. 16 + 200 + 8 = 224.
        return gridShelf.getLeft() + view.getLeft() + BookImageView.coverPaddingLeft;
    }

}
