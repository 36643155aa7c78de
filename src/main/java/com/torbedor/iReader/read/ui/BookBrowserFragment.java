package com.torbedor.iReader.read.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ad.video.VideoUnlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.logic.DownloadProcessorFactory;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.task.ExitDialogData;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.ui.manager.ChapterUnlockManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.ReadJumpHelper;
import com.torbedor.iReader.read.ui.manager.RetainUserManager;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NotificationPermissionHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.BookBrowserAudioBean;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callback.LoadCallback;
import com.vellelor.cata.zyts.model.ChapterListResult;
import com.vellelor.cata.zyts.privilege.PrivilegeManager;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.crypto.SystemBarHelper;
import app.presenter.BookBrowserPresenter;
import app.reader.RewardAdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading view of the reader screen. It opens the book named in its arguments
 * (Activity_BookBrowser_TXT.KEY_FILE_PATH) in the layout core at KEY_READ_POSITION, or else where
 * it was last left (the book's shelf row, which is made on the first open and gets the reading
 * position, chapter and progress whenever the screen is left), and shows its pages: a tap on the
 * left third turns back, on the right third forward, in the middle it opens or closes the read menu
 * (BookBrowserFragment$ShowMenuTask, the ReadMenu_Bar under WINDOW_READ_MENU); a fling turns pages
 * too. After the rest reminder time of the settings (minutes, 0 for never) of reading
 * without a break, it shows the rest reminder (Activity_RestMinder).
 */
public class BookBrowserFragment extends BaseFragment {

    /** The window the read menu shows under. */
    static final int WINDOW_READ_MENU = 900000000;

    public LayoutCore layoutCore;
    public RenderView renderView;
    private String bookPath;
    /** The book's shelf row; null while the book is not open. */
    private BookItem bookItem;
    /** The open result of the book (core.OPEN_OK when it is open). */
    private int openResult = core.OPEN_ERROR_FILE;
    /** The store id the reader was opened with (KEY_BOOK_ID), 0 for none. */
    private int storeBookId;
    private final Runnable restReminder = this::showRestReminder;

    // What the read menu and its listeners, and the unlock, order and DRM listeners
    // (BookBrowserFragment$*.java) use of the reading view.

    /** The open book: its shelf row and the core it reads through; null while no book is open. */
    public ReadBook mBook;
    /** The book's store id as text ("0" for a local book); orders are cached under it. */
    public String mBookId = "0";
    /** The reader screen this view shows in (null in another screen). */
    public Activity_BookBrowser_TXT mActivity;
    /** The windows shown over the page: the read menu (window 900000000) and its panels. */
    public WindowControl mControl;
    /** Changes the reading settings (brightness, night mode) from the menu. */
    public final ConfigChanger configChanger = new ConfigChanger();
    /** The book is open and its pages are shown. */
    public boolean mIsOpenBook;
    /** The next menu opens without asking for chapters to download and downloads running. */
    public boolean mSkipMenuCheck;
    /** The reading theme was a night theme when the menu last opened. */
    public boolean mIsNightTheme;
    /** No menu has opened yet in this reading. */
    public boolean firstMenuOpen = true;
    /** The brightness was changed from the menu in this reading. */
    public boolean brightnessChanged;
    /** The menu's eye-protection switch. */
    public boolean isProtectEyes;
    /** The book was put on the shelf from the menu. */
    public boolean addedToBookShelf;
    /** This reading's time, counted as the listening paths count theirs. */
    private final ReadDuration readDuration = ReadDuration.create();
    /** The chapter a purchase or DRM answer was for. */
    public int chapterIndex;
    /** Why the chapter shown was (re)loaded, for the open-book report. */
    public String chapterLoadReason;
    /** The page or place the reader was opened from (the extras' KEY_FROM). */
    public String fromPage;
    /** The book's gift rewards (author thanks) and their guides; its config is fetched on opening. */
    public final GiftRewardsManager giftRewardsManager = new GiftRewardsManager();
    /** The reward videos offered while reading (ad-free reading time for a watched video). */
    public RewardAdManager rewardAdManager;
    /** Shows the status bar with the read menu. */
    public SystemBarHelper mSystemBarHelper;
    /** The layout engine has the book open (its pages can be laid out). */
    public boolean engineReady;
    /** The book's update reminder is on (the server tells of its new chapters). */
    public boolean updateNotifyOpened;
    /** The idea last published had no text of its own (an excerpt of the page only). */
    public boolean hasNoSearchKeyword = true;
    /** Taps and flings turn pages (off while a dialog over the page takes the input). */
    private boolean pageTouchEnabled = true;
    /** The book's ideas (notes) and highlights, its own and other readers'; null while no book is open. */
    public IdeaManager ideaManager;
    /** Told which ideas a chapter has, once asked: the page is laid out anew with them. */
    public final IdeaManager.IdeaIdsCallback browserHelper = (success, ideaIds) -> {
        if (success) {
            scheduleRefresh();
        }
    };
    /** The idea (note) editor last opened over the page; null before. */
    public IdeaDialog mIdeaDialog;
    /** The read menu last built (ShowMenuTask builds one on every opening); null before. */
    public ReadMenu_Bar mReadMenuBar;
    /** A purchase page was left for: the chapter is loaded anew on return. */
    public boolean pendingRefreshFlag;
    /** The purchase (DRM) dialog shows its "I know" answer only (there is nothing to buy). */
    public boolean pendingDraw;
    /** The purchase (DRM) dialog is showing. */
    public boolean feeDialogShown;
    /** A chapter is being loaded after a purchase. */
    public boolean chapterLoadingFlag;
    /** Lays the page out anew and redraws it (after the menu closes, the bars change). */
    public final Runnable layoutRunnable = () -> {
        if (layoutCore != null && renderView != null) {
            layoutCore.onRefreshPage(false);
            renderView.invalidate();
        }
    };

    // What the read menu's, the unlock and the DRM listeners (BookBrowserFragment$*.java) use besides.

    /** The bookmarks marked on the pages of the open book; null while no book is open. */
    public BookMarkHighlighter highLighter;
    /** The book's audio edition the read menu offers (found by the presenter); null when none. */
    public BookBrowserAudioBean audioBean;
    /** The listening (TTS) tip shown over the page once the menu closes; null before it showed. */
    public PopupWindow ttsTipsWindow;

    /** The bookmarks marked on the pages: the open book's, kept as marks are added and removed. */
    public static class BookMarkHighlighter {
        private ArrayList<BookMark> bookMarks = new ArrayList<>();

        public BookMarkHighlighter(ArrayList<BookMark> marks) {
            setBookMarks(marks);
        }

        public ArrayList<BookMark> getBookMarks() {
            return bookMarks;
        }

        public void setBookMarks(ArrayList<BookMark> marks) {
            bookMarks = marks == null ? new ArrayList<>() : marks;
        }
    }

    /** The answer of a reading-reward request (app.mine.ReadRewardApi): the countdown or a failure. */
    public interface ReadRewardCallback {
        void onSuccess(long untilTime);

