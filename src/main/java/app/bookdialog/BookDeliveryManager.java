/*
 * Decides which book to push to a user at startup and then opens it, shows it or routes to another
 * screen. requestWithDelay posts MSG_REQUEST on a main-looper handler, and startRequest runs when
 * that message arrives. startRequest checks a stored success flag, a stored deadline and a per-day
 * hot-boot counter, then fetchPreference asks PreferenceRequester for a result through a
 * DeliveryCallback. A usable result reaches dispatchPreference through DeliveryResultTask. A
 * failure or an empty result reaches requestBook, which tries channel and registry book ids and
 * otherwise calls scheduleRetry, which re-posts MSG_REQUEST after a growing delay. State is shared
 * through static fields and SPHelperTemp keys, so it persists across launches.
 */
package app.bookdialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReader.ui.activity.toufang.UserPreferenceCategoryBean;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;

import app.support.ReaderStateRecover;

import org.json.JSONObject;

import v4.ReadEventStat;
import preference.ReaderPreferenceManager;
import bookshelf.ShelfBookRouter;
import channel.ChannelUtils;

/**
 * 书籍投放管理器
 * 负责：书籍请求、偏好选择、弹窗显示
 */
public class BookDeliveryManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static BookDeliveryManager instance;
    public static final String tag = "toufang";

    /**
     * The preference result that dispatchPreference acts on. Once it is non-null, fetchPreference
     * returns early, so this instance sends no further preference requests.
     */
    public UserPreferenceCategoryBean.PreferenceExtension extension;

    // 偏好请求器
    public static PreferenceRequester preferenceRequester;

    // SP Key
    public static final String REQUEST_TIMES_HOT_BOOT_KEY = "request_times_hot_boot_key";
    /**
     * Stores the attempt count for FROM_TOUFANG_START. startRequest increments it before each
     * fetch, and scheduleRetry reads it to pick the delay.
     */
    public static final String REQUEST_TIMES_SELECT_USER_KEY = "request_times_select_user_key";
    /**
     * Holds the date string of the last hot-boot counter reset. When today's DATE.getDateYMD()
     * differs from it, startRequest zeroes the hot-boot count, so the limit applies per day.
     */
    public static final String COLD_HOT_BOOT_KEY = "cold_hot_boot";
    /**
     * Book id compared by isSameBookSource. The default 0 never matches.
     */
    public static final String OPEN_TOUFANG_BOOK_ID_SOURCE_KEY = "open_toufang_book_id_source";
    /**
     * Once true, startRequest returns immediately for toufang and hot starts. onBookObtained and
     * DeliveryResultTask set it.
     */
    public static final String IS_REQUEST_SUCCESS_KEY = "is_request_success";

    // 启动来源
    public static final int FROM_TOUFANG_START = 1;
    /**
     * These start sources travel in Message.arg1 and DeliveryCallback.from, and they select the
     * branches in startRequest and scheduleRetry.
     */
    public static final int FROM_COLD_START = 2;
    public static final int FROM_HOT_START = 3;

    // 渠道
    public static String channel;
    /**
     * The only message type the handler reacts to. arg1 carries the start source.
     */
    public static final int MSG_REQUEST = 1;

    /**
     * Attempt number that scheduleRetry uses for its delay and that the stats events report. For
     * cold starts it lives only in memory and grows by one per retry. For the other starts it is
     * reloaded from SharedPreferences.
     */
    public int requestTimes;
    /**
     * Key for an absolute deadline in epoch milliseconds. After the deadline passes, toufang and
     * hot-start requests stop.
     */
    public static final String MAX_REQUEST_TIME_KEY = "max_request_time";
    public static boolean pendingRetry;
    public static boolean dialogShown;

    public static BookDeliveryManager getInstance() {
        if (instance == null) {
            instance = new BookDeliveryManager();
        }
        return instance;
    }

    /**
     * Runs on the main looper, so startRequest and everything it calls directly happen on the UI
     * thread, whichever thread posted the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST) {
                startRequest(msg.arg1);
            }
        }
    };

    /**
     * Static setter used by DeliveryResultTask. It must run before dispatchPreference, which reads
     * extension.
     */
    public static UserPreferenceCategoryBean.PreferenceExtension setExtension(BookDeliveryManager manager,
            UserPreferenceCategoryBean.PreferenceExtension extension) {
        manager.extension = extension;
        return extension;
    }

    /**
     * Fallback entry used when the preference request fails or returns incomplete data.
     */
    public static void requestBookAgain(BookDeliveryManager manager, int from) {
        manager.requestBook(from);
    }

    /**
     * Returns true only for a non-zero id equal to the stored one. The stored default is 0, so a
     * missing value never counts as a match.
     */
    private boolean isSameBookSource(int bookId) {
        int storedBookId = SPHelperTemp.getInstance().getInt(OPEN_TOUFANG_BOOK_ID_SOURCE_KEY, 0);
        return bookId != 0 && bookId == storedBookId;
    }

    /**
     * Re-posts MSG_REQUEST after a delay chosen by attempt number: 1 gives 1 s, 2 gives 10 s and 3
     * gives 20 s. 0 posts with no delay, and 4 or more stops and reports a failure event. For a
     * cold start the in-memory count rises 0→1→2→3→4, so the retries wait 1 s, 10 s and 20 s
     * before the fourth attempt reports. Toufang and hot starts read counters that startRequest
     * has already incremented, so their first failure sees 1.
     */
    private void scheduleRetry(int from) {
        Message message = handler.obtainMessage(MSG_REQUEST);
        message.arg1 = from;
        int delay = 0;
        switch (from) {
            case FROM_TOUFANG_START:
                requestTimes = SPHelperTemp.getInstance().getInt(REQUEST_TIMES_SELECT_USER_KEY, 0);
                break;
            case FROM_COLD_START:
                requestTimes += 1;
                break;
            case FROM_HOT_START:
                requestTimes = SPHelperTemp.getInstance().getInt(REQUEST_TIMES_HOT_BOOT_KEY, 0);
                break;
        }
        LOG.D(tag, "启动重试次数：" + requestTimes);
        if (requestTimes == 1) {
            delay = 1000;
        } else if (requestTimes == 2) {
            delay = 10000;
        } else if (requestTimes == 3) {
            delay = 20000;
        }
        if (requestTimes < 4) {
            handler.sendMessageDelayed(message, delay);
        } else {
            ReadEventStat.reportTaskEvent("task_general_getbook_result",
                    "-1", false, requestTimes, ChannelType.SOURCE_TT);
        }
    }

    /**
     * Fallback order: a numeric Hume channel greater than 0 is used directly as an SDK book id.
     * Otherwise the current channel id is looked up in the BD, GDT and KS registry maps in that
     * order. Only when none applies does a retry get scheduled. The channel must be a numeric
     * string, because Integer.parseInt throws NumberFormatException for anything else.
     */
    private void requestBook(int from) {

        if(!TextUtils.isEmpty(channel) && Integer.parseInt(channel) > 0){
            requestSdkBook(channel, ChannelType.SOURCE_SDK);
        }else if (BookIdRegistry.INSTANCE.getBdBookMap().containsKey(Device.getChannelId())) {
            String bookId = String.valueOf(BookIdRegistry.INSTANCE.getBdBookMap().get(Device.getChannelId()));
            if (!TextUtils.isEmpty(bookId)) {
                requestOtherBook(bookId, ChannelType.SOURCE_BD);
            }
        } else if (BookIdRegistry.INSTANCE.getGdtBookMap().containsKey(Device.getChannelId())) {
            String bookId = String.valueOf(BookIdRegistry.INSTANCE.getGdtBookMap().get(Device.getChannelId()));
            if (!TextUtils.isEmpty(bookId)) {
                requestOtherBook(bookId, ChannelType.SOURCE_GDT);
            }
        } else if (BookIdRegistry.INSTANCE.getKsBookMap().containsKey(Device.getChannelId())) {
            String bookId = String.valueOf(BookIdRegistry.INSTANCE.getKsBookMap().get(Device.getChannelId()));
            if (!TextUtils.isEmpty(bookId)) {
                requestOtherBook(bookId, ChannelType.SOURCE_KS);
            }
        } else {
            scheduleRetry(from);
        }


    }

    /**
     * Does nothing without a current activity. It sets the success flag first, so later
     * startRequest calls stop. It then opens chapter 1 of the book, records the add, shelves the
     * book, closes the selection screen and selects preference 1. Any Throwable, such as a
     * non-numeric bookId, is caught and printed, and the success flag keeps whatever value it had
     * by then.
     */
    private void onBookObtained(String bookId, String source) {
        try {
            if (APP.getCurrActivity() == null) return;
            SPHelperTemp.getInstance().setBoolean(IS_REQUEST_SUCCESS_KEY, true);
            int parsedBookId = Integer.parseInt(bookId);
            ShelfBookRouter.openBookChapterFrom(parsedBookId, 1, source);
            ReadEventStat.reportAddBook(bookId, "", "toufang");
            ReaderStateRecover.setRecoverState(6);
            PluginRely.addToBookShelf(parsedBookId);
            if (APP.getCurrActivity() instanceof SelectBookOldActivity) {
                APP.getCurrActivity().finish();
            }
            notifyPreference(1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The Hume channel string itself is passed as bookId, so it must parse as an int in
     * onBookObtained.
     */
    private void requestSdkBook(String bookId, String source) {
        ReadEventStat.reportTaskEvent("task_general_sdk_getbook_result",
                bookId, true, -1, source);
        LOG.D(tag, "SDK投放书的BookId----->" + bookId);
        onBookObtained(bookId, source);
    }

    /**
     * Reports success with attempt -1 before opening the book through onBookObtained.
     */
    private void requestOtherBook(String bookId, String source) {
        LOG.D(tag, "other投放Channel----->" + Device.getChannelId());
        LOG.D(tag, "other投放书的BookId----->" + bookId);
        LOG.D(tag, "other投放书的来源----->" + source);
        ReadEventStat.reportTaskEvent("task_general_getbook_result",
                bookId, true, -1, source);
        onBookObtained(bookId, source);
    }

    /**
     * The DeliveryCallback captures this manager and the start source, so the asynchronous result
     * routes back to the same branch logic. When extension is already set, no request goes out and
     * no callback or retry follows.
     */
    private void fetchPreference(final int from) {
        if (preferenceRequester == null) {
            preferenceRequester = new PreferenceRequester();
        }

        if (extension != null) return;

        LOG.D(tag, "数据发起请求from ：" + getFromName(from));

        preferenceRequester.requestPreference(new DeliveryCallback(this, from));


    }

    /**
     * The selection runs 500 ms later on the application handler instead of immediately. Only the
     * log line runs synchronously.
     */
    private void notifyPreference(final int preference) {
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReaderPreferenceManager.getInstance().selectPreference(preference);
            }
        }, 500);

        LOG.D(tag, "偏好选择--->" + preference);

    }

    /**
     * Writes the deadline only when none is stored (0), so later toufang starts keep the first
     * deadline. The offset 1000*60*60*24*7 = 604,800,000 ms is seven days and fits in an int
     * before it is added to the long time.
     */
    private void initMaxRequestTime() {
        if (SPHelperTemp.getInstance().getLong(MAX_REQUEST_TIME_KEY, 0) == 0l) {
            long time = Calendar.getInstance().getTimeInMillis() + 1000 * 60 * 60 * 24 * 7;
            SPHelperTemp.getInstance().setLong(MAX_REQUEST_TIME_KEY, time);
        }
    }

    /**
     * 延迟500ms后启动请求
     */
    public void requestWithDelay(int from) {
        // Only a toufang start sets the deadline. A hot start before any toufang start therefore
        // finds 0 stored and stops in startRequest.
        if (from == FROM_TOUFANG_START) {
            initMaxRequestTime();
            pendingRetry = false;
        }
        Message message = handler.obtainMessage(MSG_REQUEST);
        message.arg1 = from;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * 获取渠道
     */
    public String getChannel() {
        // Reads the Hume channel for the app context. startRequest catches whatever this throws.
        return ChannelUtils.getHumeChannel(APP.getAppContext());
    }

    /**
     * 根据投放来源处理投放数据
     */
    public void dispatchPreference() {
        // Acts on extension by source: "free" jumps to the main page only in free mode, "act"
        // opens a URL, "search" launches the search plugin, and "bk" adds and shows a book. An
        // unknown source does nothing except close the selection screen. An extension with a null
        // source or detail reports failure instead.
        if (APP.getCurrActivity() == null) return;

        Activity currentActivity = APP.getCurrActivity();
        if (extension != null && extension.getSource() != null && extension.getDetail() != null) {
            LOG.D(tag, "switch -> " + extension.getSource());
            switch (extension.getSource()) {
                case "free":
                    LOG.D(tag, "isFree " + FreeControl.getInstance().isCurrentFreeMode() + ", currentMode=" + FreeControl.getInstance().getCurrentMode());
                    if (FreeControl.getInstance().isCurrentFreeMode()) {
                        PluginRely.jumpToMainPage(currentActivity, 2);
                    }
                    break;
                case "act":
                    // The 2 s delay runs on the application handler, and the current activity is
                    // fetched again when the delay ends, because the screen may have changed or
                    // closed by then.
                    final String url = extension.getDetail();
                    LOG.D(tag, "startActivityOrFragment -> " + url);
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (APP.getCurrActivity() != null) {
                                PluginRely.startActivityOrFragment(APP.getCurrActivity(), url, null);
                            }
                        }
                    }, 2000);
                    break;
                case "search":
                    String search = extension.getDetail();
                    LOG.D(tag, "search" + search);
                    // The search plugin is installed from assets before launch so the launch can
                    // find it.
                    PluginManager.installAssetPlugin("pluginweb_search");
                    PluginFactory.launchSearchPlugin(currentActivity, search, 7, "");
                    break;
                case "bk":
                    String data = extension.getDetail();
                    try {
                        // Expects detail to be JSON with Data.DownloadInfo.FileId. A missing key
                        // or bad JSON throws JSONException, which the catch below logs, and the
                        // remaining steps of this case are skipped.
                        JSONObject object = new JSONObject(data).getJSONObject("Data").getJSONObject("DownloadInfo");
                        int bookID = object.getInt("FileId");
                        LOG.D(tag, "正常投放书的BookId----->" + bookID);

                        // This return leaves the whole method, so the selection-screen close after
                        // the switch is also skipped.
                        if (isSameBookSource(bookID)) {
                            return;
                        }
                        String bookName = object.optString("FileName");
                        bookName = Util.getLegalFileName(bookName);
                        PluginRely.addToBookShelf(bookID, bookName);
                        ReadEventStat.reportAddBook(String.valueOf(bookID), bookName, "定向推广添加");
                        ReaderStateRecover.setRecoverState(6);
                        ReadEventStat.reportTaskEvent("task_general_getbook_result", String.valueOf(bookID), true, requestTimes, ChannelType.INSTANCE.getSource());
                        // If the TXT reader is open on a different book, a dialog offers the new
                        // book. The same book needs no action. On any other screen the data goes
                        // to the JavaScript recommend action.
                        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            int currentBookId = ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getCurrentBookId();
                            LOG.D(tag, "currentBookId：" + currentBookId + "bookID：" + bookID);
                            if (currentBookId == bookID) {
                                LOG.D(tag, "同一本书 无需操作");
                            } else {
                                LOG.D(tag, "需要弹窗");
                                BookDialogLoader loader = new BookDialogLoader();
                                loader.showBookDialog(data, bookID, APP.getCurrActivity());

                            }
                        } else {
                            LOG.D(tag, "invokeJavascriptActionDoCommend");
                            PluginRely.invokeJavascriptActionDoCommend(data, ChannelType.INSTANCE.getSource());
                            LOG.D(tag, "invokeJavascriptActionDoCommend end");
                        }

                        // Maps category to a preference: 1 selects 1 and 3 selects 2, for example
                        // category 3 calls notifyPreference(2). Any other category selects
                        // nothing.
                        int category = extension.getCategory();
                        if (category == 1 || category == 3) {

                            notifyPreference(category != 3 ? category : 2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // 关闭当前Activity
            if (currentActivity instanceof SelectBookOldActivity) {
                ((SelectBookOldActivity) currentActivity).finish();
            }
        } else {
            // Incomplete or missing data: close the selection screen and report a failed fetch
            // with the current attempt count.
            if (currentActivity instanceof SelectBookOldActivity) {
                ((SelectBookOldActivity) currentActivity).finish();
            }
            ReadEventStat.reportTaskEvent("task_general_getbook_result", "-1", false, requestTimes, ChannelType.SOURCE_TT);
        }
    }

    /**
     * 开始请求
     */
    public void startRequest(int from) {
        // Refreshes the static channel on every request. If getChannel throws, the previous value
        // stays in place.
        LOG.D(tag, "请求from--->" + getFromName(from));
        try {
            channel = BookDeliveryManager.getInstance().getChannel();
            LOG.E(tag, " HumeSDK频道--->" + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cold start skips the success flag, the deadline and the counters, so only
        // scheduleRetry's attempt limit bounds it.
        if (from == FROM_COLD_START) {
            fetchPreference(from);
        } else {
            boolean isSuccess = SPHelperTemp.getInstance().getBoolean(IS_REQUEST_SUCCESS_KEY, false);
            long maxRequestTime = SPHelperTemp.getInstance().getLong(MAX_REQUEST_TIME_KEY, 0);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Stops when a book was already delivered or the deadline has passed. An unset
            // deadline (0) also stops here, because 0 <= current time.
            if (isSuccess || maxRequestTime <= currentTime) {
                return;
            }
            if (!DATE.getDateYMD().equals(SPHelperTemp.getInstance().getString(COLD_HOT_BOOT_KEY, ""))) {
                SPHelperTemp.getInstance().setInt(REQUEST_TIMES_HOT_BOOT_KEY, 0);
                SPHelperTemp.getInstance().setString(COLD_HOT_BOOT_KEY, DATE.getDateYMD());
            }
            // The counter is incremented before fetching, so scheduleRetry sees at least 1 on this
            // path.
            if (from == FROM_TOUFANG_START) {
                int requestTimes = SPHelperTemp.getInstance().getInt(REQUEST_TIMES_SELECT_USER_KEY, 0);
                SPHelperTemp.getInstance().setInt(REQUEST_TIMES_SELECT_USER_KEY, requestTimes + 1);
                fetchPreference(from);
            } else if (from == FROM_HOT_START) {
                int requestTimes = SPHelperTemp.getInstance().getInt(REQUEST_TIMES_HOT_BOOT_KEY, 0);
                LOG.D(tag, "热启动请求数" + requestTimes);
                // Allows counts 0 through 3, which gives at most four hot-start fetches per day
                // before the date reset.
                if (requestTimes < 4) {
                    SPHelperTemp.getInstance().setInt(REQUEST_TIMES_HOT_BOOT_KEY, requestTimes + 1);
                    fetchPreference(from);
                }
            }
        }
    }

    /**
     * Label for log lines only. An unknown source gives an empty string.
     */
    private String getFromName(int from) {
        switch (from) {
            case FROM_TOUFANG_START:
                return "投放启动";
            case FROM_COLD_START:
                return "冷启动";
            case FROM_HOT_START:
                return "热启动";
            default:
                return "";
        }
    }
}
