package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callbacks.ShelfRefreshListener;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.popup.PopupManager;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.BookInfoDB;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.search.ShelfSearchIndex;
import com.torbedor.iReader.cartoon.CartoonCacheManager;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.ebk3.ChapterDownloader;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomConfirmView;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DialogButtonListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {

    private TextView cancelButton;
    EditShelfBottomLayout editBottomLayout;
    private ViewGridBookShelf gridShelf;
    private RelativeLayout headerLayout;
    private FrameLayout shelfContainer;
    private ShelfRefreshListener presenter;
    private ProgressDialogHelper progressDialogHelper;
    private EditText folderNameEdit;
    private LinearLayout searchLayout, bottomBarLayout;
    private IAdView adWallView, feedAd;
    private BookImageView animView;
    private SmartRefreshLayout refreshLayout;
    private ShelfTopSignBar topSignBar;
    private GuideHelper guideDialog;
    private View maskView;
    /**
     * One duration in milliseconds is shared by the top and bottom bar animations.
     */
    private long animDuration = 150L;
    private int topMargin;
    private int currentPage;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private AdProxy adProxy;
    private String lastTitle;


    interface ShelfCallback {
        void onDone();
        void onCancel();
    }

    private int getTopOffset() {
        int[] gridLocation = new int[2];
        gridShelf.getLocationInWindow(gridLocation);
        // This is the y of the first row's title area in window coordinates. For example, grid y
        // 200, top padding 10, titleHeight 40 and bottomPadding 12 give 262.
        return BookImageView.titleHeight + BookImageView.bottomPadding + gridShelf.getPaddingTop() + gridLocation[1];
    }

    private void animateEditBar(final ShelfCallback callback, final boolean isCloseToTheNet) {
        // This passes when the bar is on screen or merely marked visible. While dataChanged is
        // true the method returns without animating and without refreshing. A hidden bar refreshes
        // the shelf at once.
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (dataChanged) {
                return;
            }

            ShelfAnimator.translate(editBottomLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new FolderAnimationListener(this, isCloseToTheNet, callback));
        } else {
            refreshShelf();
        }
    }

    /**
     * The top bar runs first, then the bottom bar. Each call falls back to refreshShelf on its own
     * when its bar is not shown.
     */
    private void hideBottomBars(ShelfCallback callback, boolean bSaveScene) {
        animateTopEditBar(callback, bSaveScene);
        animateEditBar(callback, bSaveScene);
    }

    private void hideSearchBar() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            bottomBarLayout.setOnClickListener(null);
            folderNameEdit.removeTextChangedListener(searchWatcher);
            cancelButton.setVisibility(View.VISIBLE);
            // The layout becomes INVISIBLE before it shrinks horizontally over 200 ms. The
            // keyboard is hidden only after the animation ends, posted to the edit text's queue.
            searchLayout.setVisibility(View.INVISIBLE);
            ShelfAnimator.scale(searchLayout, 1f, 0, 1f, 1f, 200, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

    LinearLayout topEditBar;
    private void animateTopEditBar(final ShelfCallback callback, final boolean isCloseToTheNet) {
        if (topEditBar != null && (topEditBar.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (dataChanged) {
                return;
            }
            ShelfAnimator.translate(topEditBar, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, animDuration, new RemoveAnimationListener(this, isCloseToTheNet));
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
        } else {
            refreshShelf();
        }
    }

    boolean dataChanged = false;
    private boolean isSorting = false;
    ArrayList<MenuItem> menuItems = null;

    // 提示有未同步到书架的书籍
    private void showSyncDialog() {
        if (ShelfSyncManager.getInstance().getUnsyncedCount() > 0) {
            // At most one prompt at a time: nothing is shown while another bookshelf dialog is up.
            if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && activity instanceof ActivityBase) {
                BottomConfirmView confirmView = new BottomConfirmView(activity);
                confirmView.setContent(String.format(APP.getString(R.string.bkshelf_synchronization_tips),
                        ShelfSyncManager.getInstance().getUnsyncedCount()), "暂不操作", "加入书架");
                confirmView.setTitle("发现书籍未同步");
                // The Android constants -3, 80 and -1 mean translucent format, bottom gravity and
                // full window width.
                final ZYDialog dialog = ZYDialog.newDialog(activity).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(-3)
                        .setAnimationId(R.style.animation_default_dialog_buttom).setGravity(80).setTransparent(true)
                        .setDimAmount(0.45f).setWindowWidth(-1).create();
                confirmView.setListener(new DialogButtonListener() {
                    @Override
                    public void onClickClose(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeftBtn(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRightBtn(View view) {
                        // The dialog closes before the network check, so with no network the user
                        // sees only a toast, and the dismiss listener still runs.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (NetworkUtil.isNetworkUnavailable()) {
                            APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                            return;
                        }
                        ShelfSyncManager.getInstance().syncToShelf(true);
                    }
                });
                // Every way of closing (close, left, right, back) reaches this listener. It clears
                // the guide flag that is set once the dialog is shown.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        GlobalFieldRely.isShowShelfGuide = false;
                        ShelfSyncManager.getInstance().onPromptDismissed();
                    }
                });
                dialog.setContentView(confirmView);
                dialog.show();
                GlobalFieldRely.isShowShelfGuide = true;
            }
        }
    }

    private void removeMissingBooks() {
        try {
            Cursor cursor = new HiddenShelfQuery().queryHiddenBooks();
            // A null cursor skips the loop. Cartoon books, types 26 and 27, the "Net_Book_Path"
            // placeholder and paths still being downloaded are never removed, even when their file
            // is missing.
            while (cursor != null && cursor.moveToNext()) {
                int downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (!CartoonUtil.isCartoonBook(downTotalSize) && type != 26 && type != 27) {
                    String bookPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!FILE.isExist(bookPath) && !bookPath.equals("Net_Book_Path") && !DownloadManager.getInstance().isDownloading(bookPath) && !ChapterDownloader.getInstance().isDownloading(bookPath)) {
                        ShelfSearchIndex.getInstance().removeBook(bookPath);
                        String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                        int id = cursor.getInt(cursor.getColumnIndex("bookid"));
                        // The database row and the search index entry go first, then the book,
                        // cover and chapter-list files, then the chapter, cartoon and book-info
                        // caches keyed by the numeric book id.
                        DBAdapter.getInstance().deleteBook(bookPath);

                        FILE.delete(bookPath);
                        FILE.delete(coverPath);
                        FILE.delete(PATH.getChapListPathName_New(id));
                        FILE.clearChapCache(id);

                        CartoonCacheManager.getInstance().clearCache(String.valueOf(id));
                        BookInfoDB.getInstance().delete(String.valueOf(id));
                    }
                }
            }
            // The shelf returns to Normal mode only if the whole scan finishes. Any Throwable
            // stops the scan at that row and skips this reset.
            onShelfModeChanged(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showAddFolderDialog(Activity act) {
        FolderDialogHelper.showInputDialog(act, APP.getString(R.string.add_new_folder_name), addFolderListener);
    }

    private void showGuide() {
        if (shelfContainer == null) {
            return;
        }
        if (PopupManager.getInstance().isPopupShowing()) {
            return;
        }
        if (!GuideStateManager.shouldShow("guideNew2", 1001)) {
            return;
        }
        // The popup check runs again after the 800 ms delay, because a popup may have opened in
        // the meantime.
        shelfContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (guideDialog == null) {
                    guideDialog = new GuideHelper();
                }
                boolean show = !PopupManager.getInstance().isPopupShowing();
                if (show) {
                    int[] bp = getImageLocation(animView);
                    if (BookSHUtil.isTimeSort() && gridShelf != null && gridShelf.getChildCount() > 0) {
                        View childView = getFirstGridChild();
                        if (childView != null) {
                            bp[0] = getChildTop(childView);
                        }

                    }
                    // The vertical position is always replaced by getTopOffset(). Only the
                    // horizontal value depends on the sort mode.
                    bp[1] = getTopOffset();
                    guideDialog.show(getActivity(), animView, bp, "guideNew2");
                }
            }
        }, 800);
    }

    private void trackNewUserShelf() {
        // This fires once per install, and only for a user who is not logged in. The flag is
        // written after the event so that it is not sent again.
        if (!Account.getInstance().isLoginSuccess() && !SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) {
            BEvent.event("newuser_bkshelf");
            SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
        }
    }

    private void loadFloatAd() {
        // The float ad is created once per fragment. Later calls go through refreshFloatAd
        // instead.
        if (feedAd != null) {
            return;
        }
        // If ads are off for this slot or no view comes back, the tip layout is hidden and nothing
        // is shown.
        if (!AdUtil.isShowAd(adProxy, "BOOKSHELFFLOAT")) {
            hideTipLayout();
            return;
        }
        feedAd = adProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFFLOAT");
        if (feedAd == null) {
            hideTipLayout();
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("transact_command", "set_ad_key");
        extras.putString("param_ad_key", "book_shelf");
        // The ad key must be set before the view is shown.
        feedAd.transact(extras, null);

        showFloatingView((View) feedAd);
    }

    private void refreshFloatAd() {
        if (feedAd != null) {
            feedAd.loadAd();
        }
    }

    private void openSelectedFolder() {
        if (isFolderShown()) {
            ViewGridFolder folder = getCurrentFolder();
            if (folder != null) {
                BookImageView selectedFolder = gridShelf.findFolderView(folder.getFolderName());
                // The edit bar count comes from the selected folder's badge.
                if (selectedFolder != null) setEditBarVisibility(selectedFolder.badgeCount);
            }
        }
    }

    private void applySortMode(int mode) {
        // Re-entry guard: a call made while isSorting is true returns before the progress dialog
        // opens.
        if (isSorting) {
            return;
        }
        isSorting = true;
        progressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> param = new ArrayMap<>();
        // The menu index is not the stored sort mode. Index 1 stores 1, 2 stores 2, 3 stores 4 and
        // 4 stores 3, and each "tg" value sent with the event differs from both. Any other index
        // reloads nothing, but the dialog still shows and the event is still sent with no "tg".
        switch (mode) {
            case 1:
                param.put("tg", "2");
                reloadCursor(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                param.put("tg", "3");
                reloadCursor(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                param.put("tg", "4");
                reloadCursor(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                param.put("tg", "1");
                reloadCursor(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04",param);

    }

    private void updateHeaderMargin() {
        if (headerLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
            params.topMargin = topMargin;
            headerLayout.setLayoutParams(params);
        }
    }

    /**
     * The field and ShelfEditManager must be set together so that both hold the same mode.
     */
    private void setShelfMode(ShelfMode mode) {
        shelfMode = mode;
        ShelfEditManager.getInstance().setShelfMode(shelfMode);
    }

    // 书架广告浮层
    private void showFloatAd() {
        if (adWallView != null) {
            // The tracking call and the tip hide below run even when adWallView is null.
            if (((View) adWallView).getVisibility() != View.VISIBLE) {
                ((View) adWallView).setVisibility(View.VISIBLE);
            }
        }
        ThirdPartyTracker.trackItemClick("书架", "item", "浮层广告墙", "广告墙", "入口");
        hideTipLayout();
    }

    /**
     * 顶部福利tip
     */
    private void setupBenefitButton() {
        // With no network the tap only shows a toast and stays on this tab. A tracking error is
        // ignored so that the tab switch still happens.
        topSignBar.setListener(s -> {
            if (NetworkUtil.isNetworkUnavailable()) {
                APP.showToast(R.string.net_error_retry_tips);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("block", "Item");
                jsonObject.put("content", "福利页快捷按钮");
                jsonObject.put("position", "福利页快捷按钮");
                jsonObject.put("button", s);
                MineRely.sensorsTrack("click_Item", jsonObject);
            } catch (Exception e) {
            }
            switchMainTab();
        });
    }

    //删除空文件夹，书架刷新
    private void removeEmptyFolder(ShelfItem clickItem) {
        if (clickItem != null) {
            // Only the named folder is deleted, and only if it is empty. A null item does nothing,
            // not even a refresh.
            DBAdapter.getInstance().deleteFolderIfIsEmpty(clickItem.name);
            refreshShelf();
            final ViewTreeObserver observer = gridShelf.getViewTreeObserver();
            // The listener removes itself, so it runs once, on the first draw after refreshShelf.
            // It then lets the grid lay out again and asks the presenter for refresh type 2.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    gridShelf.skipLayout = false;
                    if (presenter != null) {
                        presenter.onRefresh(2);
                    }
                    return true;
                }
            });
        }
    }

    private void onSelectClick(BookImageView postLayout) {
        if (postLayout != null) {
            if (postLayout.editMode) {
                // In edit mode the tap selects every item in the folder. A null list counts as
                // zero items and selects nothing, but the click is still tracked.
                final CopyOnWriteArrayList<ShelfItem> items = BookshelfManager.getInstance().getFolderItems(postLayout.title);
                int count = items == null ? 0 : items.size();
                for (int i = 0; i < count; i++) {
                    final ShelfItem item = items.get(i);
                    if (item != null) {
                        ShelfEditManager.getInstance().select(item);
                    }
                }
                ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择文件夹");
            } else {
                // Outside edit mode only the first item of the view is selected, and tracking
                // happens only if that item exists.
                ShelfItem book = postLayout.getBookItem(0);
                if (book != null) {
                    ShelfEditManager.getInstance().select(book);
                    ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private void setRefreshEnabled(boolean value) {
        // A running refresh is finished before refresh is disabled so its indicator does not stay
        // on screen.
        if (!value && refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        refreshLayout.setEnableRefresh(value);
    }
}
