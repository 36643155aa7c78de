package com.torbedor.iReader.bookshelf.ui2;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.anim.ShelfAnimator;
import com.vellelor.cata.zyts.callback.ShelfCallback;
import com.vellelor.cata.zyts.popup.ShelfPopupState;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.search.SearchIndex;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.FolderDialogs;
import com.torbedor.iReader.bookshelf.ui.HiddenShelfQuery;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfModeManager;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfAdapter;
import com.torbedor.iReader.cartoon.CartoonCacheManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.ebk3.NetBookManager;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BookAddDialog;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.ButtonClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架fragment
 */
public class ToolsShelfFragment extends BaseShelfFragment<ShelfPresenter>
{
    private GuideHelper       shelfHelper;                                // 引导条
    private BookShelfFrameLayout folderFrame, panelFrame;
    private RelativeLayout    folderContainer;

    EditShelfBottomLayout     editBottomLayout;
    LinearLayout              bottomBarContainer;

    private FrameLayout       rootFrame;                                      // 文件夹父容器，面板父容器
    private ViewGridBookShelf gridShelf;                                    // 书架
    private EditText          folderNameEdit;                               // 输文件夹名称的EditText

    private TextView          folderNameText;
    private TextView          editHintView;                                // 选中书籍提示


    boolean                   guideShown = false;

    private BookImageView     coverImage;
    private ShelfItem         currentItem = null, activeBook;

    private View              shelfShadeView, folderShadeView, bottomShadeView;           // 遮罩

    private boolean           folderTransitioning; // 判断UI是否在动画中
    private boolean           actionPending;       // 面板是否在动画中
    private String            currentFolderId;  // 当前打开的文件夹id
    private LinearLayout      bottomPanel, bottomLayout;

    private long              animDuration = 250;
    private long              shortAnimDuration = 150;

    public ShelfMode          shelfMode    = ShelfMode.Normal;


