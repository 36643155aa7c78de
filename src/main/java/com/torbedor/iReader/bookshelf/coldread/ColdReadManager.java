/*
 * Decides whether to reopen a reading-history book or open one server-recommended book at cold
 * start, and sets the floating continue-reading view's margins from device insets. A message from
 * requestColdBook leads to fetchColdRecBook, which checks two stored day keys and the network,
 * then calls the recommendation URL. A usable answer is checked on the UI thread before
 * openBookWithBundle opens the book. When flag E3 is "test", failures fall back to
 * openRecentBookIfFresh. Shared static flags (requestPending, openingBook, bookOpened, coldLoaded,
 * pendingBookId) carry state between these steps and the caller's screens.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.book.BookPathUtil;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.cache.CacheManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ColdRecBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 冷启动推荐书及继续阅读相关逻辑
 */
public class ColdReadManager {
    public static final String TAG = "ContinueRead";
    /**
     * Key in SPHelper whose stored time, if it falls today, makes fetchColdRecBook return before
     * any request.
     */
    public static String openTimeInstallKey = "open_cold_rec_book_time_install_time";
    /**
     * Tag for LOG.E on the recommendation path's drop-out branches.
     */
    public static String errorTag = "coldOpenRecBook";
    // 上次请求接口日期的存储键
    private static String lastOpenTimeKey = "last_open_cold_rec_book_time";
    /**
     * Together with bookOpened, read by canShowCold; neither is set anywhere in this class.
     */
    public static boolean coldLoaded;
    public static boolean loadingCold;
    public static boolean bookOpened;
    public static int coldThreshold = 2;
    // 为true时跳过请求，只记录今日已请求
    public static boolean skipRequest = false;
    /**
     * Written only through setColdOpening and read through isColdOpening.
     */
    private static boolean coldOpening = false;

    /**
     * A value above zero makes the UI-thread check in fetchColdRecBook report failure and skip
     * opening the recommended book.
     */
    public static int pendingBookId;

    public static int coldState = 1;
    /**
     * Holds the copy of coldState taken by saveState.
     */
    public static int savedState;

    public static void saveState() {
        savedState = coldState;
    }