        void onFail();
    }

    /**
     * Closes the tips shown over the page (the listening tip) and tells whether the reader is a VIP
     * member: the read menu then shows its cache entry as a VIP one, and a listen pick closes the
     * menu through the window control.
     */
    public boolean dismissPopups(boolean animate) {
        if (ttsTipsWindow != null && ttsTipsWindow.isShowing()) {
            ttsTipsWindow.dismiss();
        }
        return new PrivilegeManager().isVip();
    }

    /**
     * Once the menu closes: while the book can be listened to and its listen entry was never
     * picked (sp_tts_click_ting_curversion), a tip at the page's foot points at it.
     */
    public void showTtsTips() {
        if (getActivity() == null || renderView == null || renderView.getWindowToken() == null
                || !TtsUtils.canListen(mBook)
                || SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
            return;
        }
        if (ttsTipsWindow != null && ttsTipsWindow.isShowing()) {
            ttsTipsWindow.dismiss();
        }
        TextView tip = new TextView(getActivity());
        tip.setText(R.string.read_tts_tip);
        tip.setOnClickListener(v -> ttsTipsWindow.dismiss());
        ttsTipsWindow = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ttsTipsWindow.showAtLocation(renderView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** The reading tip is put away for good: it closes, and it shows no more. */
    public void skipReadTip() {
        SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
        dismissPopups(false);
    }

    /** The more menu opens over the read menu: the more button's hint is put away. */
    public void showSearchWindow() {
        if (mReadMenuBar != null) {
            mReadMenuBar.showMoreHint(false);
        }
    }

    /** The read menu's cache entry: the chapters after the one shown are downloaded ahead. */
    public void downloadChapters2() {
        if (mBook instanceof BaseBook && isCacheSupported()) {
            ((BaseBook) mBook).downloadChaptersByCache(getCurrentChapterId());
        }
    }

    /** Bookmarks were removed from the menu: the book's notes and marks are synced to the cloud. */
    public void uploadBookMarks(ArrayList<BookMark> removed) {
        if (ideaManager != null) {
            ideaManager.syncIdeas(false);
        }
    }

    /** The app's use statement (its reading principles). */
    public void openPrinciple() {
        EntranceNavigator.openUrl(getActivity(), URL.URL_USE_PROTOCOL, false, false);
    }

    /** The book has an audio edition (found by the presenter): the read menu offers it. */
    public void showAudioEntrance(BookBrowserAudioBean bean) {
        audioBean = bean;
    }

    /** The book's audio edition: its detail page. */
    public void openClubDetail(BookBrowserAudioBean bean) {
        PluginRely.openBookDetail(bean.bookId);
    }

    /** The book's readers' circle (from the more menu): on the book's detail page. */
    public void openBbsFromMenu() {
        if (hasValidBook()) {
            PluginRely.openBookDetail(getBookIdString());
        }
    }

    /** Leaving the reader: the book read before the recommended one is opened again. */
    public void openRecordBook() {
        String path = ChapterRecBookManager.getInstance().takeRecordBookPath();
        if (path != null && getActivity() != null) {
            Intent intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
            intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
            startActivity(intent);
        }
        finish();
    }

    /** A book put on the shelf: with notifications off, the reader is asked to turn them on. */
    public void showPushLeadDialog() {
        if (!NotificationPermissionHelper.isNotificationEnabled(getActivity())) {
            showNotificationDialog(null);
        }
    }

    /** The update reminder needs notifications: the reader is asked to turn them on, then it is on. */
    public void showPushPermissionDialog() {
        showNotificationDialog(this::toggleUpdateNotify);
    }

    private void showNotificationDialog(final Runnable then) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notification_apply_title)
                .setMessage(R.string.notification_apply_message)
                .setPositiveButton(R.string.notification_apply_confirm,
                        (d, which) -> NotificationPermissionHelper.requestPermission(getActivity(), then))
                .setNegativeButton(R.string.notification_apply_cancel, null)
                .show();
    }

    /**
     * A chapter comment on chapter chapterId (from 1): a signed-in reader writes it in the chapter
     * comment editor (ChapterCommentDialog), which posts it to the chapter's comments; one not
     * signed in signs in first.
     */
    public void onAccountChecked(final int chapterId) {
        if (!com.torbedor.iReader.account.Account.getInstance().hasAccount()) {
            PluginRely.login(getActivity(), () -> onAccountChecked(chapterId));
            return;
        }
        Bundle args = com.torbedor.iReader.idea.ChapterCommentDialog.buildArgsWithHint(getCurrentChapterName(),
                getString(R.string.chap_comment_hint), null, false, true);
        com.torbedor.iReader.idea.ChapterCommentDialog.putBookInfo(args, getBookIdString(), getBookName());
        args.putString(com.torbedor.iReader.idea.ChapterCommentDialog.chapterIdKey, String.valueOf(chapterId));
        new com.torbedor.iReader.idea.ChapterCommentDialog(getActivity(), null, args).show();
    }