    private void showGuide()
    {
        if (rootFrame == null) {
            return;
        }
        if (ShelfPopupState.getInstance().isPopupShowing()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_guide", "尝试显示文件夹引导：有弹窗正在展示 return");
            }
            return;
        }
        boolean shouldShowGuide = GuideStateManager.shouldShowGuideForCode("guideNew2", 1001);
        if (!shouldShowGuide) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_guide", "needShowGuide：false return");
            }
            return;
        }
        // The popup state is checked again inside the delayed task because a popup can open during
        // the 800 ms wait. The guide is then skipped without being retried.
        rootFrame.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (shelfHelper == null) {
                    shelfHelper = new GuideHelper();
                }
                if (ShelfPopupState.getInstance().isPopupShowing()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_guide", "尝试显示文件夹引导：run 有弹窗正在展示 return");
                    }
                    return;
                }
                // The x coordinate starts from the cover view. With time sort and at least one
                // child on the shelf, it is replaced by the first child's left edge. The y
                // coordinate always comes from the shelf top.
                int[] iCoverPoint = getCoverLocation(coverImage);
                if (BookSHUtil.isTimeSort() && gridShelf != null && gridShelf.getChildCount() > 0) {
                    View firstChild = getFirstShelfChildView();
                    if (firstChild != null) {
                        iCoverPoint[0] = getViewLeftOnScreen(firstChild);
                    }
                }
                iCoverPoint[1] = getShelfTopOnScreen();
                shelfHelper.show(getActivity(), coverImage, iCoverPoint, "guideNew2");
            }
        }, 800L);
    }

    /**
     * 移除不在的书籍，key:path
     */
    private void removeMissingBooks()
    {
        // Any throw stops the scan of the remaining rows and also skips the shelf refresh at the
        // end, because both sit inside this one catch.
        try {
            Cursor cursor = new HiddenShelfQuery().queryHiddenBooks();
            while (cursor != null && cursor.moveToNext()) {
                int groupId = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int style = cursor.getInt(cursor.getColumnIndex("type"));
                // Cartoon rows and rows of type 26 or 27 are never removed here, whether or not
                // their file exists.
                if (CartoonHelper.isCartoonByTotalSize(groupId) || style == 26 || style == 27) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (FILE.isExist(path)) {
                    continue;
                }
                // A row whose path is this fixed marker is kept even though no file exists at it.
                if (path.equals("Net_Book_Path")) {
                    continue;
                }
                // Books still downloading have no complete file yet, so both download managers are
                // asked before anything is deleted.
                if (DownloadManager.getInstance().isDownloading(path)) {
                    continue;
                }
                if (NetBookManager.getInstance().isDownloading(path)) {
                    continue;
                }
                // The cover path and book id are read from the row before the database entry is
                // deleted. Removal then covers the index, the row, the book file, the cover, the
                // chapter list, the chapter cache, the cartoon cache and the temp preferences.
                SearchIndex.getInstance().removeFromIndex(path);
                String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                DBAdapter.getInstance().deleteBook(path);
                FILE.delete(path);
                FILE.delete(coverPath);
                FILE.delete(PATH.getChapListPathName_New(bookId));
                FILE.clearChapCache(bookId);
                CartoonCacheManager.getInstance().clearCache(String.valueOf(bookId));
                TmpBookPreferences.getInstance().remove(String.valueOf(bookId));
            }

            // 刷新书架
            enterShelfMode(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showCreateFolderDialog(Activity act)
    {
        FolderDialogs.showInputDialog(act, APP.getString(R.string.add_new_folder_name), folderNameListener);
    }

    private void resetTitleState()
    {
        // The sync prompt appears only when the pending count is above 0, no other bookshelf
        // dialog is showing, and the host is a live ActivityBase.
        if (ShelfSyncManager.getInstance().getPendingCount() > 0) {
            if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
                return;
            }
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
                return;
            }
            final BookAddDialog tipView = new BookAddDialog(activity);
            tipView.setButtonTexts(String.format(APP.getString(R.string.bkshelf_synchronization_tips),
                    ShelfSyncManager.getInstance().getPendingCount()), "暂不操作", "加入书架");
            tipView.setMessage("发现书籍未同步");
            ZYDialog dialog;
            dialog = ZYDialog.newDialog(activity).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.animation_default_dialog_buttom).setGravity(Gravity.BOTTOM).setTransparent(true)
                    .setDimAmount(0.45f).setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT).create();
            // This final copy lets the anonymous button callbacks dismiss the dialog.
            final Dialog shownDialog = dialog;
            tipView.setCallback(new ButtonClickListener()
            {
                @Override
                public void onClickClose(View v)
                {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                }

                @Override
                public void onClickLeftBtn(View v)
                {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                }

                @Override
                public void onClickRightBtn(View v)
                {
                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.dismiss();
                    }
                    if (NetworkUtil.isNetworkConnected()) {
                        APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                    }
                    else {
                        ShelfSyncManager.getInstance().setSyncEnabled(true);
                    }
                }
            });

            // Every way of closing the dialog runs this listener: the close button, either side
            // button, or back. So the guide flag and the sync manager are always reset here rather
            // than in each button.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    GlobalFieldRely.isShowShelfGuide = false;
                    ShelfSyncManager.getInstance().onDialogDismissed();
                }
            });
            dialog.setContentView(tipView);
            dialog.show();
            // The flag is set after show() and cleared only by the dismiss listener above.
            GlobalFieldRely.isShowShelfGuide = true;
        }
    }

    /**
     * 获取书籍在当前书架上的x坐标
     * 
     * @param view 书架上的书籍
     * @return x坐标
     */
    private int getViewLeftOnScreen(View view)
    {
        // This adds positions relative to each view's parent, not screen positions. For example, a
        // shelf left of 20 plus a child left of 100 gives 120 plus COVER_LEFT_OFFSET.
        int pad = BookImageView.COVER_LEFT_OFFSET;
        return gridShelf.getLeft() + view.getLeft() + pad;
    }

    /**
     * 获取书架在窗口中的Y坐标
     * 
     * @return 在窗口中的Y坐标
     */
    private int getShelfTopOnScreen()
    {
        int[] res = new int[2];
        // getLocationInWindow gives window coordinates. For example, a shelf at window y 300 with
        // top padding 12 returns 312 plus the two cover constants.
        gridShelf.getLocationInWindow(res);
        int pad = BookImageView.COVER_TOP_MARGIN + BookImageView.COVER_TOP_OFFSET;
        return pad + gridShelf.getPaddingTop() + res[1];
    }


    private void hideBottomPanel()
    {
        hideSearchBar();
        renameFolder();

        if (shelfMode != ShelfMode.Edit_Normal) {
            ShelfMode mode = ShelfMode.Eidt_Drag;
        }

        loadBooks();
    }

    /**
     * 重新读取文件夹和书籍
     * 
     * @param sort
     */
    private void reloadCursor(final int sort)
    {
        // The selection is cleared before the items are reloaded. On an exception the error is
        // only logged and the adapter keeps whatever it held.
        try {
            clearSelectedItems();
            reloadShelfItems(sort);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void updateCurrentBook(final String fileName, boolean isEdit)
    {
        ShelfAdapter shelfAdapter = getShelfAdapter();
        if (shelfAdapter != null) {
            CopyOnWriteArrayList<ShelfItem> newBooks = BookshelfManager.getInstance().loadFolderBooks(fileName);
            // In edit mode an empty or null folder list closes the folder view instead. Outside
            // edit mode the list is handed to the adapter even when empty or null.
            if (isEdit && (newBooks == null || newBooks.size() == 0)) {
                dismissDragView(null, null);
                return;
            }
            shelfAdapter.setItems(newBooks);
        }
    }

    private void hideMenuFrame(boolean isDelete, final ShelfCallback callback)
    {
        // This does nothing unless the panel is on screen, and in that case the callback never
        // runs. actionPending is true from animation start until it ends.
        if (panelFrame != null && panelFrame.isShown()) {
            shelfShadeView.setVisibility(View.INVISIBLE);
            ShelfAnimator.animateAlpha(shelfShadeView, 1, 0, animDuration, false, null);
            ShelfAnimator.animateScale(folderContainer, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, animDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            actionPending = false;
                            // Hiding and detaching panelFrame are posted to the handler rather
                            // than done inside onAnimationEnd. The callback runs only after
                            // panelFrame has been removed from its parent.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    panelFrame.setVisibility(View.INVISIBLE);
                                    BookSHUtil.removeFromParent(panelFrame);
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            actionPending = true;
                        }
                    });
        }
    }

    private void onDownloadMessage(Message msg)
    {
        // The temporary cloud download is finished first. This happens even when msg.obj later
        // turns out to be empty.
        if (msg.getData() != null) {
            String alreBexPathTmp = msg.getData().getString("alreBexPathTmp");
            if (alreBexPathTmp != null) {
                Download download = DownloadManager.getInstance().getDownload(alreBexPathTmp);
                if (download != null) {
                    download.finish();
                }
            }
        }

        // msg.obj must be a String or null; any other type throws ClassCastException here.
        String fileNamePath = (String)msg.obj;
        if (StringUtil.isEmpty(fileNamePath)) {
            return;
        }

        resetHead();
        if (isFolderOpened()) {
            updateCurrentBook(currentFolderId, true);
        }

        // A pending open matches on the exact path or on the path containing the book id as text.
        // For example, book id 123 matches any path containing "123".
        if (activeBook != null && (TextUtils.equals(activeBook.filePath, fileNamePath) || fileNamePath.contains(String.valueOf(activeBook.bookId)))) {
            // The book is opened only while resumed. activeBook is cleared in both cases, so a
            // pending open fires at most once.
            if (mIsOnResume) {
                // The new path is written back only when activeBook is the same object as
                // currentItem.
                if (activeBook == currentItem) {
                    activeBook.filePath = fileNamePath;
                }
                openBookItem(activeBook, null, OpenMode.NONE);
            }
            activeBook = null;
        }
    }

    /**
     * 动画处理关闭文件夹面板
     * 
     * @param item 要拖回到书架的书籍
     * @param dragView 拖动的书籍视图
     * @param needReloadBooks 是否需要重新加载书籍
     */
    private void dismissDragViewAnimated(final ShelfItem item, BookDragView dragView, final boolean needReloadBooks)
    {
        // This does nothing unless the folder frame is visible. folderTransitioning is true for
        // the length of the scale animation.
        if (folderFrame != null && folderFrame.getVisibility() == View.VISIBLE) {
            hideSearchBar();

            folderShadeView.setVisibility(View.INVISIBLE);
            startDragBook(item, dragView);

            ShelfAnimator.animateAlpha(folderShadeView, 1, 0, animDuration, false, null);
            ShelfAnimator.animateScale(bottomLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, animDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            folderFrame.setVisibility(View.INVISIBLE);
                            folderTransitioning = false;
                            removeEmptyFolder(item);
                            resetHead();
                            // Both tasks go to the same handler, so the layout refresh always runs
                            // before the book reload.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    refreshShelfLayout();
                                }
                            });
                            if (needReloadBooks) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        reloadShelfBooks();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            folderTransitioning = true;
                            // The current shelf mode is pushed to the manager at animation start,
                            // before the folder is gone.
                            ShelfModeManager.getInstance().setShelfMode(shelfMode);
                        }
                    });
        }
    }

    /**
     * 添加文件夹层
     */
    @SuppressLint("InflateParams")
    private void inflateFolderLayout()
    {
        if (getActivity() == null) {
            return;
        }
        ViewGroup contentView = rootFrame;
        // The layout is inflated without a parent and attached to rootFrame below. Layout params
        // from the root element of the XML are therefore not applied.
        folderFrame = (BookShelfFrameLayout)LayoutInflater.from(APP.getAppContext()).inflate(R.layout.bookshelf_folder_layout_new, null);
        folderFrame.setClipToPadding(false);
        // 关闭文件夹
        folderFrame.findViewById(R.id.Id_close_folder).setOnClickListener(closeFolderListener);
        // 文件夹名字
        folderNameText = (TextView)folderFrame.findViewById(R.id.tv_folder_name);
        folderNameText.setOnClickListener(folderNameClickListener);
        folderNameEdit = (EditText)folderFrame.findViewById(R.id.etv_folder_name);
        folderNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bottomPanel = (LinearLayout)folderFrame.findViewById(R.id.ll_folder_name);
        bottomShadeView = folderFrame.findViewById(R.id.iv_folder_name);
        folderFrame.setOutsideTouchListener(outsideTouchCallback);
        editHintView = (TextView)folderFrame.findViewById(R.id.title_selected_books);
        bottomLayout = (LinearLayout)folderFrame.findViewById(R.id.bookshelf_folder_ll);
        // 拦截点击，不传给下层
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });
        refreshFrameLayout();

        for (int i = 0; i < contentView.getChildCount(); i++) {
            contentView.getChildAt(i).findViewById(R.id.id_shelf_root_view);
        }

        // Both branches append folderFrame as the last, topmost child of rootFrame.
        if (shelfMode != ShelfMode.Normal) {
            contentView.addView(folderFrame, contentView.getChildCount());
        }
        else {
            contentView.addView(folderFrame);
        }

        refreshShelfView();
    }

    /**
     * 关闭文件夹
     */
    private void handleBackInFolder()
    {
        // bottomPanel is assigned only in inflateFolderLayout, so that method must have run before
        // this one.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        }
        else if (folderFrame != null && folderFrame.isShown()) {
            dismissDragView(null, null);
        }
    }

    private void hideFolderPanel()
    {
        if (panelFrame != null && panelFrame.isShown()) {
            hideMenuFrame(false, null);
        }
    }

    private void finishEdit()
    {
        // This has no effect outside the two edit modes, or while a dialog is pending. The
        // tracking events are sent before the bar starts hiding.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (hasPendingDialog()) {
                return;
            }

            SensorsTracker.trackEvent("bookshelf_click", "书架", "完成");

            BEvent.event("edit_finish");
            hideEditBar(null, false);
            return;
        }
    }

    private void hideBottomBarAnimated(final ShelfCallback callback, final boolean isDelete)
    {
        // When bottomBarContainer is not shown, editBottomLayout is dereferenced and must not be
        // null. While the guide is shown, nothing is hidden and nothing is reloaded.
        if (bottomBarContainer != null && (bottomBarContainer.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (guideShown) {
                return;
            }
            ShelfAnimator.animateScale(bottomBarContainer, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, shortAnimDuration, new HideShelfAnimListener(this, isDelete));
        }
        else {
            // With no bar on screen there is nothing to animate, so the books are reloaded
            // directly.
            loadBooks();
        }
    }

    private void hideEditBar(final ShelfCallback callback, final boolean isDelete)
    {
        // The bottom bar starts hiding before the bottom menu, and both receive the same callback
        // and delete flag.
        hideBottomBarAnimated(callback, isDelete);
        hideBottomMenu(callback, isDelete);
    }
}
