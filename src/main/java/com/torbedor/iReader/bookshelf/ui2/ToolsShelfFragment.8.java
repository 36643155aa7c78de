package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.book.BookToastFilter;
import com.vellelor.cata.zyts.callback.ShelfCallback;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfCacheManager;
import com.torbedor.iReader.bookshelf.search.BookSearchHelper;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfCallbackHolder;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderGridAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderPagerAdapter2;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.voice.media.TtsPlayer;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter> {
    /*****************var****************/
    private static final Object dialogTag = new Object();
    protected ZYDialog dialog = null;
    private long animDuration = 250;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfItem currentItem = null;
    private ShelfCacheManager cacheManager;
    private boolean refreshPending = false;
    private ProgressDialogHelper progressDialog;
    /*****************view****************/
    private FrameLayout rootFrame;
    private ViewGridBookShelf gridShelf;
    private FolderViewPager folderPager;
    private BookShelfFrameLayout folderFrame;
    private SmartRefreshLayout refreshLayout;
    LinearLayout bottomBarContainer;
    EditShelfBottomLayout editBottomLayout;


    FolderPagerAdapter2 folderPagerAdapter;
    private String currentFolderId;
    private ShelfItem activeBook;
    private ShelfHelper shelfHelper;



    private void selectAllInFolder() {
        if (isShelfBusy()) {
            return;
        }
        FolderGridAdapter adapter = getFolderAdapter();
        CopyOnWriteArrayList<ShelfItem> items = BookshelfManager.getInstance().getFolderBooks(currentFolderId);
        ArrayMap<String, String> args = new ArrayMap<>();
        // Each call toggles: if every item is already selected, all are cleared. tg is "1" when
        // selecting all and "2" when clearing.
        if (!adapter.isAllSelected()) { // 全选
            args.put("tg", "1"); // 事件标志
            int size = 0;
            if (items != null) {
                size = items.size();
                for (int i = 0; i < items.size(); i++) {
                    ShelfItem item = items.get(i);
                    if (item != null) {
                        selectItem(item);
                    }
                }
            }
            BookImageView imageView = gridShelf.getShelfView(currentFolderId);
            if (imageView != null) {
                // The badge shows the folder's list size, including any null entries skipped
                // above.
                imageView.setBadgeCount(size);
                imageView.invalidate();
                updateEditHint(imageView.cellTag);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setAllSelected(true);
            }
            SensorsTracker.trackItemClickDefault("bookshelf_click", "书架", "文件夹内全选");
        } else { // 取消全选
            args.put("tg", "2"); // 事件标志
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    ShelfItem item = items.get(i);
                    if (item != null) {
                        unselectItem(item);
                    }
                }
            }
            BookImageView imageView = gridShelf.getShelfView(currentFolderId);
            if (imageView != null) {
                imageView.setBadgeCount(0);
                imageView.invalidate();
                updateEditHint(imageView.cellTag);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setAllSelected(false);
            }
            SensorsTracker.trackItemClickDefault("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", args);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 刷新数据
    private void refreshAfterRemove(ShelfCallback callback) {
        hideMenuFrame(true, callback);
        dismissDragView(null, null);
        loadBooks();
        // Once the shelf is empty there is nothing left to edit, so the edit bar is hidden.
        if (BookshelfManager.getInstance().getShelfSize() == 0) {
            hideEditBar(null, false);
        }
    }

    private void showDeleteConfirm(final String bookId, String hitMsg, final int onlineId) {
        String s;
        if (onlineId > 0) {
            s = APP.getString(R.string.dialog_bookshelf_del_redownload);
        } else {
            s = APP.getString(R.string.btn_ok);
        }

        ShelfCallbackHolder.showConfirm(getActivity(),
                APP.getString(R.string.clear_book_byBookshelf),
                APP.getString(R.string.clear_other_book),
                APP.getString(R.string.btn_cancel),
                s,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object data) {
                        // Type 1, or a missing payload, closes the dialog with no action. Only
                        // type 11 counts as confirm, and the payload is read as the "remove all"
                        // flag.
                        if (type == 1 || data == null) return;
                        boolean isBtnOk = type == 11;
                        boolean isRemoveAll = (boolean) data;
                        if (isBtnOk) {
                            // The online detail page is opened before any deletion, so it is shown
                            // whether one book or all selected books are removed.
                            if (onlineId > 0) {
                                DynPluginLauncher
                                        .openUrl(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + onlineId, null);
                            }

                            if (isRemoveAll) {
                                deleteCurrentBooks();
                            } else {
                                // The folder is read while the book row still exists. After
                                // deleteBook the lookup has nothing to return, and an emptied
                                // folder would be left behind.
                                String folderId = DBAdapter.getInstance().queryBookListClassById(bookId);
                                DBAdapter.getInstance().deleteBook(bookId);
                                BookSearchHelper.getInstance().removeBookById(bookId);
                                if (!TextUtils.isEmpty(folderId)) {
                                    DBAdapter.getInstance().deleteFolderIfIsEmpty(folderId);
                                }
                                // Leaving edit mode after a single delete also refreshes the
                                // shelf.
                                enterShelfMode(ShelfMode.Normal, null, null);
                            }

                        }
                    }
                });
    }

    private void enterEditMode(BookImageView imageView) {
        // Edit mode can only be entered from Normal when a pressed view exists. From drag mode it
        // simply drops back to Edit_Normal.
        if (shelfMode == ShelfMode.Normal) {
            if (imageView == null) {
                return;
            }
            setShelfMode(ShelfMode.Edit_Normal);
            // The pressed book is acted on only when no opened-book view had to be closed first.
            if (!closeOpenBookViewCheck()) {
                handleItemClick(imageView);
            }
            setupShelf();
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        // Every path through here makes the grid and the visible folder page draggable.
        gridShelf.setEditable(true);
        if (folderPager != null && folderPager.getVisibility() == View.VISIBLE) {
            if (folderPager.findViewById(folderPager.getCurrentItem()) != null) {
                ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).setDragMode(true);
            }
        }
    }

    /**
     * click pos : 0=shelf,1=folder
     */
    private void onItemClick3(int pos, BookImageView shelfImageView) {
        if (com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().getMode() != ShelfMode.Edit_Normal) {
            return;
        }
        ShelfItem item = shelfImageView.getItemAt(0);
        if (item == null) return;
        int type = item.bookType;
        // Items with bookType 13 or 30 take no action in edit mode.
        if (type == 13 || type == 30) {
            return;
        }
        boolean isFolder = shelfImageView.isFolder;
        if (isFolder) {
            if (Util.inQuickClick()) {
                return;
            }
            openFolder(shelfImageView);
            SensorsTracker.trackItemClickDefault("bookshelf_click", "书架", "选择文件夹");
        } else {
            if (isFolder) {
                selectAllInFolder();
            } else {
                BookImageView.ImageStatus imageStatus = shelfImageView.getImageStatus();
                if (imageStatus == BookImageView.ImageStatus.Selected) {
                    ArrayMap<String, String> args = new ArrayMap<>();
                    // Cloud items (shelfType 1) are reported by cloudId, local ones by bookId. tg
                    // is 0 on deselect and 1 on select.
                    if (item.shelfType == 1) {
                        args.put("bid", String.valueOf(item.cloudId));
                    } else {
                        args.put("bid", String.valueOf(item.bookId));
                    }
                    args.put("tg", String.valueOf(0));
                    BEvent.event("mu020101", args);
                    shelfImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                    shelfImageView.startAnimation(0, 1, 0, 1, 255, 255, null);
                    unselectItem(shelfImageView.getItemAt(0));
                } else if (imageStatus == BookImageView.ImageStatus.Edit) {
                    ArrayMap<String, String> args = new ArrayMap<>();
                    if (item.shelfType == 1) {
                        args.put("bid", String.valueOf(item.cloudId));
                    } else {
                        args.put("bid", String.valueOf(item.bookId));
                    }
                    args.put("tg", String.valueOf(1));
                    BEvent.event("mu020101", args);
                    shelfImageView.setImageStatus(BookImageView.ImageStatus.Selected);
                    shelfImageView.startAnimation(0, 1, 0, 1, 255, 255, null);
                    selectItem(shelfImageView.getItemAt(0));
                    SensorsTracker.trackItemClickDefault("bookshelf_click", "书架", "选择书籍");
                }
            }
            refreshSelectionView();
            // A click inside a folder (pos 1) also updates the matching cell on the main grid so
            // both views agree.
            if (pos == 1) {
                BookImageView imageView = gridShelf.getShelfView(shelfImageView.getBookKey());
                if (imageView != null) {
                    if (shelfImageView.getImageStatus() == BookImageView.ImageStatus.Edit) {
                        imageView.markSelected();
                    } else {
                        imageView.markNormal();
                    }
                    imageView.invalidate();
                    updateEditHint(imageView.cellTag);
                }
                refreshShelfView();
            }
            if (pos == 0) {
                resetHead();
            }
        }
    }

    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void startDrag(BookImageView downView) {
        if (downView == null) {
            return;
        }
        setShelfMode(ShelfMode.Eidt_Drag);
        handleItemClick(downView);
        setupShelf();
    }

    private void startShelfTask(boolean isAuto) {
        // A missing SD card aborts only automatic runs. Manual runs go ahead.
        if (!StorageUtil.isSdcardReady() && isAuto) {
            showOkDialog(APP.getString(R.string.no_sdcard),
                    APP.getString(R.string.tip_sdcard_file_not_can), null);
            return;
        }
        // TTS playback is stopped while a cloud operation is pending or syncing, and resumed after
        // the task starts.
        if (com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().isCloudPending() || com.torbedor.iReader.bookshelf.ui.ShelfManager.getInstance().isSyncing()) {
            TtsPlayer.getInstance().stop();
        }

        // The cancel listener is registered before the manager starts, so a cancel during the run
        // reaches it. The manager is cancelled only for this fragment's tag, but the reference is
        // dropped for any cancel.
        progressDialog.setDialogListener(new APP.OnDialogCancelListener() {
            @Override
            public void onCancel(Object o) {
                if (o.equals(dialogTag)) {
                    if (cacheManager != null) {
                        cacheManager.cancel();
                    }
                }
                cacheManager = null;
            }
        }, dialogTag);
        // Each call creates a new manager and replaces the reference to any earlier one.
        cacheManager = new ShelfCacheManager(getHandler(), isAuto);
        cacheManager.start();
        resumeTtsPlayback(isAuto);
    }

    private void dismissDialogThen(Runnable runnable) {
        if (dialog != null) dialog.dismiss();
        // The runnable runs even when no dialog exists.
        if(runnable != null) runnable.run();
    }


    // 文件夹内显示item
    private void openFolder(BookImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The first open builds the grid and folder frame. Later opens only refresh the existing
        // frame.
        if (folderFrame == null) {
            initGridShelf();
            initFolderFrame();
        } else {
            refreshFrameLayout();
        }
        showBookInFolder(imageView.getBookKey());
        showFolderView();
    }

    public void loadBooks() {
        reloadBookshelf(false);
    }

    public void reloadBookshelf(boolean isForce) {
        // Load failures are logged and swallowed so the shelf stays usable.
        try {
            resetHead();
            loadBooksAsync(isForce);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    public void dismissDragView(ShelfItem item, BookDragView dragView) {
        dismissDragViewWithFlag(item, dragView, true);
    }




    @Override
    public boolean enableScrollRight() {
        // Swiping right is allowed only in Normal mode with no opened book showing.
        if (isOpenBookVisible()) {
            return false;
        }
        return shelfMode == ShelfMode.Normal;
    }


    @Override
    public View findViewById(int id) {
        // View lookups are limited to rootFrame, which must already be inflated.
        return rootFrame.findViewById(id);
    }


    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tools_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tools_bookshelf);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast",
                "com.torbedor.iReader.dj.unlockprivilegeBroadCast");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Both privilege broadcasts trigger the same gift unlock attempt.
        if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            TtsGiftManager.getInstance().tryUnlockGift();
        } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            TtsGiftManager.getInstance().tryUnlockGift();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 25:
                refreshHeadCache();
                result = true;
                break;
            case 116: {
                refreshPending = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                Object count = msg.obj;
                // A missing or non-Integer payload is treated as a count of 0.
                reloadShelfCount(count instanceof Integer ? ((Integer) count).intValue() : 0);
                result = true;
                break;
            }
            // The active book is cleared only when its file path contains the name, without
            // extension, of the String in msg.obj. The message is still not marked handled, so the
            // parent handler also sees it.
            case 120: {
                if (activeBook != null && activeBook.filePath.contains(FILE.getNameNoPostfix((String) msg.obj))) {
                    activeBook = null;
                }
            }
            // not consumed here: left to the parent handler
            default:
                break;
            case 121:
            case 920021: {
                Bundle bundle = msg.getData();
                // The bundle must carry a DOWNLOAD_INFO under "downloadInfo". The cast and the
                // field access assume it is present.
                DOWNLOAD_INFO download = (DOWNLOAD_INFO) bundle
                        .getSerializable("downloadInfo");
                showDownloadPrompt(download.filePathName, false);
                result = true;
                break;
            }
            case 122:
            case 920022: {
                handleDownloadState(msg);
                result = true;
                break;
            }
            case 123:
            case 920026: {
                // No "download complete" toast is shown for the item currently in use or for books
                // that BookToastFilter skips. The message is consumed either way.
                if ((currentItem == null || currentItem.bookId != msg.arg1)
                        && !BookToastFilter.shouldSkipToast(msg.arg1)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String bookName = bundle.getString("book_file_name");
                        // Without a display name, the toast falls back to the file path with its
                        // extension removed.
                        if (TextUtils.isEmpty(bookName)) {
                            APP.showToast(FILE.getNameNoPostfix(bundle.getString("book_file_path")) + getResources().getString(R.string.download_complete));
                        } else {
                            APP.showToast(bookName + getResources().getString(R.string.download_complete));
                        }
                    }
                }
                result = true;
                break;
            }
            case 124:
            case 920024: {
                BookshelfManager.getInstance().markDirty();
                rebuildShelfView();
                result = true;
                break;
            }
            case 201: {
                showRemoveAllPrompt(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                result = true;
                break;
            }
            case 202: {
                enterShelfMode(ShelfMode.Normal, null, null);
                progressDialog.dismissDialog();
                result = true;
                break;
            }
            case 203: {
                openCurrentFileItem();
                result = true;
                break;
            }
            case 204: {
                result = true;
                break;
            }
            case 207: {
                loadBooks();
                progressDialog.dismissDialog();
                result = true;
                break;
            }
            case 208: {
                showRemoveAllPrompt((String) msg.obj, null);
                result = true;
                break;
            }
            case 3002:
            case 3004:
                loadBooks();
                result = true;
                break;
            case 8005:
            case 10010: {
                // The open folder is refreshed before the shelf reload, and only while the folder
                // frame is on screen.
                if (folderFrame != null && folderFrame.isShown()) {
                    refreshFolder(currentFolderId, true);
                }
                loadBooks();
                result = true;
                break;
            }
            // A message for the item currently in use is consumed here with no toast and no
            // reload. Any other book gets the toast (unless filtered) and then falls through to
            // the reload below.
            case 920006: {
                if (currentItem != null && currentItem.bookId == msg.arg1) {
                    result = true;
                    break;
                }
                if (!BookToastFilter.shouldSkipToast(msg.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }
            }
            // after the toast the shelf is reloaded as well
            case 10110:
            case 10111:
            case 10112:
                loadBooks();
                result = true;
                break;
            case 70100:
                scrollHeadBack();
                result = true;
                break;
            case 920043: {
                // The panel is shown only while the presenter still has a view. The message is
                // consumed even when nothing is shown.
                if (mPresenter.isViewAttached()) {
                    showTempGiftPanel();
                }
                result = true;
                break;
            }
            case 920044: {
                if (mPresenter.isViewAttached()) {
                    showSyncPrompt();
                }
                result = true;
                break;
            }
            case 920045: {
                updateEditHintState(true, false);
                result = true;
                break;
            }
            case 1111113: {
                SoftUpdateManager.checkUpdate(this);
                result = true;
                break;
            }
            case 1111115: {
                handleSyncMessage(msg);
                result = true;
                break;
            }
        }
        // Only messages that no case above consumed reach the parent handler, so a case that sets
        // result to true hides the message from it.
        if (!result) {
            result = super.handleMessage(msg);
        }
        return result;
    }


}