    /** The chapter chapterId (from 1) of book bookId came in (success) or not: the reader goes to it, or the page says it failed. */
    public void onChapterDownloaded(int bookId, int chapterId, boolean success) {
        if (success) {
            jumpToChapter(chapterId - 1, true);
        } else if (layoutCore != null) {
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * The book's rights were renewed: chapter chapterId (from 1) of book bookId is ordered anew with
     * the book's token, where it may be unlocked (byReader: the reader asked for it, not ahead).
     */
    public void requestChapterToken(final int bookId, final int chapterId, boolean byReader) {
        Book_Property property = getBookProperty();
        orderChapter(bookId, chapterId, !byReader, ChapterUnlockManager.getInstance().canUnlockChapter(chapterId, bookItem, false),
                property != null && property.bookHasToken());
    }

    /**
     * Orders (downloads) chapter chapterId (from 1) of book bookId into the book's folder (as
     * ChapterOrderManager.orderChapter decides); the reader goes to it once it came.
     */
    private void orderChapter(int bookId, int chapterId, boolean background, boolean canDownload, boolean hasToken) {
        ChapterOrderManager.getInstance().orderChapter(bookId, chapterId,
                (o, success, data) -> getHandler().post(() -> onChapterDownloaded(bookId, chapterId, success)),
                background, canDownload, hasToken);
    }

    /**
     * A store book read chapter by chapter: its file is its first chapter (1.epc, as the shelf and
     * ChapterOrderManager download it), the engine reads the next ones downloaded beside it.
     */
    private boolean isChapterBook() {
        return hasValidBook() && PATH.getSerializedEpubChapPathName(bookItem.mBookID, 1).equals(bookPath);
    }

    /**
     * A store book read chapter by chapter learns its name and its whole chapter list from the
     * server's chapter list (the download part's loader): the shelf row and the title bar take the
     * name, the engine the chapters (those not on the device yet are downloaded when read).
     */
    private void loadCatalog() {
        DownloadProcessorFactory.create(bookItem.mType, bookItem.mBookID).loadChapterList(true, 0, null, 0,
                new LoadCallback<ChapterListResult>() {
                    @Override
                    public void onSuccess(ChapterListResult result) {
                        if (getActivity() == null || !isBookOpened()) {
                            return;
                        }
                        ArrayList<String> titles = new ArrayList<>();
                        for (ChapterBean chapter : result.chapters) {
                            titles.add(chapter.mChapterName);
                        }
                        layoutCore.setCatalog(titles);
                        if (!TextUtils.isEmpty(result.bookName)) {
                            bookItem.mName = result.bookName;
                            DBAdapter.getInstance().updateBook(bookItem);
                        }
                        showBookName();
                        renderView.invalidate();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    /** The reader screen's title bar shows the book's name. */
    private void showBookName() {
        if (mActivity != null) {
            mActivity.showBookName(getBookName());
        }
    }

    /**
     * The order a lock page was drawn for is out of date when its chapter (from 1) is on the device
     * already (bought or unlocked since): the chapter is read anew and true is returned.
     */
    public boolean checkOrderExpired(int chapterId, String action) {
        if (!isSerializedBook() || !FILE.isExist(PATH.getSerializedEpubChapPathName(getBookIdInt(), chapterId))) {
            return false;
        }
        reloadChapter(chapterId - 1);
        return true;
    }

    /** A VIP offer is bought on its charge page (url); the chapter is read anew on return. */
    public void chargeWithUrl(String url, int payType, boolean isContinue) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        pendingRefreshFlag = true;
        EntranceNavigator.openUrl(getActivity(), url, false, false);
    }

    /** The book bought at the VIP price (feeType: the fee kinds offered): on the membership page. */
    public void buyWithVip(int feeType) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_page_source", "book_vip_buy");
        bundle.putInt("fee_type", feeType);
        pendingRefreshFlag = true;
        TtsGiftManager.getInstance().openPrivilegePage(0, true, -1, bundle);
    }

    /** Chapter chapterId (from 1) unlocked with coins (order orderId): it is ordered, where it may be unlocked. */
    public void unlockWithGold(int chapterId, String orderId, int from, int goldType) {
        requestChapterToken(getBookIdInt(), chapterId, true);
    }

    /** Chapter chapterId (from 1) unlocked as a gift (order orderId): it is ordered, where it may be unlocked. */
    public void openChapterItem(int chapterId, String orderId, int from) {
        requestChapterToken(getBookIdInt(), chapterId, true);
    }

    /**
     * An idea written in the editor on book bookId, chapter chapterId: the text, the chapter's name,
     * its place (percent) and order among the chapter's ideas, and the page text it is about; kept
     * with the book's ideas and backed up (to the cloud unless for the writer alone).
     */
    public void submitIdea(String text, String bookId, String chapterId, int type, String name, double percent,
                           int order, String summary, boolean onlyMe) {
        if (ideaManager == null) {
            return;
        }
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = Util.parseInt(bookId);
        bean.chapterId = Util.parseInt(chapterId);
        bean.chapterName = name;
        bean.percent = percent;
        bean.floor = order;
        bean.style = type;
        bean.remark = text;
        bean.summary = summary;
        bean.isPrivate = onlyMe;
        ideaManager.savePercentIdea(bean);
        ideaManager.backupIdea(bean, false, null);
    }

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    public static BookBrowserFragment newInstance(Bundle extras) {
        BookBrowserFragment fragment = new BookBrowserFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_browser, container, false);
        pageRoot = (ViewGroup) root;
        renderView = root.findViewById(R.id.read_render_view);

        Bundle args = getArguments();
        String position = null;
        if (args != null) {
            bookPath = args.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH);
            if (bookPath == null) {
                bookPath = args.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
            }
            position = args.getString(Activity_BookBrowser_TXT.KEY_READ_POSITION);
            fromPage = args.getString(Activity_BookBrowser_TXT.KEY_FROM);
            storeBookId = args.getInt(Activity_BookBrowser_TXT.KEY_BOOK_ID);
        }
        if (TextUtils.isEmpty(bookPath) && storeBookId > 0) {
            // A store book opened by its id: its shelf row's file, else its first chapter's.
            BookItem row = DBAdapter.getInstance().queryBookID(storeBookId);
            bookPath = row != null ? row.mFile : PATH.getSerializedEpubChapPathName(storeBookId, 1);
        }
        layoutCore = new LayoutCore();
        mActivity = getActivity() instanceof Activity_BookBrowser_TXT ? (Activity_BookBrowser_TXT) getActivity() : null;
        mControl = new WindowControl(getActivity());
        mSystemBarHelper = new SystemBarHelper(getActivity());
        rewardAdManager = new RewardAdManager(getActivity(), getHandler());
        openResult = layoutCore.openBook(bookPath, null);
        if (openResult == core.OPEN_OK) {
            loadBookItem();
            // The book: its shelf row (the one just made or found) and the core it reads through.
            mBook = ReadBook.createBook(bookPath);
            mBook.setCore(layoutCore);
            bookItem = mBook.getBookItem();
            mBookId = String.valueOf(bookItem.mBookID);
            mIsOpenBook = true;
            engineReady = true;
            giftRewardsManager.fetchRewards(bookItem.mBookID, layoutCore.getChapIndexCur(), null);
            ideaManager = new IdeaManager(bookItem);
            highLighter = new BookMarkHighlighter(mBook.getBookMarks());
            layoutCore.openPosition(position != null ? position : bookItem.mReadPosition, false);
            refreshChapterLock();
            showBookName();
            if (isChapterBook()) {
                loadCatalog();
            }
            ((BookBrowserPresenter) mPresenter).onFirstBookRead(bookItem.mBookID);
            ((BookBrowserPresenter) mPresenter).showDelayedPop(mBookId);
        } else if (storeBookId > 0 && !FILE.isExist(bookPath)) {
            // A store book with no file yet: its first chapter is downloaded (a book is read: ordering
            // is on, as in onResume), then the reader opens anew.
            ChapterOrderManager.getInstance().setEnabled(true);
            orderChapter(storeBookId, 1, false, true, true);
        } else {
            APP.showToast(openResult == core.OPEN_ERROR_FORMAT ? R.string.read_open_format_unsupported
                    : R.string.read_open_failed);
        }
        renderView.setLayoutCore(layoutCore);

        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                    return true;
                }
                return false;
            }
        });
        renderView.setOnTouchListener((v, event) -> pageTouchEnabled && detector.onTouchEvent(event));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A book is read: chapters may be ordered again (the shelf turns ordering off while it is in front).
        ChapterOrderManager.getInstance().setEnabled(true);
        int minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (minutes > 0 && isBookOpened()) {
            getHandler().postDelayed(restReminder, minutes * 60_000L);
        }
        if (isBookOpened()) {
            readDuration.setReadType(ReadDuration.TYPE_READ).setBookId(getBookIdString()).setFilePath(bookPath).start();
            RetainUserManager.getInstance().setEnabled(true);   // the backend's leaving popups, asked on back
            RetainUserManager.getInstance().refresh();
            if (bookItem.mBookID > 0) {
                ((BookBrowserPresenter) mPresenter).loadVipInfo();   // the VIP entrance of a member book
            }
        }
    }

    @Override
    public void onDestroy() {
        if (rewardAdManager != null) {
            rewardAdManager.onDestroy();
        }
        if (ttsTipsWindow != null && ttsTipsWindow.isShowing()) {
            ttsTipsWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getHandler().removeCallbacks(restReminder);
        saveReadPosition();
        readDuration.onForegroundChanged(false);
        super.onPause();
    }

    /** The book's shelf row, made (first on the shelf, in the current folder) on the first open. */
    private BookItem loadBookItem() {
        BookItem item = DBAdapter.getInstance().queryBook(bookPath);
        if (item == null) {
            item = new BookItem(bookPath);
            item.mType = layoutCore.getBookInfo().mBookType;
            item.mName = layoutCore.getBookInfo().mBookName;
            item.mAuthor = layoutCore.getBookInfo().mBookAuthor;
            item.mBookSrc = 4;
            item.mBookID = storeBookId;
            item.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            DBAdapter.getInstance().insertBook(item);
            BookshelfManager.getInstance().markDirty();
        }
        return item;
    }

    /** Stores where reading stands (position, chapter, progress, time) in the book's shelf row. */
    public void saveReadPosition() {
        if (bookItem == null) {
            return;
        }
        bookItem.mReadPosition = layoutCore.getPosition();
        bookItem.mCurChapIndex = layoutCore.getChapIndexCur();
        bookItem.mCurChapName = layoutCore.getChapterNameByPosition(bookItem.mReadPosition);
        bookItem.mLastPageTitle = bookItem.mCurChapName;
        bookItem.mTotalChapCount = layoutCore.getCatalogCount();
        bookItem.mReadPercent = layoutCore.getPositionPercent();
        bookItem.mHasRead = 1;
        bookItem.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(bookItem);
        ReadHistoryManager.getInstance().saveHistory(ReadHistoryModel.create(bookItem));
    }

    /** The book's bookmarks, newest first: picking one goes to its page and closes the menu. */
    public AlertDialog showBookMarks() {
        final ArrayList<BookMark> marks = bookItem == null ? new ArrayList<>()
                : DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
        if (marks.isEmpty()) {
            APP.showToast(R.string.read_bookmarks_none);
            return null;
        }
        CharSequence[] items = new CharSequence[marks.size()];
        for (int i = 0; i < items.length; i++) {
            String chapter = layoutCore.getChapterNameByPosition(marks.get(i).mPositon);
            items[i] = (chapter == null ? "" : chapter + "\n") + marks.get(i).mSummary;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_menu_bookmarks)
                .setItems(items, (d, which) -> {
                    layoutCore.onGotoPosition(marks.get(which).mPositon);
                    renderView.invalidate();
                    mControl.dissmiss(WINDOW_READ_MENU);
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Back in the reader: the backend's leaving popup where it has one for today, else the reading
     * task's exit dialog (its left button leaves, its right one keeps reading); true while one of
     * them holds the reader.
     */
    public boolean onBackPress() {
        RetainUserManager retain = RetainUserManager.getInstance();
        retain.trackExitClick();
        if (retain.shouldShowExitDialog(RetainUserManager.SCENE_EXIT_READER)) {
            retain.showRetainDialog(RetainUserManager.SCENE_EXIT_READER, getActivity(), (bundle, params) -> { });
            return true;
        }
        ExitDialogData data = ReadTaskManager.getInstance().getReadTaskToShow(ReadTaskManager.getInstance()
                .getBookReadTotalTime(getBookIdInt(), readDuration.getElapsedDuration()), isAddedToShelf(), false);
        if (data == null) {
            return false;
        }
        new ExitReadDialog(getActivity(), data, new ExitReadDialog.OnExitDialogClickListener() {
            @Override
            public void onLeftClick(View v, @NonNull ExitDialogData dialogData) {
                getActivity().finish();
            }

            @Override
            public void onRightClick(View v, @NonNull ExitDialogData dialogData) {
                addedToBookShelf |= "add_bookshelf_task".equals(dialogData.getKey());
            }
        }).show();
        return true;
    }

    /** Shows the rest reminder for the book being read. */
    void showRestReminder() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), Activity_RestMinder.class);
        intent.putExtra("bname", layoutCore.getBookInfo() == null ? null : layoutCore.getBookInfo().mBookName);
        Bundle args = getArguments();
        intent.putExtra("bid", args == null ? 0 : args.getInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, 0));
        startActivity(intent);
    }

    /**
     * A tap at x: the left third turns back, the right third forward, the middle toggles the read
     * menu (ShowMenuTask); while the menu shows, any tap closes it.
     */
    void onTap(float x) {
        int width = renderView.getWidth();
        if (isMenuShowing()) {
            mControl.dissmiss(WINDOW_READ_MENU);
        } else if (x < width / 3f) {
            prevPage();
        } else if (x > width * 2 / 3f) {
            nextPage();
        } else if (mBook != null) {
            getHandler().post(new BookBrowserFragment$ShowMenuTask(this, false, null));
        }
    }

    public boolean isMenuShowing() {
        return mControl.isShowing(WINDOW_READ_MENU);
    }

    /** The book is open and shown. */
    public boolean isBookOpened() {
        return openResult == core.OPEN_OK;
    }

    public String getBookPath() {
        return bookPath;
    }

    /** Where reading stands, in written form. */
    public String getReadPosition() {
        return layoutCore.getPosition();
    }

    /** The next page; the lock page and a chapter not on the device yet (it is downloading) hold the reader. */
    public boolean nextPage() {
        if (unlockOrderView != null && unlockOrderView.getVisibility() == View.VISIBLE
                || isChapterBook() && layoutCore.isMissingChap(layoutCore.getChapIndexCur())) {
            return false;
        }
        boolean turned = layoutCore.onNextPage(0, 0);
        if (!turned && isChapterBook()) {
            // The book's end so far: a store book read chapter by chapter downloads its next chapter.
            orderChapter(getBookIdInt(), layoutCore.getCatalogCount() + 1, false, true, true);
        }
        pageMoved();
        return turned;
    }

    public boolean prevPage() {
        boolean turned = layoutCore.onPrevPage(0, 0);
        pageMoved();
        return turned;
    }

    /** Goes to the start of a chapter; false when there is no such chapter. */
    public boolean gotoChapter(int chapIndex) {
        boolean moved = layoutCore.onGotoChap(chapIndex);
        pageMoved();
        return moved;
    }

    /** The chapter list: picking a chapter goes to its start and closes the menu. */
    public AlertDialog showCatalog() {
        ArrayList<ChapterItem> items = layoutCore.getCatalog();
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).mName;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_catalog_title)
                .setItems(titles, (d, which) -> {
                    gotoChapter(items.get(which).mId);
                    mControl.dissmiss(WINDOW_READ_MENU);
                })
                .create();
        dialog.show();
        return dialog;
    }

    // What the chapter-end loader (read.util.ChapterFooterAdLoader) asks of the reading view. This
    // view lays out no ad, gift-reward or time-challenge pages and has no listening (TTS) mode.

    /** The open book's property; null while no book is open. */
    public Book_Property getBookProperty() {
        return isBookOpened() ? layoutCore.getBookProperty() : null;
    }

    public int getChapterCount() {
        return isBookOpened() ? layoutCore.getCatalogCount() : 0;
    }

    /** Chapters known beyond those in the file (a book still downloading): none in this view. */
    public int getTempChapterCount() {
        return 0;
    }

    /** The open book is a store book (it has an online book id). */
    public boolean hasValidBook() {
        return bookItem != null && bookItem.mBookID > 0;
    }

    /** The book has its shelf row (made on the first open). */
    public boolean isAddedToShelf() {
        return bookItem != null && bookItem.mID > 0;
    }

    /** Pages turn without an effect (effect mode 0). */
    public boolean isNoPageAnim() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0;
    }

    public boolean isNotInBookEnd() {
        return !layoutCore.isLastPage();
    }

    public int getPageHeight() {
        return renderView == null ? 0 : renderView.getHeight();
    }

    public boolean isGiftRewardAvailable() {
        return false;
    }

    public int getGiftRewardHeight() {
        return 0;
    }

    public void refreshGiftRewards() {
    }

    /** Pages scroll by themselves or turn by sliding (effect mode 3). */
    public boolean isPageTurnMode() {
        return layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
    }

    public boolean shouldShowTimeChallenge() {
        return false;
    }

    public long getBookId() {
        return bookItem == null ? 0 : bookItem.mBookID;
    }

    public boolean isShowPageAd(int chapterIndex) {
        return false;
    }

    public int getBottomAdHeight() {
        return 0;
    }

    /** The chapter-end red envelope (type 31) when one may show. */
    public RedEnvelopesTask getRedEnvelopeTask(int chapterIndex) {
        GoldTasknd task = RedEnvelopesDataManager.getInstance().getTask(31, false);
        return task instanceof RedEnvelopesTask ? (RedEnvelopesTask) task : null;
    }

    public boolean isShowChapterAd() {
        return false;
    }

    public int getAdViewHeight() {
        return 0;
    }

    public boolean isInTtsMode() {
        return false;
    }

    /** The book's store id as text ("0" for a local book). */
    public String getBookIdString() {
        return mBookId;
    }

    /** The book's store id (0 for a local book). */
    public int getBookIdInt() {
        return bookItem == null ? 0 : bookItem.mBookID;
    }

    /** The book's shelf row; null while no book is open. */
    public BookItem getBookItem() {
        return bookItem;
    }

    /** The book's name (its shelf row's, or the file's own). */
    public String getBookName() {
        if (bookItem != null && bookItem.mName != null) {
            return bookItem.mName;
        }
        return isBookOpened() && layoutCore.getBookInfo() != null ? layoutCore.getBookInfo().mBookName : "";
    }

    /** The chapter shown, counted from 1 (the chapter id that reports and orders use). */
    public int getCurrentChapterId() {
        return isBookOpened() ? layoutCore.getChapIndexCur() + 1 : 0;
    }

    /** The title of the chapter shown. */
    public String getCurrentChapterName() {
        return isBookOpened() ? layoutCore.getChapterNameByPosition(layoutCore.getPosition()) : "";
    }

    /**
     * Goes to the start of chapter chapIndex (from 0). reload: the chapter is laid out anew even
     * where it is the one shown (a chapter just bought or unlocked).
     */
    public void jumpToChapter(int chapIndex, boolean reload) {
        if (!isBookOpened()) {
            if (storeBookId > 0 && mActivity != null && FILE.isExist(bookPath)) {
                mActivity.reopenBook(storeBookId, bookPath);    // a store book's first chapter came
            }
            return;
        }
        if (layoutCore.isMissingChap(chapIndex)) {
            layoutCore.openBook(bookPath, null);    // a chapter downloaded beside the file is read in
        }
        APP.hideProgressDialog();
        if (reload && chapIndex == layoutCore.getChapIndexCur()) {
            layoutCore.onRefreshPage(false);
            renderView.invalidate();
            refreshChapterLock();
            return;
        }
        gotoChapter(chapIndex);
    }

    /** Back at the place the book keeps (after a chapter was bought or its rights checked). */
    public void refreshChapterPosition() {
        if (mBook != null && isBookOpened() && mBook.getReadPosition() != null) {
            layoutCore.onGotoPosition(mBook.getReadPosition());
            renderView.invalidate();
        }
    }

    /** The book could not be opened (code: why); the reader says so. */
    public void notifyOpenFailed(int code) {
        openResult = code;
        APP.showToast(R.string.read_open_failed);
    }

    /** The book is a serialized (chapter by chapter bought and downloaded) store book. */
    public boolean isSerializedBook() {
        return bookItem != null && bookItem.mType == FileItem.TYPE_ZYEPUB;
    }

    /** Chapters are downloaded ahead (cached) only for serialized store books. */
    public boolean isCacheSupported() {
        return isSerializedBook();
    }

    /** A serialized book has chapters in its catalog not yet on the device. */
    public boolean hasChapterToDownload() {
        if (!isSerializedBook() || !isBookOpened()) {
            return false;
        }
        for (int chap = 1; chap <= layoutCore.getCatalogCount(); chap++) {
            if (!FILE.isExist(PATH.getSerializedEpubChapPathName(bookItem.mBookID, chap))) {
                return true;
            }
        }
        return false;
    }

    /** Ideas are written to the store's book: a local book takes none. */
    public boolean isWriteIdeaDisabled() {
        return !hasValidBook();
    }

    /** Chapter comments go to the store's book: a local book takes none. */
    public boolean isChapterCommentDisabled() {
        return !hasValidBook();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A book read without a shelf row (bought before it was put on the shelf) gets one; with
     * savePosition, the reading place is stored in it too.
     */
    public void insertTmpBook(boolean savePosition) {
        if (bookItem == null) {
            return;
        }
        if (!isAddedToShelf()) {
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
        }
        if (savePosition) {
            saveReadPosition();
        }
    }

    /** The status bar's icons are dark over a day page, light over a night page. */
    public void updateStatusBarLightMode() {
        if (getActivity() == null) {
            return;
        }
        View decor = getActivity().getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Unlocks chapter chapterId (from 1) for count watched videos; the chapter is read anew. */
    public void unlockWithVideoCount(final int chapterId, String orderId, String count, int lockState, int from) {
        int num;
        try {
            num = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return;
        }
        // The chapters are unlocked only after a reward video was watched to its reward.
        com.torbedor.iReader.ad.video.VideoAdConfig.requestVideo("VIDEOUNLOCKAND", "VIDEOUNLOCKAND", "unlock_chapter", num, (reply, os) -> {
            if (!com.torbedor.iReader.ad.video.VideoAdConfig.isRewardOk(reply)) {
                APP.showToast(R.string.unlock_video_not_watched);
                return;
            }
        VideoUnlock.unlock(mBookId, num, String.valueOf(chapterId), new VideoUnlock.RewardCallback() {
            @Override
            public void onSuccess(int unlocked) {
                jumpToChapter(chapterId - 1, true);
            }

            @Override
            public void onFail(int code, String msg) {
                APP.showToast(msg);
            }
        });
        });
    }

    /** Report fields of the reading page: the page, where it was opened from, the book. */
    public void fillTrackParams(JSONObject jo) throws JSONException {
        jo.put("page", getFragmentScreenName());
        jo.put("from_page", fromPage);
        jo.put("item_id", getBookIdString());
    }

    /** The page's name in reports. */
    public String getFragmentScreenName() {
        return "阅读页";
    }

    /** Reports a click in the reading page: where (block) and on what (content). */
    public void sendClickTrack(String position, String content) {
        try {
            JSONObject jo = new JSONObject();
            fillTrackParams(jo);
            jo.put("block", "item");
            jo.put("position", position);
            jo.put("content", content);
            MineRely.sensorsTrack("click_Item", jo);
        } catch (JSONException e) {
        }
    }

    /** Reports a tap on a page's back button. */
    public void trackReturnButton(String position, String content) {
        sendClickTrack(position, content);
    }

    /** Chapter chapIndex (from 0) is read anew (its order or its text changed): the reader goes to it. */
    public void reloadChapter(int chapIndex) {
        orderAskedChapter = 0;
        jumpToChapter(chapIndex, true);
    }

    /** Chapter chapterId (from 1) got new text (its preview): laid out anew where it is shown. */
    public void refreshChapter(int chapterId) {
        getHandler().post(this::refreshChapterLock);
        if (isBookOpened() && chapterId - 1 == layoutCore.getChapIndexCur()) {
            getHandler().post(layoutRunnable);
        }
    }

    /** The page shown is laid out and drawn anew. */
    public void refreshCurrentPage() {
        layoutRunnable.run();
    }

    /** The reader settings page. */
    public void openReaderSetting() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), ActivityReaderSetting.class));
        }
    }

    /**
     * Starts listening (TTS) to the book from the page shown, with the player page over the
     * reader; false when no book is open.
     */
    public boolean startTts() {
        if (!isBookOpened() || bookItem == null) {
            return false;
        }
        TTSSaveBean bean = new TTSSaveBean();
        bean.setBookID(bookItem.mBookID);
        bean.setFilePath(bookPath);
        bean.setCurPositon(layoutCore.getPosition());
        bean.setCurChapterIndex(layoutCore.getChapIndexCur());
        bean.setCurChapterName(getCurrentChapterName());
        bean.setBookCoverPath(bookItem.mCoverPath);
        TtsHelper.startTts(bean, false, true, null);
        return true;
    }

    /** The book shown is being read aloud (TTS) now. */
    public boolean isTtsPlaying() {
        return TtsHelper.isTtsPlaying(bookPath, getBookIdInt());
    }

    /** The book takes gift rewards: the read menu's more menu offers them (with their guide). */
    public boolean canShowGiftGuide() {
        return giftRewardsManager.isEnabled();
    }

    /** The book open is an epub. */
    public boolean isEpubOpened() {
        return mIsOpenBook && bookItem != null
                && (bookItem.mType == FileItem.TYPE_EPUB || bookItem.mType == FileItem.TYPE_ZYEPUB);
    }

    /** The idea editor over the page closed (closed) or opened: pages turn again only once it is gone. */
    public void setIdeaDialogClosed(boolean closed) {
        setPageTouchEnabled(closed);
    }

    /** Taps and flings on the page turn it, or not (while a dialog over the page is up). */
    public void setPageTouchEnabled(boolean enabled) {
        pageTouchEnabled = enabled;
    }

    /**
     * An idea was published: its text (empty for an excerpt of the page alone), the page text it
     * is about, and whether it is for the writer alone.
     */
    public void setSearchKeyword(String text, String summary, boolean onlyMe) {
        hasNoSearchKeyword = TextUtils.isEmpty(text);
    }

    /** The book's update reminder on or off (it is off, turned on); kept as the server answers. */
    public void toggleUpdateNotify() {
        final boolean on = !updateNotifyOpened;
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + getBookIdInt() + "&set=" + (on ? 1 : 0)
                + "&usr=" + PluginRely.getUserName();
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        updateNotifyOpened = body.optBoolean("state", on);
                    }
                } catch (JSONException e) {
                }
            }
        }, null);
    }

    /** Reports a VIP purchase started from the lock page (offer, pay type). */
    public void trackBuyVip(VipOrderExt offer, int payType) {
        try {
            JSONObject jo = new JSONObject();
            fillTrackParams(jo);
            jo.put("position", "阅读页内容解锁");
            jo.put("content", offer.isContinue() ? "连续包月" : "单月");
            jo.put("pay_type", payType);
            MineRely.sensorsTrack("buy_vip", jo);
        } catch (JSONException e) {
        }
    }

    /** The read menu's "more" button shows its hint on the first opening of the menu. */
    public void showMoreMenuHint() {
        if (mReadMenuBar != null) {
            mReadMenuBar.showMoreHint(firstMenuOpen);
        }
    }

    /** Closes the window shown under id (a menu closes itself after a pick that opens a page). */
    public void dismissWindow(int id) {
        mControl.dissmiss(id);
    }

    /** Night reading on or off; the page and the read menu take the other colours at once. */
    public void toggleNightMode() {
        boolean night = !ConfigMgr.getInstance().getReadConfig().isNightMode();
        configChanger.enableNightMode(night, mBook != null && mBook.isFineBook());
        mIsNightTheme = night;
        if (mReadMenuBar != null) {
            mReadMenuBar.setNightCheck(night);
            mReadMenuBar.refreshWhenNightChanged();
        }
        if (mActivity != null) {
            mActivity.setBrightnessToConfig();
        }
        updateStatusBarLightMode();
        if (renderView != null) {
            renderView.invalidate();
        }
    }

    /** Reading across (landscape) or upright; the screen turns, and the choice is kept. */
    public void toggleLandscape() {
        int direction = isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(direction);
        mControl.dissmiss(WINDOW_READ_MENU);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(direction);
        }
    }

    /** The book's gift rewards page (the reward entry of the more menu), told where reading stands. */
    public void openCurrentUrlWithParams() {
        String url = giftRewardsManager.getTargetUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ReadJumpHelper.Companion.openWebTransparent(getActivity(), ReadJumpHelper.Companion.buildJumpUrl(url,
                getBookIdString(), getBookName(), String.valueOf(getCurrentChapterId()), getCurrentChapterName()));
    }

    /** The read menu's settings entry: the reader settings page; the menu closes. */
    public void showReadMenuSetting() {
        mControl.dissmiss(WINDOW_READ_MENU);
        openReaderSetting();
    }

    /**
     * The reading progress (from the read menu): a slider over the book's chapters; letting it
     * go goes to the start of the chapter picked. The read menu closes.
     */
    public AlertDialog showProgressWindow() {
        mControl.dissmiss(WINDOW_READ_MENU);
        if (!isBookOpened() || getActivity() == null) {
            return null;
        }
        final SeekBar bar = new SeekBar(getActivity());
        bar.setMax(Math.max(0, layoutCore.getCatalogCount() - 1));
        bar.setProgress(layoutCore.getChapIndexCur());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                gotoChapter(seekBar.getProgress());
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_menu_progress)
                .setView(bar)
                .create();
        dialog.show();
        return dialog;
    }

    /** The chapter list (from the read menu's catalog entry); closes the read menu. */
    public AlertDialog showChapterList(boolean fromMenuBar) {
        mControl.dissmiss(WINDOW_READ_MENU);
        return isBookOpened() ? showCatalog() : null;
    }

    /** Reports an opening of the read menu (open: how it was opened). */
    public void reportMenuAction(int open) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", getBookIdString());
        map.put("cid", String.valueOf(getCurrentChapterId()));
        map.put("open", String.valueOf(open));
        BEvent.event("read_menu_open", map);
    }

    /** The page is laid out and drawn anew, once the menu's change (e.g. ideas shown) is in. */
    public void scheduleRefresh() {
        getHandler().removeCallbacks(layoutRunnable);
        getHandler().post(layoutRunnable);
    }

    // ---- Called by the reader's presenter (app/presenter/BookBrowserPresenter) ----

    /** End of the ad-free reading that a watched reward video gave (ms since the epoch); 0: none. */
    public long freeAdEndTime;
    /** The presenter's top info bar (the red-packet bar) is kept hidden. */
    public boolean isTopInfoHidden;
    /** The chapter-reward entry's manager: its tap opens the book's reward page. */
    public com.torbedor.iReader.read.ui.manager.ChapterRewardManager chapterRewardManager =
            new com.torbedor.iReader.read.ui.manager.ChapterRewardManager();
    /** The half-screen fee page was opened from this page. */
    public boolean feePageOpened;
    private welfare.WelfarePanel welfarePanel;
    private TextView vipEntranceView;

    public void setFeePageOpened(boolean opened) {
        feePageOpened = opened;
    }

    /**
     * The VIP offer pop-up (imageUrl: its picture); its button opens jumpUrl. Closing it keeps it
     * away for the rest of the day (the presenter checks "show_vip_order_close_dialog_count").
     */
    public void showVipPopDialog(final String jumpUrl, String imageUrl) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("开通会员，免广告畅读")
                .setPositiveButton("去看看", (d, w) -> PluginRely.startActivityOrFragment(getActivity(), jumpUrl, null))
                .setNegativeButton("关闭", (d, w) -> SPHelperTemp.getInstance().setString("show_vip_order_close_dialog_count",
                        com.torbedor.iReader.tools.DATE.getDateYMD()))
                .show();
    }

    /** The read-recommend answer (null: it failed); a failure asked for by the user is told. */
    public void onReadRecommend(org.json.JSONObject json, boolean silent) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (json == null) {
            if (!silent) {
                APP.showToast(R.string.tip_net_error);
            }
            return;
        }
        // The read-end recommendation list (ReadEndRecommendListDialog) is not in the build yet.
        com.torbedor.iReader.tools.LOG.D("read_recommend", String.valueOf(json));
    }

    /** Shows the ad-free minutes left in the top bar's time text (R.id.tv_time). */
    public void updateFreeAdTime() {
        View root = getView();
        TextView time = root == null ? null : (TextView) root.findViewById(R.id.tv_time);
        long left = freeAdEndTime - System.currentTimeMillis();
        if (time != null && left > 0) {
            time.setText((left + 59_999L) / 60_000L + "分钟");
        }
    }

    /** The book's free state changed: the page is drawn anew. */
    public void updateFreeStatusView() {
        scheduleRefresh();
    }

    /**
     * The page shown moved: it is drawn anew, with its chapter's lock page and the one-cent float;
     * the reading tasks get today's and this book's reading time (ms) as the reader counts it.
     */
    private void pageMoved() {
        ReadTaskProgressNotifier.notifyProgress(readDuration, getBookIdInt());
        renderView.invalidate();
        refreshChapterLock();
        oneCentFlow();
        if (isChapterBook() && layoutCore.isMissingChap(layoutCore.getChapIndexCur())) {
            // Not on the device yet: downloaded, then read (one the user has not bought is refused;
            // its lock page shows from its order).
            orderChapter(getBookIdInt(), getCurrentChapterId(), false, true, true);
        }
    }

    /** The one-cent offer's float follows the chapter read: the presenter shows it from its chapter on. */
    private void oneCentFlow() {
        if (getView() instanceof android.widget.FrameLayout) {
            ((BookBrowserPresenter) mPresenter).loadOneCentBannerFlow(getCurrentChapterId(), getBookIdInt(),
                    (android.widget.FrameLayout) getView());
        }
    }

    private ViewGroup rightTopLayout() {
        View root = getView();
        return root == null ? null : (ViewGroup) root.findViewById(R.id.id_read_page_right_top_layout);
    }

    /** Takes the one-cent VIP offer's float off the page. */
    public void removeOneCentFloat() {
        ViewGroup parent = (ViewGroup) getView();
        View view = parent == null ? null : parent.findViewById(R.id.book_browser_float_view_id);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Shows the one-cent VIP offer's float (image: its picture) at the page's top right; a tap opens url. */
    public void showOneCentFloat(String image, final String url) {
        ViewGroup parent = (ViewGroup) getView();
        if (parent == null || parent.findViewById(R.id.book_browser_float_view_id) != null) {
            return;
        }
        TextView view = new TextView(getActivity());
        view.setId(R.id.book_browser_float_view_id);
        view.setText("1分钱开会员");
        view.setOnClickListener(v -> PluginRely.startActivityOrFragment(getActivity(), url, null));
        parent.addView(view, new android.widget.FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    /** Shows the VIP entrance in the top-right row: "SVIP" or "VIP", marked when the user is a member. */
    public void showVipEntrance(boolean svip, boolean isVipUser, boolean isVipBook) {
        ViewGroup parent = rightTopLayout();
        if (parent == null) {
            return;
        }
        if (vipEntranceView == null) {
            vipEntranceView = new TextView(getActivity());
            parent.addView(vipEntranceView);
        }
        vipEntranceView.setText((svip ? "SVIP" : "VIP") + (isVipUser ? "已开通" : isVipBook ? "免费读" : "开通"));
        vipEntranceView.setOnClickListener(isVipBook && !isVipUser ? v -> showVipBuyDialog(svip) : null);
        vipEntranceView.setVisibility(View.VISIBLE);
    }

    /** Hides the VIP entrance after delayMs. */
    public void hideVipEntrance(int delayMs) {
        if (vipEntranceView != null) {
            final TextView view = vipEntranceView;
            view.postDelayed(() -> view.setVisibility(View.GONE), Math.max(0, delayMs));
        }
    }

    /** No reward video is left for today, so reward entries are held back. */
    public boolean isRewardRestricted() {
        return com.torbedor.iReader.module.idriver.ad.AdUtil.getVideoTotalRemainCount() <= 0;
    }

    /** The app runs in lite mode (a plain reader, without rewards or welfare). */
    public boolean isRestrictedMode() {
        return com.torbedor.iReader.free.FreeControl.getInstance().isCurrentLiteMode();
    }

    public welfare.WelfarePanel getWelfarePanel() {
        if (welfarePanel == null && getActivity() != null) {
            welfarePanel = new welfare.WelfarePanel(getActivity());
        }
        return welfarePanel;
    }

    /** An audio book plays in the app's player. */
    public boolean isAudioPlaying() {
        return com.torbedor.iReader.voice.media.VoiceMediaManager.getInstance().getPlayState()
                == com.torbedor.iReader.voice.media.VoiceMediaManager.STATE_PLAYING;
    }

    /** The user listens: read aloud (TTS) or an audio book plays. */
    public boolean isListening() {
        return isTtsPlaying() || isAudioPlaying();
    }

    /** Opens chapter chapterIndex of book bookId when it is this page's book; reload: read it anew. */
    public void openChapter(int bookId, int chapterIndex, boolean reload, Object extra) {
        if (bookId == getBookIdInt()) {
            jumpToChapter(chapterIndex, reload);
        }
    }

    // ---- The chapter lock, the chapter order, the DRM, VIP-buy and idea dialogs (the unlock, order,
    // DRM, VIP-buy and idea listeners of BookBrowserFragment$*.java) ----

    /** The page's root view: the lock page goes over the page in it. */
    private ViewGroup pageRoot;
    /** The lock page over the page while the chapter shown is one to buy; null before one showed. */
    public UnlockOrderView unlockOrderView;
    /** The chapter (from 1) whose order was last asked for; 0: ask again. */
    private int orderAskedChapter;

    /**
     * The chapter shown changed, or an order came: a store book's chapter is asked for its order
     * once (the presenter caches a chapter's order under the book id and the chapter id from 1,
     * as the server gives one for a chapter the reader has not bought), and the lock page shows
     * over the page while the chapter shown has an order; its taps go to the unlock listener
     * (BookBrowserFragment$UnlockActionListener), its buy button to buyChapter.
     */
    public void refreshChapterLock() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            getHandler().post(this::refreshChapterLock);
            return;
        }
        if (!hasValidBook() || !isBookOpened() || pageRoot == null || getActivity() == null) {
            return;
        }
        int chapterId = getCurrentChapterId();
        com.torbedor.iReader.core.serializedEpub.bean.ReadOrder order = BookBrowserPresenter.orderCache.get(mBookId + chapterId);
        if (order == null && orderAskedChapter != chapterId) {
            orderAskedChapter = chapterId;
            ((BookBrowserPresenter) mPresenter).loadChapterPreview(mBookId, String.valueOf(chapterId));
        }
        if (order != null && unlockOrderView == null) {
            unlockOrderView = new UnlockOrderView(getActivity());
            unlockOrderView.setListeners(new BookBrowserFragment$UnlockActionListener(this), this::buyChapter);
            unlockOrderView.setBackgroundColor(layoutCore.getRenderConfig().getBgColor());
            pageRoot.addView(unlockOrderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (unlockOrderView != null) {
            unlockOrderView.bindOrder(order);
            unlockOrderView.setVisibility(order == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The lock page's buy button (tagged with the order's fee button): the chapter shown is bought
     * at the button's address; the answer goes to BookBrowserFragment$OrderHttpListener, which
     * puts a book read off the shelf on it and goes to the chapter bought.
     */
    public void buyChapter(View buyView) {
        com.torbedor.iReader.core.serializedEpub.bean.FeeButton button =
                (com.torbedor.iReader.core.serializedEpub.bean.FeeButton) buyView.getTag();
        if (button == null || TextUtils.isEmpty(button.mUrl)) {
            return;
        }
        com.torbedor.net.HttpChannel channel = new com.torbedor.net.HttpChannel();
        channel.setOnHttpEventListener(new BookBrowserFragment$OrderHttpListener(this, !isAddedToShelf(), getCurrentChapterId()));
        APP.showProgressDialog(APP.getString(R.string.loading_order));
        channel.getUrlString(URL.appendURLParam(button.mUrl));
    }

    /**
     * The reader's messages (sent through APP to the reader screen): a chapter's reading token
     * refused (412, as the token requests write it: book and chapter in arg1 and arg2, the
     * server's text and the reader's VIP status in the data) shows the DRM dialog; a chapter
     * ordered (91073, its id) is read anew; one that could not be ordered (90072) fails.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 412:
                showDrmDialog(new com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo(msg.what,
                        msg.getData().getString("KEY_TOKEN_INVALID_MSG"), msg.arg1, msg.arg2,
                        msg.getData().getInt("KEY_DRM_STATUS")));
                return true;
            case 91073:
                reloadChapter((Integer) msg.obj - 1);
                return true;
            case 90072:
                onChapterDownloaded(msg.arg1, msg.arg2, false);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    /**
     * The DRM dialog of a chapter the reader may not read (info): cancel, buy, and a third button
     * to read on (VIP status other than 1 and 3) or to become a member (1, 3); with pendingDraw,
     * an "I know" alone. Its buttons go to BookBrowserFragment$DrmDialogListener.
     */
    public void showDrmDialog(com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo info) {
        if (getActivity() == null) {
            return;
        }
        com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController controller =
                new com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController();
        controller.setListenerResult(new BookBrowserFragment$DrmDialogListener(this, info));
        controller.showDialog(getActivity(), info.msg, getString(R.string.drm_dialog_title), pendingDraw
                ? R.array.drm_dialog_btn_know : info.mStatus == 1 || info.mStatus == 3
                ? R.array.drm_dialog_btn_vip : R.array.drm_dialog_btn_read);
    }

    /** The (super) VIP purchase of the book, asked first (BookBrowserFragment$VipBuyDialogTask). */
    public void showVipBuyDialog(boolean svip) {
        int kind = svip ? 2 : 1;
        getHandler().post(new BookBrowserFragment$VipBuyDialogTask(this, kind, kind, svip));
    }

    /**
     * An idea on the page shown (the read menu's idea entry): the editor opens over the page
     * (BookBrowserFragment$XiangfaDialogTask) with the page's text as its excerpt, at the page's
     * place in the book and its number in the chapter.
     */
    public void showIdeaDialog() {
        if (!isBookOpened() || isWriteIdeaDisabled()) {
            return;
        }
        Bundle extras = IdeaDialog.createArgumentsWithHint(layoutCore.getPageContent(), null, "", false, hasValidBook(), true);
        getHandler().post(new BookBrowserFragment$XiangfaDialogTask(this, getBookIdString(),
                String.valueOf(getCurrentChapterId()), 0, getCurrentChapterName(), layoutCore.getPositionPercent(),
                layoutCore.getPageIndexCur(), extras));
    }
}