    /**
     * 初始化继续阅读布局参数
     */
    public static void initLayoutBounds(int bottomTab, int topDevice) {
        // Negative insets are clamped to zero, so each margin is at least its fixed dp offset:
        // bottomTab -5 gives BOTTOM_MARGIN = 0 + dipToPixel2(60).
        if(bottomTab<0){
            bottomTab=0;
        }
        if(topDevice<0){
            topDevice=0;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "冷启动初始化设备参数：底部导航高度是：" + bottomTab + "--顶部状态栏高度是：" + topDevice);
        }
        // The top bound keeps 96 dp below the status bar and the bottom bound keeps 60 dp above
        // the bottom tab.
        FloatingLayout.MIN_TOP_MARGIN = topDevice + Util.dipToPixel2(96);
        FloatingLayout.BOTTOM_MARGIN = bottomTab + Util.dipToPixel2(60);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "冷启动初始化设备参数：顶部边界：" + FloatingLayout.MIN_TOP_MARGIN + "--底部边界：" +
                FloatingLayout.BOTTOM_MARGIN);
        }
        // The flag is set before initLayout runs, so code reached from initLayout already sees the
        // layout as ready.
        floatLayoutReady = true;
        FloatViewManager.getInstance().initLayout(isSkipShelf());
    }

    // 悬浮布局参数是否已初始化
    public static boolean floatLayoutReady = false;

    /**
     * Returns false, so dispatchBookItem leaves before calling FloatViewManager.
     */
    public static boolean isColdEnabled() {
        return false;
    }



    /**
     * 分发Book实体
     *
     * @param book 书籍实体
     */
    public static void dispatchBookItem(BookItem book) {
        if (!isColdEnabled()) {
            return;
        }
        // Null books and cartoons never reach the floating view.
        if (book == null || book.isCartoon()) {
            return;
        }
        FloatViewManager.getInstance().updateBook(book);
    }

    /**
     * 发送消息以请求冷启动推荐书
     */
    public static void requestColdBook() {
        // Marked pending before the message is sent; fetchColdRecBook clears the flag as its first
        // step.
        requestPending = true;
        // The handler for message 920054 is outside this class; presumably it reaches
        // fetchColdRecBook, which clears requestPending.
        APP.sendEmptyMessage(920054);
    }

    /**
     * Read and written only through isColdReadActive and setColdReadActive.
     */
    private static boolean coldReadActive = false;

    public static boolean isColdReadActive() {
        return coldReadActive;
    }

    public static void setColdReadActive(boolean active) {
        coldReadActive = active;
    }

    private static boolean isBookFinished(BookItem bookItem) {
        // With the "exp-2" experiment value, every book counts as finished, even a null one.
        if ("exp-2".equals(ABTestUtil.getReadGoldValue())) {
            return true;
        }
        if (bookItem == null) {
            return false;
        }
        // A book whose mBookOverStatus is 0 is never treated as finished.
        if (bookItem.mBookOverStatus == 0) {
            return false;
        }
        // 因为默认是0，为了判断最后一页的标记，阅读章节索引要有效
        return bookItem.mTotalChapCount - bookItem.mCurChapIndex == 0 &&
            (bookItem.mHasRead == 1 || bookItem.mCurChapIndex > 0);
    }

    /**
     * On a cold open, a missing BookItem or local file falls back to opening by book id and
     * resuming at the saved chapter and position. On a non-cold open, the same case does nothing.
     */
    public static void openHistoryModel(ReadHistoryModel recentModel, BookItem bookItem, boolean isColdOpen) {
        if (isColdOpen) {
            if (bookItem != null && FILE.isExist(recentModel.bookPath)) {
                openTtsBook(recentModel, bookItem);
            } else {
                // Asks the widget side to start TTS once the reader has opened the book.
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle _bundle = new Bundle();
                if (BookPathUtil.isValidPath(recentModel.bookPath)) {
                    _bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, recentModel.bookPath);
                }
                _bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, recentModel.chapIndex);
                _bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, recentModel.readposition);
                BookOpener.openBook(recentModel.getBookIdInt(), _bundle);
            }
        } else {
            if (bookItem != null && FILE.isExist(recentModel.bookPath)) {
                openTtsBook(recentModel, bookItem);
            }
        }
    }

    /**
     * 开启书籍TTS播放流程
     */
    public static void openTtsBook(final ReadHistoryModel info, final BookItem bookItem) {
        // info.bookId must parse as a decimal int, or Integer.parseInt throws. The local cover
        // path is used only when it exists in CacheManager; otherwise the network cover URL is
        // used.
        String coverPath = PATH.getBookCoverPath(info.bookPath);
        if (TextUtils.isEmpty(coverPath) || !CacheManager.exists(coverPath)) {
            coverPath = BookshelfManager.getCoverUrl(info.type, Integer.parseInt(info.bookId));// 直接从网络加
        }
        // 可播放
        TTSSaveBean ttsSaveBean = TtsUtils.createTtsBean(Integer.parseInt(info.bookId), info.bookPath,
            info.readposition, info.chapIndex, info.chapterName, false, coverPath);
        Bundle bundle = new Bundle();
        // Marks this as a resumed play, not a first open.
        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        // 同步服务端阅读进度
        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        // 使用阅读时间作为时间戳
        if (bookItem != null) {
            // Without a BookItem, no timestamp is put in the bundle.
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
        }
        TtsHelper.startPlay(ttsSaveBean, true, true, bundle);
    }

    /**
     * Looks at only the first two history records of the current user.
     */
    public static ReadHistoryModel getRecentHistory(boolean filterHasFinishedBook) {
        String uname = Account.getInstance().getUserName();
        //查询最近一次阅读记录
        List<ReadHistoryModel> listBooks =
            ReadHistoryManager.getInstance().queryByUser(uname);
        if (null == listBooks || listBooks.size() == 0) {
            return null;
        }
        ReadHistoryModel recentModel = listBooks.get(0);
        if (null == recentModel) {
            return null;
        }
        // When the flag is true, the newest record is returned without the finished-book check.
        if (filterHasFinishedBook) {
            return recentModel;
        }
        // TTS, listening and album records skip the finished check, since it reads a BookItem.
        if ("true".equals(recentModel.isLastReadStatusTTS) || recentModel.isTingOrAlbum()) {
            return recentModel;
        }
        BookItem bookItem = DBAdapter.getInstance().queryBookID(Integer.parseInt(recentModel.bookId));
        // If the newest book is finished, only the second record is tried. If that one is finished
        // too, or there is no second record, the result is null.
        if (isBookFinished(bookItem)) {
            if (listBooks.size() >= 2) {
                recentModel = listBooks.get(1);
                if (null == recentModel) {
                    return null;
                }
                if ("true".equals(recentModel.isLastReadStatusTTS) || recentModel.isTingOrAlbum()) {
                    return recentModel;
                }
                bookItem = DBAdapter.getInstance().queryBookID(Integer.parseInt(recentModel.bookId));
                if (isBookFinished(bookItem)) {
                    return null;
                }
                return recentModel;
            }
            return null;
        }
        return recentModel;
    }

    /**
     * 从历史记录中选出第一本超过阈值的书，没有则取第一本
     */
    public static ReadHistoryModel pickRecentModel() {
        // Counts come from queryCountMap(3, ids). The first id whose count is above 30 wins;
        // otherwise the first id is used. Example: ids [A, B, C] with counts A=10 and B=45 give B
        // and position 1. If none is over 30, A is returned with position 0.
        List<String> recentBooks = null;
        recentBooks = ReadHistoryManager.getInstance().queryRecentBookIds();
        String bookId = null;
        int position = 0;
        if (recentBooks != null && recentBooks.size() > 0) {
            HashMap<String, Integer> orderMap =
                ReadHistoryDb.getInstance().queryCountMap(3, recentBooks);
            if (orderMap != null && orderMap.size() > 0) {
                // 是否有超过阈值的历史书籍
                if (isOverThreshold(orderMap.get(recentBooks.get(0)))) {
                    bookId = recentBooks.get(0);
                } else {
                    // Scans from index 1 because index 0 was already checked.
                    for (int index = 1; index < recentBooks.size(); index++) {
                        // 逐次排查是否有超过阈值的书籍
                        if (isOverThreshold(orderMap.get(recentBooks.get(index)))) {
                            bookId = recentBooks.get(index);
                            position = index;
                            break;
                        }
                    }
                }
            }
            // Covers an empty or null count map and the case where no book is over the threshold.
            if (bookId == null) {
                bookId = recentBooks.get(0);
            }
        }
        if (bookId != null) {
            ReadHistoryModel readHistoryModel =
                ReadHistoryManager.getInstance().queryByBookId(bookId);
            // Stores the chosen index in the returned model's mDbPosition.
            readHistoryModel.mDbPosition = position;
            return readHistoryModel;
        }
        return null;
    }

    /**
     * True only while both coldLoaded and bookOpened are false.
     */
    public static boolean canShowCold() {
        return !coldLoaded && !bookOpened;
    }

    /**
     * 是否超过阈值
     */
    private static boolean isOverThreshold(Integer order) {
        // A null count, meaning a book absent from the map, is never over the threshold.
        return null != order && order.intValue() > 30;
    }

    /**
     * volatile so that a write on one thread is seen by readers on others; set by requestColdBook.
     */
    public static volatile boolean requestPending;
    /**
     * Start time of the latest request, used by the response handler to measure the 3 s window.
     */
    private static long requestStartTime;

    public static void fetchColdRecBook() {
        // Cleared first, so the flag is false again whichever return path follows.
        requestPending = false;
        // With skipRequest set, today is recorded as requested, so later calls today return at the
        // stored-date check.
        if(ColdReadManager.skipRequest){
            SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
            return;
        }
        // Nothing is done on a day when the SPHelper install-time key holds a time from today.
        if (DateUtils.isToday(SPHelper.getInstance().getLong(openTimeInstallKey, 0))) {
            return;
        }
        // Allows one request per day. The stored value is today's start time, and 0 means never
        // requested.
        long openTime = SPHelperTemp.getInstance().getLong(lastOpenTimeKey, 0);
        if (openTime != 0 && DATE.getTodayStartTime() == openTime) {
            return;
        }

        // 无网时不请求
        if (PluginRely.getNetTypeImmediately() == -1) {
            // Offline, the failure is reported, and only under flag E3 "test" is the recent book
            // opened; that path also records today.
            reportFail("无网");
            if ("test".equals(ABTestUtil.getFlagE3())) {
                openRecentBookIfFresh();
            }
            return;
        }
        // The URL passes through appendURLParam twice before the request.
        String url = URL.URL_COLD_START_REC_BOOK + "position=power_up_read";
        String appendedUrl = PluginRely.appendURLParam(url);
        String mUrl = PluginRely.appendURLParam(appendedUrl);
        requestStartTime = System.currentTimeMillis();
        // Event 0 is handled as a failed request, and event 5 as a response whose param holds the
        // JSON body; any other event is ignored.
        PluginRely.getUrlString(false, mUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object param, Object... objects) {
                if (event == 0) {
                    reportFail("网络异常，请求失败");
                    if ("test".equals(ABTestUtil.getFlagE3())) {
                        openRecentBook();
                    }
                } else if (event == 5) {
                    try {
                        // 记录今日已请求，不管是否在3s内
                        SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
                        // Example: a response 3500 ms after requestStartTime is dropped, while one
                        // at 2900 ms goes on.
                        if (System.currentTimeMillis() - requestStartTime > 3 * 1000) {
                            // 接口返回时间不在3s内，不处理
                            reportFail("返回数据超过3s，不处理");
                            LOG.E(errorTag, "返回数据超过3s，不处理");
                            return;
                        }
                        // A body that is not valid JSON throws here and ends in the catch block
                        // below.
                        JSONObject jsonObject = new JSONObject(param.toString());
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // A missing code reads as 0 through optInt and passes this check.
                        if (code != 0) {
                            // code参数不为0，不处理
                            reportFail("code不为0，msg为：" + msg);
                            if ("test".equals(ABTestUtil.getFlagE3())) {
                                openRecentBook();
                            }
                            return;
                        }
                        // The same body is parsed a second time with fastjson into ColdRecBook.
                        ColdRecBook coldRecBook = JSON.parseObject(param.toString(), ColdRecBook.class);
                        if (coldRecBook == null || coldRecBook.body == null || coldRecBook.body.books == null ||
                            coldRecBook.body.books.size() == 0) {
                            // 数据异常，不处理
                            reportFail("数据返回空");
                            LOG.E(errorTag, "数据返回空");
                            if ("test".equals(ABTestUtil.getFlagE3())) {
                                openRecentBook();
                            }
                            return;
                        }
                        // Under flag E3 "test", valid data is reported as a failure and not
                        // opened, because the recent-book path is used in that case.
                        if ("test".equals(ABTestUtil.getFlagE3())) {
                            reportFail("和504冷启动开书实验同时生效，不处理");
                            LOG.E(errorTag, "和504冷启动开书实验同时生效，不处理");
                            return;
                        }
                        // Only the first recommended book is used; its local BookItem and history
                        // record may each be null.
                        ColdRecBook.Book book = coldRecBook.body.books.get(0);
                        BookItem bookItem = DBAdapter.getInstance().queryBookID(book.id);
                        ReadHistoryModel recentModel =
                            ReadHistoryManager.getInstance().queryByBookId(String.valueOf(book.id));
                        // 检查是否在书架首页
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Opens only when the top fragment of the bookshelf activity is
                                // MainTabFragment.
                                Activity currActivity = PluginRely.getCurrActivity();
                                if (!(currActivity instanceof ActivityBookShelf) ||
                                    !(((ActivityBookShelf) currActivity).getCoverFragmentManager()
                                        .getTopFragment() instanceof MainTabFragment)) {
                                    // 不在主界面，不处理
                                    reportFail("不在主界面，不处理");
                                    LOG.E(errorTag, "不在主界面，不处理");
                                    return;
                                }
                                if (pendingBookId > 0) {
                                    // 当前有投放书
                                    reportFail("当前有投放书bookId为：" + pendingBookId);
                                    return;
                                }
                                // Success is reported before the open, and openBookWithBundle may
                                // still skip the open when the reader page is in front.
                                reportSuccess(book);
                                openBookWithBundle(book.id, bookItem, recentModel);
                            }
                        });
                    } catch (Throwable throwable) {
                        reportFail("出现异常了：" + throwable.getMessage());
                        if ("test".equals(ABTestUtil.getFlagE3())) {
                            openRecentBook();
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * Package-level entry point that only calls openRecentBookIfFresh.
     */
    static void openRecentBook() {
        openRecentBookIfFresh();
    }

    /**
     * Puts a file path in the bundle only when BookPathUtil accepts it, and a resume position only
     * when history exists.
     */
    private static void openBookWithBundle(int bookId, BookItem bookItem, ReadHistoryModel recentModel) {
        String bookPath = null;
        if (bookItem != null) {
            bookPath = bookItem.mFile;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("BookId", bookId);
        if (BookPathUtil.isValidPath(bookPath)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, bookPath);
        }
        bundle.putString(Activity_BookBrowser_TXT.KEY_FROM, BookOpener.COLD_REC_SOURCE);
        // With no history record, no chapter index or position is put, and the reader chooses
        // where to start.
        if(recentModel!=null){
            bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX,recentModel.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION,recentModel.readposition);
        }
        bundle.putBoolean(Activity_BookBrowser_TXT.KEY_IS_COLD_REC, true);
        // 当前不在阅读页时才开书
        if (APP.getCurrActivity() != null && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
            // Skipped when no current activity exists or the reader is already in front.
            PluginRely.openBook(bundle, true);
            // openingBook stays true for 500 ms after the open request and is then cleared on the
            // ireader handler.
            openingBook = true;
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openingBook = false;
                }
            }, 500);
        }
    }

    /**
     * A null book is reported as a failure, not a success.
     */
    private static void reportSuccess(ColdRecBook.Book book) {
        if (book == null) {
            reportFail("书籍返回为空");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receive_result", "success");
            jsonObject.put("item_id", book.id);
            jsonObject.put("book_name", book.bookName);
            // Both results go to the same "task_read_way" event, told apart by receive_result;
            // errors from building or sending the event are ignored.
            SensorsTracker.trackEvent("task_read_way", jsonObject);
        } catch (Throwable e) {
        }
    }

    /**
     * msg travels as err_message under receive_result "fail".
     */
    private static void reportFail(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receive_result", "fail");
            jsonObject.put("err_message", msg);
            SensorsTracker.trackEvent("task_read_way", jsonObject);
        } catch (Throwable e) {
        }
    }

    private static void openRecentBookIfFresh() {
        // Records today first, so the daily check in fetchColdRecBook also blocks reaching this
        // path again today.
        SPHelperTemp.getInstance().setLong(lastOpenTimeKey, DATE.getTodayStartTime());
        List<ReadHistoryModel> listBooks =
            ReadHistoryManager.getInstance().queryLatest(Account.getInstance().getUserName(), 1);
        if (null == listBooks || listBooks.size() == 0) {
           return;
        }
        final ReadHistoryModel first = listBooks.get(0);
        // A record still marked isDowning is not opened.
        if (first == null || first.isDowning) {
            return;
        }
        // 距上次读书时间超过两天不会冷启动打开
        if (DATE.getOffsetDay(System.currentTimeMillis(),first.updateTime) > 2) {
            // Example: if getOffsetDay returns 3 for the gap since first.updateTime, nothing
            // opens; 2 or less opens the book.
            return;
        }
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cold-open mark is set on the UI thread right before the open.
                first.isColdOpen = true;
                PluginRely.openBook(first);
            }
        });
    }

    /**
     * Acts only on a change of value, so repeated calls with the same value send nothing.
     */
    public static void setBookOpened(boolean opened) {
        if (opened != bookOpened) {
            bookOpened = opened;
            // Only the change to true sends "action_has_real_read" through LocalBroadcastManager,
            // and switches to the short view when isSkipShelf is true.
            if (bookOpened) {
                Intent mIntent = new Intent();
                mIntent.setAction("action_has_real_read");
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "开书成功，准备关闭继续阅读");
                }
                LocalBroadcastManager.getInstance(APP.getAppContext())
                    .sendBroadcast(mIntent);
                if (isSkipShelf()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "开书成功，切换为短组件");
                    }
                    FloatViewManager.getInstance().switchToShortView();
                }
            }
        }
    }

    /**
     * Set and later cleared by openBookWithBundle.
     */
    public static boolean openingBook;

    public static void setColdOpening(boolean opening) {
        coldOpening = opening;
    }

    public static boolean isColdOpening() {
        return coldOpening;
    }

    /**
     * Returns false, so initLayout receives false and setBookOpened never switches to the short
     * view.
     */
    public static boolean isSkipShelf() {
        return false;
    }
}
