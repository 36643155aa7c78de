package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.open.OpenBookInterceptor;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.view.BookShelfView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.OpeningBookGuard;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.ebk3.BookDownloadManager;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityDialog;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.TipViewManager;

import java.io.File;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements BookShelfView, ShowCheck {
    private ShelfItem downloadingBook;
    private TipViewManager bottomBar;
    private View clearSearchButton;
    private View moveToFolderBackground;
    private OpenBookView openBookView;
    private EditText folderNameEdit;
    private BookCityDialog bookCityWindow;
    private BookShelfFrameLayout folderOnlyLayout;
    private TextView selectedBooksTitle;
    private BookExtra bookExtra;
    private RelativeLayout folderOnlyContent;
    private TextView createFolderText;
    private LinearLayout searchLayout;
    private FrameLayout tipContainer;
    private BookShelfFrameLayout shelfFrameLayout;
    private ShelfItem animItem = null;

    private void initBottomBar() {
        bottomBar = new TipViewManager(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(12);
        lp.rightMargin = Util.dipToPixel2(12);
        lp.bottomMargin = Util.dipToPixel2(4);
        lp.gravity = Gravity.BOTTOM;
        // tipContainer must already be set, because the bar attaches to it 12dp from each side and
        // 4dp above the bottom.
        bottomBar.setTimeout(-1L);
        bottomBar.setContainer(tipContainer, lp);
        bottomBar.setLoginClickListener(loginClickListener);
    }

    @SuppressLint("InflateParams")
    private void initFolderOnlyView() {
        // The folder view is built once and reused afterwards.
        if (folderOnlyLayout != null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService("layout_inflater");
        // It is inflated without a parent, so the root's layout attributes apply only once a
        // container adds it.
        folderOnlyLayout = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        folderOnlyContent = (RelativeLayout) folderOnlyLayout.findViewById(R.id.bookshelf_folder_only_ll);
        // Consumes clicks so they do not fall through to the shelf below
        folderOnlyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        moveToFolderBackground = folderOnlyLayout.findViewById(R.id.move_to_folder_view_bg);
        selectedBooksTitle = (TextView) folderOnlyLayout.findViewById(R.id.title_selected_books);
        folderOnlyLayout.findViewById(R.id.Id_close_folder_only).setOnClickListener(closeFolderClickListener);
        folderOnlyLayout.setOutsideTouchCallback(outsideTouchCallback);
        createFolderText = (TextView) folderOnlyContent.findViewById(R.id.tv_folder_create);
        createFolderText.setOnClickListener(clickListener);
    }

    private void initSearchListeners() {
        clearSearchButton.setOnClickListener(clickListener);
        folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus commits the folder name and refreshes the shelf, but only while the
                // search layout is on screen.
                if (!hasFocus && searchLayout != null && searchLayout.isShown()) {
                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                    renameClass();
                    refreshShelf();
                }
                if (shelfFrameLayout != null) {
                    shelfFrameLayout.setSearchFocused(hasFocus);
                }
            }
        });
        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_GO, IME_ACTION_DONE or unspecified
                if (actionId == 2 || actionId == 6 || actionId == 0) {
                    resetShelfState();
                }
                // Every action is consumed, so the editor's default handling never runs.
                return true;
            }
        });
    }

    private void showBookCityWindow(int showType) {
        bookCityWindow = new BookCityDialog(this);
        bookCityWindow.setListener(bookCityWindowListener);
        // Each call builds a new dialog. Type 0 shows the default view, type 1 the alternate, and
        // any other value shows nothing.
        if (showType != 0) {
            if (showType == 1) {
                bookCityWindow.showAlternate();
            }
        } else {
            bookCityWindow.showDefault();
        }
    }

    private void launchBook(boolean useAnimRequest, boolean recordOpen) {
        if (animItem == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        ShelfItem item = animItem;
        if (OpenBookInterceptor.interceptOpen(activity, item.bookId, item.filePath,
                item.type, CartoonHelper.isCartoon(item.cartoonType))) {
            return;
        }
        // bookExtra is cleared on every attempt that gets past the interceptor, even if the open
        // later fails.
        bookExtra = null;
        int reqCode;
        // Request code 4 is used only outside multi-window mode when the animated open was asked
        // for; every other case uses 6.
        if (!APP.isInMultiWindowMode && useAnimRequest) {
            reqCode = 4;
        } else {
            reqCode = 6;
        }

        // online cartoon books open in their own reader
        if (CartoonHelper.isCartoon(animItem.cartoonType)) {
            int[] position = CartoonHelper.parseReadPosition(animItem.cartoonPosition);
            CartoonHelper.openCartoon(animItem.bookId, position[0], position[1], reqCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (recordOpen) {
                ShelfRecordManager.getInstance().recordOpen(String.valueOf(animItem.bookId));
            }
            scrollToTopDelayed(500L);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(animItem.bookId));
            map.put("src", String.valueOf(animItem.source));
            map.put("bookname", animItem.name);
            BEvent.event("bkCartoon", map);
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        int type = animItem.type;
        boolean ttsTingBook;
        Intent intent;
        if (type == 3) {
            intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
            map.put("tg", "chm");
            ttsTingBook = false;
        } else if (type == 4) {
            intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
            map.put("tg", "htm");
            ttsTingBook = false;
        } else if (type == 12) {
            map.put("tg", "pdf");
            // The PDF activity is loaded by class name from the plugin. Any failure is logged,
            // reported as a custom crash, ends the open animation and aborts the open.
            try {
                PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                Class act = IreaderApplication.getInstance().getClassLoader()
                        .loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                intent = new Intent(getActivity(), act);
            } catch (Throwable ex) {
                LOG.E("log", ex.getMessage());
                CrashHandler.throwCustomCrash(ex);
                if (openBookView != null) {
                    endOpenBookAnim(false, false);
                }
                return;
            }
            ttsTingBook = false;
        } else if (type == 26 || type == 27) {
            ttsTingBook = animItem.type == 26;
            // This intent is never started directly. Its extras are passed to the dynamic plugin
            // in the else branch below.
            intent = new Intent(getActivity(), ClubPlayerActivity.class);
            intent.putExtra("reqType", animItem.type);
            intent.putExtra("albumId", animItem.bookId);
            intent.putExtra("isPlay", true);
            intent.putExtra("plugin_version", 0);
        } else if (type >= 14 && type <= 22) {
            // office documents are handed to the office plugin
            OfficeOpener.open(item.filePath, item.source);
            return;
        } else {
            if (TtsHelper.isRunning()) {
                if (!TtsHelper.isReadingBook(animItem.filePath, animItem.bookId)) {
                    // While TTS is reading a different book, the animated request code is dropped.
                    reqCode = 6;
                }
            }
            intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
            ttsTingBook = false;
        }

        // The map is filled only for types 3, 4 and 12, so only those types and type 26 send an
        // event here. Type 26 sends it as "openTing".
        if (map.size() > 0 || ttsTingBook) {
            // For resource type 1 the event reports resourceId instead of bookId.
            if (animItem.resourceType == 1) {
                map.put("bid", String.valueOf(animItem.resourceId));
            } else {
                map.put("bid", String.valueOf(animItem.bookId));
            }
            map.put("src", String.valueOf(animItem.source));
            map.put("bookname", animItem.name);
            BEvent.event(ttsTingBook ? "openTing" : "bk", map);
        }
        // FilePath is added before the audio branch reads the extras, so the plugin receives it
        // too.
        intent.putExtra("FilePath", animItem.filePath);
        try {
            if (animItem.type != 26 && animItem.type != 27) {
                if (animItem.resourceType == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(animItem.bookId));
                }
                startActivityForResult(intent, reqCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                // If recordOpen is false, neither manager is called. If recording returns false,
                // the id is queued with the sync manager instead.
                if (recordOpen && !ShelfRecordManager.getInstance().recordOpen(String.valueOf(animItem.bookId))) {
                    ShelfSyncManager.getInstance().addOpenedBook(String.valueOf(animItem.bookId));
                }
            } else {
                // audio albums are played through the dynamic store plugin
                DynPluginLauncher.launch(getActivity(),
                        DynPluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",
                        intent.getExtras());
            }
            scrollToTopDelayed(500L);
        } catch (Throwable e) {
            // Launch failures are only logged.
            LOG.E("log", e.getMessage());
        }
    }

    private void openBookOrRepair(final ShelfItem item, final View bookImage, final OpenMode openMode) {
        if (item == null) {
            return;
        }

        // This checks the previously selected book in animItem, not the item passed in, so no new
        // open starts while that earlier book is still being opened.
        if (animItem != null && OpeningBookGuard.isOpening(String.valueOf(animItem.bookId), true)) {
            return;
        }

        // offer a repair when the last attempt to open this book failed
        if (item.type != 9 && item.type != 10 || !FILE.isExist(PATH.getBookNameCheckOpenFail(item.filePath))) {
            openBook(item, bookImage, openMode);
        } else {
            APP.showDialog(getString(R.string.title_fix_lastopen),
                    getString(R.string.tips_lastopen_fail), R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object object) {
                            // Button 11 runs the repair; any other answer opens the book
                            // unchanged.
                            if (which == 11) {
                                // The network check comes before any delete, so without a
                                // connection the cached and book files stay on disk.
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                    return;
                                }
                                // The cache and book file are removed before the record lookup, so
                                // they are gone even when the repair cannot go ahead.
                                FILE.delete(PATH.getBookCachePathNamePostfix(item.filePath));
                                FILE.delete(item.filePath);
                                BookItem bookItem = DBAdapter.getInstance().queryBook(item.filePath);
                                if (bookItem != null) {
                                    int bookId = bookItem.mBookID;
                                    if (bookId > 0) {
                                        String srcFileName = PATH.getChapPathName(bookId, 1);
                                        String chapUrl = URL.appendURLParam(Util.getBookChapTmpDownloadURL(bookItem.mBookID, 1));
                                        final ChapDownload_Block block = new ChapDownload_Block(chapUrl, item.filePath, srcFileName,
                                                bookItem.mBookID, 1);
                                        final APP.ProgressCancelListener cancelListener = new APP.ProgressCancelListener() {
                                            @Override
                                            public void onCancel(Object extra) {
                                                block.cancel();
                                            }
                                        };
                                        block.setListener(new ChapDownloadListener() {
                                            @Override
                                            public void onFinish() {
                                                APP.hideProgressDialog();
                                                // Removing the open-fail marker means the next open
                                                // goes straight to openBook instead of this dialog.
                                                FILE.delete(PATH.getBookNameCheckOpenFail(item.filePath));
                                                APP.showToast(R.string.tips_fix_success);
                                            }

                                            @Override
                                            public void onStart() {
                                                APP.showProgressDialog("", cancelListener, block);
                                            }

                                            @Override
                                            public void onError() {
                                                APP.hideProgressDialog();
                                                APP.showToast(R.string.tips_fix_fail);
                                            }
                                        });
                                        block.start();
                                        // Success or failure is reported later by the download
                                        // listener, so the cannot-fix toast below must be skipped
                                        // here.
                                        return;
                                    }
                                }
                                // Reached when the book has no record or its id is not positive.
                                APP.showToast(R.string.tips_cannot_fix);
                            } else {
                                openBook(item, bookImage, openMode);
                            }
                        }
                    }, null);
        }
    }

    private boolean checkBeforeOpen(ShelfItem item) {
        // animItem is set on every call, even for null or when false is returned, because
        // launchBook later reads the book from this field. downloadingBook is also reset each
        // time.
        animItem = item;
        downloadingBook = null;
        // book still downloading: toggle its download instead of opening it
        if (item != null && item.downloadInfo.status != 0) {
            BookDownloadManager.getInstance().toggleDownload(animItem.filePath);
            highlightMatchingBook(animItem.filePath, false);
            if (item.bookId > 0) {
                downloadingBook = item;
            }
            return false;
        }
        if (animItem != null && !TextUtils.isEmpty(animItem.filePath)
                && !new File(animItem.filePath).exists()
                && !CartoonHelper.isCartoon(animItem.cartoonType)) {
            int type = animItem.type;
            // Types 26 and 27 have no local file to check, so they skip this block and fall
            // through to the plugin checks.
            if (type != 26 && type != 27) {
                // A book id of 0 gives nothing to download, so the user is offered to clear the
                // entry, except for type 29, which is downloaded instead.
                if (item.bookId == 0 && type != 29) {
                    showClearBookDialog(animItem.filePath, animItem.name, animItem.bookId);
                } else {
                    mPresenter.downloadBook(item);
                    highlightMatchingBook(item.filePath, false);
                    if (item.bookId > 0) {
                        downloadingBook = item;
                    }
                }
                return false;
            }
        }

        if (animItem != null && animItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            ShelfDialogs.showPdfPluginDialog();
            return false;
        }

        if (animItem != null && FileItem.isOffice(animItem.type)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            ShelfDialogs.showOfficePluginDialog();
            return false;
        }
        // True only when no download, missing file or missing plugin step has taken over.
        return true;
    }

    private boolean handleNetBookAdd(ShelfItem item) {
        if (item != null) {
            String filePath = item.filePath;
            // This fixed path marks the shelf's add-books entry rather than a real file. Returning
            // true tells the caller the tap was handled.
            if (filePath != null && filePath.equals("Net_Book_Path")) {
                BehaviorTracker.track("add_book", "书架页添加书籍", false);
                mPresenter.openBookStore("更多书籍");
                onAddMoreBooksClick();
                return true;
            }
        }
        return false;
    }
}
