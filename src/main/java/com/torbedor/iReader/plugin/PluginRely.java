package com.torbedor.iReader.plugin;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.free.FreeControl;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.R;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the app lends to the code of its plug-in pages (and to its own code): the context and
 * current screen, the UI thread, toasts, in-app broadcasts, the account, the network and the
 * error reports. Each member hands over to the part of the app that does the work.
 */
public class PluginRely {

    /**
     * When the launch request (task_toufang_launch_req) came back.
     */
    public static long requestTime;
    /**
     * When the book of the launch (task_toufang_distribution_req) came back.
     */
    public static long getBookTime;
    /**
     * Whether the oaid was asked for, how long it took, and why it failed.
     */
    public static boolean oiadStartGet;
    public static long oaidGetTime;
    public static String oiadErrMsg;

    public static boolean isDebuggable() {
        Context context = APP.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    /**
     * The current screen is a reader (ActivityBase.isReadingPage()).
     */
    public static boolean isReadingPage() {
        Activity activity = APP.getCurrActivity();
        return activity instanceof com.torbedor.iReader.app.ui.ActivityBase
                && ((com.torbedor.iReader.app.ui.ActivityBase) activity).isReadingPage();
    }

    /**
     * Runs task now when called on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            APP.getMainHandler().post(task);
        }
    }

    /**
     * Gives the day's free listening time when it is due (TtsGiftManager's daily grant), then runs
     * task on the UI thread, whether it was given or not.
     */
    public static void tryAddGiveTempTTSDuration(Runnable task) {
        com.vellelor.cata.zyts.privilege.TtsGiftManager.getInstance().tryGrantTempDurationSimple(task);
    }

    /**
     * Sends action to the player service of playType (1 subscription, 2 audio book, 3 TTS): the
     * action alone names the service, each declaring its actions in the manifest (the application
     * points the intent at it). title and extras, when given, go with it.
     */
    public static void startService(int playType, String title, Bundle extras, String action) {
        if (action == null) {
            return;
        }
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }
        APP.getAppContext().startService(intent);
    }

    /** Turns the app's page-swipe gestures on or off (a page that takes its own touches turns them off). */
    public static void enableGesture(boolean enable) {
        APP.setEnableScrollToLeft(enable);
        APP.setEnableScrollToRight(enable);
    }

    /** The id of the book being listened to (the listening session's), "" with none. */
    public static String getTTSListenBookId() {
        int bookId = com.torbedor.iReader.read.TtsNew.TtsHelper.getCurrentBookId();
        return bookId > 0 ? String.valueOf(bookId) : "";
    }

    public static void showToast(String text) {
        APP.showToast(text);
    }

    public static void zyShowToast(String text) {
        APP.showToast(text);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /** Sends a local broadcast of action, with no extras. */
    public static void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    /** The current account's user name. */
    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    private static com.vellelor.cata.zyts.gold.GoldTaskManager goldTaskManager;

    /**
     * The gold task of this type (a red envelope ...) that may be done now, from the gold tasks
     * loaded last; taking it uses up one of its turns (GoldTaskManager.claimTask). Null when none.
     */
    public static com.torbedor.iReader.task.gold2.bean.GoldTasknd getTask(int type) {
        synchronized (PluginRely.class) {
            if (goldTaskManager == null) {
                goldTaskManager = new com.vellelor.cata.zyts.gold.GoldTaskManager();
            }
        }
        return goldTaskManager.claimTask(type);
    }

    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * When this process started, in wall-clock ms.
     */
    public static long getLaunTime() {
        return System.currentTimeMillis() - (SystemClock.uptimeMillis() - Process.getStartUptimeMillis());
    }

    /**
     * The app's cache folder, ending with "/".
     */
    public static String getCacheDir() {
        return APP.getAppContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * The server's base address, and the VIP page on it.
     */
    public static final String URL_BASE_PHP = URL.URL_BASE_PHP;
    public static final String URL_VIP_PAGE = URL.URL_BASE_PHP + "/zyam/app/app.php?ca=Vip.Index";

    /**
     * The size of a book cell of the bookshelf's grid, as the bookshelf last laid it out.
     */
    public static int GRID_VIEW_IMAGE_WIDTH;
    public static int GRID_VIEW_SINGLE_BOOK_HEIGHT;

    private static final ExecutorService WORK_THREAD = Executors.newCachedThreadPool();

    /**
     * Told of a request's events: 5 with the answer's text, 0 (or -1) when it failed; params are
     * the tags the caller passed.
     */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... params);
    }

    /**
     * A request in flight, to cancel.
     */
    public static class HttpChannelContainer {
        private final HttpChannel channel;

        HttpChannelContainer(HttpChannel channel) {
            this.channel = channel;
        }

        public void cancel() {
            channel.cancel();
        }
    }

    /**
     * Told when a progress dialog is cancelled.
     */
    public interface IPluginOnDialogEventListener {
        void onCancel(Object tag);
    }

    private static HttpChannel newChannel(final IPluginHttpListener listener, final Object... tags) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int code, Object data) {
                if (listener != null) {
                    listener.onHttpEvent(code, data, tags);
                }
            }
        });
        return channel;
    }

    /**
     * GETs url as text; useCache first hands over the answer kept from the last time (if any),
     * then the fresh one, which it keeps.
     */
    public static <T> HttpChannelContainer getUrlString(boolean useCache, String url, IPluginHttpListener listener, T tag) {
        return getUrlString(useCache, useCache, url, listener, tag);
    }

    /**
     * GETs url as text; useCache first hands over the answer kept from the last time (if any),
     * saveCache keeps this answer for next time.
     */
    public static <T> HttpChannelContainer getUrlString(boolean useCache, boolean saveCache, String url, IPluginHttpListener listener, T tag) {
        int mode = useCache ? HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType() : HttpChannel.CacheMode.NET_ONLY.getRequstType();
        return getUrlString(mode, saveCache, url, listener, tag);
    }

    /**
     * GETs url as text, like getUrlString(useCache, saveCache, url, listener, tag).
     */
    public static <T> HttpChannelContainer getUrlString2(boolean useCache, String url, IPluginHttpListener listener, T tag, boolean saveCache) {
        return getUrlString(useCache, saveCache, url, listener, tag);
    }

    /**
     * GETs url as text with the given HttpChannel.CacheMode request type.
     */
    public static <T> HttpChannelContainer getUrlString(int cacheMode, String url, IPluginHttpListener listener, T tag) {
        return getUrlString(cacheMode, cacheMode != HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, listener, tag);
    }

    private static HttpChannelContainer getUrlString(int cacheMode, boolean saveCache, String url, IPluginHttpListener listener, Object tag) {
        HttpChannel channel = newChannel(listener, tag);
        channel.getUrlString(url, cacheMode, saveCache ? 1 : 0);
        return new HttpChannelContainer(channel);
    }

    /**
     * POSTs body (form-encoded parameters) to url; the answer's text comes as event 5.
     */
    public static <T> HttpChannelContainer postUrlString(boolean useCache, String url, IPluginHttpListener listener, T tag, String body) {
        return postUrlString(useCache, url, listener, tag, body, null);
    }

    /**
     * As above, with the body's content type (empty: form-encoded).
     */
    public static <T> HttpChannelContainer postUrlString(boolean useCache, String url, IPluginHttpListener listener, T tag, String body, String contentType) {
        HttpChannel channel = newChannel(listener, tag);
        if (contentType != null && contentType.length() > 0) {
            channel.setHeader("Content-Type", contentType);
        }
        channel.post(url, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        return new HttpChannelContainer(channel);
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    /**
     * @param withUser  also the user's session parameters
     * @param withBoxId also the device's anti-fraud box id
     */
    public static String appendURLParam(String url, boolean withUser, boolean withBoxId) {
        return URL.appendURLParam(url, withUser, withBoxId);
    }

    public static String appendURLParamAndBoxId(String url) {
        return URL.appendURLParamAndBoxID(url);
    }

    /**
     * Signs params: adds "timestamp", then "sign", the MD5 of all of them sorted by name.
     */
    public static void addSignParam(Map<String, String> params) {
        BaseAccountHandler.addHashSignature(params);
    }

    /**
     * Signs params together with the parameters that url already carries.
     */
    public static void addSignParam(String url, Map<String, String> params) {
        BaseAccountHandler.signUrlParams(url, params);
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /**
     * The device's IMEI; origin asks for the one the system gives, not the app's stand-in.
     */
    public static String getIMEI(boolean origin) {
        return origin ? DeviceInfor.getOriginIMEI() : DeviceInfor.getIMEI();
    }

    /**
     * The device's oaid, as the oaid helper stored it once it got it ("" before).
     */
    public static String getOaid() {
        return DeviceInfor.getOaid();
    }

    public static String getChannelId() {
        return Device.getChannelId();
    }

    public static String getAppName() {
        return APP.getString(R.string.app_name);
    }

    /**
     * The app's version code.
     */
    public static int getAPIVersion() {
        return DeviceInfor.getAppVersionCode(APP.getAppContext());
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId);
    }

    public static int getDimen(int resId) {
        return APP.getResources().getDimensionPixelSize(resId);
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static boolean inQuickClick(long interval) {
        return Util.inQuickClick(interval);
    }

    /**
     * The network type (DeviceInfor.NET_TYPE_*), -1 without a network.
     */
    public static int getNetType() {
        return DeviceInfor.getNetType();
    }

    public static int getNetTypeImmediately() {
        return DeviceInfor.getNetType(APP.getAppContext());
    }

    public static Handler getIreaderHander() {
        return APP.getMainHandler();
    }

    public static void logI(String tag, String msg) {
        LOG.I(tag, msg);
    }

    /**
     * Asks for the reading reminders and puts them into the system calendar again, for users who
     * turned calendar reminders on. The reminder list comes from the server's calendar config;
     * neither it nor the calendar event types are part of this build, so there is nothing to add.
     */
    public static void requstAndAddCalendarReminder() {
    }

    public static boolean getSPBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public static void setSPBoolean(String key, boolean value) {
        SPHelper.getInstance().setBoolean(key, value);
    }

    public static String getSPString(String key, String defValue) {
        return SPHelper.getInstance().getString(key, defValue);
    }

    public static void setSPString(String key, String value) {
        SPHelper.getInstance().setString(key, value);
    }

    /** Text that is not JSON of that shape throws org.json.JSONException. */
    public static <T> T jsonToObject(String json, Class<T> clazz) throws com.torbedor.iReader.exception.JSONCodeException, org.json.JSONException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new org.json.JSONException(e.getMessage());
        }
    }

    public static <T> List<T> jsonToArray(String json, Class<T> clazz) throws com.torbedor.iReader.exception.JSONCodeException, org.json.JSONException {
        try {
            return JSON.parseArray(json, clazz);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new org.json.JSONException(e.getMessage());
        }
    }

    public static void submitTaskOnWorkThread(Runnable task) {
        WORK_THREAD.execute(task);
    }

    public static void showProgressDialog(String message, final IPluginOnDialogEventListener listener) {
        APP.showProgressDialog(message, listener == null ? null : new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object tag) {
                listener.onCancel(tag);
            }
        });
    }

    public static void showProgressDialog(Activity activity, String message) {
        APP.showProgressDialog(message);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static void hideProgressDialog(Activity activity) {
        APP.hideProgressDialog();
    }

    /** Opens the detail page of the book bookId over the current activity. */
    public static void openBookDetail(String bookId) {
        Bundle args = new Bundle();
        args.putString("bookid", bookId);
        DynPluginLauncher.startPluginFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", args, -1, true);
    }

    /**
     * Opens url (a web page, "plugin://" or "page://" address) over activity.
     */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        DynPluginLauncher.startActivityOrFragment(activity, url, bundle);
    }

    /**
     * Runs a JSON command ({"Action": name, "Data": {...}}) through the app's JavaScript action,
     * as a page would; from: where the command comes from.
     */
    public static void invokeJavascriptActionDoCommend(String command, String from) {
        LOG.D("JavascriptAction", "command from " + from);
        new com.torbedor.iReader.online.JavascriptAction().do_command(command);
    }

    public static void captureException(Throwable e) {
        Sentry.captureException(e);
    }

    public static void captureMessage(String message) {
        Sentry.captureMessage(message);
    }

    public static void captureEvent(SentryEvent event) {
        Sentry.captureEvent(event);
    }

    /**
     * Reports an error the app met without a crash: message, its kind (type) and data.
     */
    public static void reportCustomErr(String message, String type) {
        reportCustomErr(message, type, null, null);
    }

    public static void reportCustomErr(String message, String type, Map<String, String> data) {
        reportCustomErr(message, type, null, data);
    }

    public static void reportCustomErr(String message, String type, Throwable e, Map<String, String> data) {
        SentryEvent event = new SentryEvent(e);
        Message msg = new Message();
        msg.setMessage(message);
        event.setMessage(msg);
        event.setLevel(SentryLevel.ERROR);
        event.setTag("self_event_type", type);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                event.setExtra(entry.getKey(), entry.getValue());
            }
        }
        Sentry.captureEvent(event);
    }

    /**
     * Reports a crash that the caller caught, under its name.
     */
    public static void throwCustomCrash(String name, Throwable e) {
        Sentry.captureException(new RuntimeException(name, e));
    }

    // ---- image loading (com.torbedor.iReader.cache) ----

    /** Loads url at about width x height (0: its own size) and answers listener on the main thread. */
    public static void loadImage(String url, com.torbedor.iReader.cache.glide.ZyImageLoaderListener listener,
                                 int width, int height, android.graphics.Bitmap.Config config) {
        com.torbedor.iReader.cache.glide.ZyImageLoader.getInstance().get(url, listener, width, height, config);
    }

    /** Shows the image at url in view, at about width x height (0: the view's size). */
    public static void loadImage(android.widget.ImageView view, String url, int width, int height,
                                 android.graphics.Bitmap.Config config) {
        com.torbedor.iReader.cache.glide.ZyImageLoader.getInstance().load(view, url, width, height, config);
    }

    /** Loads url, kept in the file cacheKey, at about width x height through the VolleyLoader. */
    public static void volleyGetWh(com.torbedor.iReader.cache.ImageListener listener, String url, String cacheKey,
                                   int width, int height) {
        com.torbedor.iReader.cache.VolleyLoader.getInstance().get(url, cacheKey, listener, width, height);
    }

    /** As volleyGetWh(listener, url, cacheKey, width, height); the loader decodes every image as ARGB_8888. */
    public static void volleyGetWh(com.torbedor.iReader.cache.ImageListener listener, String url, String cacheKey,
                                   int width, int height, android.graphics.Bitmap.Config config) {
        volleyGetWh(listener, url, cacheKey, width, height);
    }

    /**
     * The colours of the reader's current theme, for views drawn over a book's page.
     */
    public static class ReadThemeConfig {
        public int fontColor;
        public int infoBgColor;
        public boolean isNightMode;
    }

    /**
     * Told when a book's details have loaded (info) or failed.
     */
    public interface OnLoadBookInfoListener {
        void onError(Exception e);

        /** info: the book's details as the loader read them. */
        void onFinish(int code, String msg, Object info);
    }

    /**
     * Told when a book's chapter list has loaded (list holds its chapters) or failed.
     */
    public interface OnChapterLoadListener {
        void onError(Exception e);

        void onFinish(int code, int count, String msg, List list);
    }

    /**
     * Told of the audio player's state.
     */
    public interface OnPlayStateChangedListener {
        void onMediaError(int what, int extra, Exception e);

        void onPlayerStateChanged(Bundle info, int state);

        void loadPlayTasker(int bookId, int chapterId);

        void cancel(int bookId, int chapterId);

        void loadFeeTasker(Bundle info);

        void loadPlayTaskerFinish(Bundle info);

        void onBufferingProgressChanged(Bundle info, int percent);

        void onMediaParepared(Bundle info, int duration);

        void onPlayPositionChanged(Bundle info, int position);
    }

    /** The listeners told of the player's state (the reading history redraws its play icons). */
    static final java.util.List<OnPlayStateChangedListener> PLAY_STATE_CALLBACKS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addPlayStateCallback(OnPlayStateChangedListener listener) {
        if (listener != null && !PLAY_STATE_CALLBACKS.contains(listener)) {
            PLAY_STATE_CALLBACKS.add(listener);
        }
    }

    public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
        PLAY_STATE_CALLBACKS.remove(listener);
    }

    /** The store book bookId is on the shelf. */
    public static boolean isExistInBookshelf(int bookId) {
        return com.torbedor.iReader.DB.DBAdapter.getInstance().queryBookIDIsExist(bookId);
    }

    /** Puts an audio book on the shelf: "type" (book type code), "albumId" and "albumName". */
    public static void add2Bookshelf(java.util.HashMap<String, String> params) {
        int bookId;
        try {
            bookId = Integer.parseInt(params.get("albumId"));
        } catch (NumberFormatException e) {
            return;
        }
        com.torbedor.iReader.read.Book.BookItem book = new com.torbedor.iReader.read.Book.BookItem();
        book.mBookID = bookId;
        book.mName = params.get("albumName");
        book.mType = Integer.parseInt(params.get("type"));
        insertShelfBook(book);
    }

    /**
     * Puts the store book bookId, whose file is not here yet, on the shelf, with what the reading
     * history knows of it; its chapters are fetched when it is opened.
     */
    public static void addToBookShelf(int bookId) {
        addToBookShelf(bookId, null);
    }

    /** As addToBookShelf(bookId); name is the book's name where the reading history has none. */
    public static void addToBookShelf(int bookId, String name) {
        com.torbedor.iReader.read.Book.BookItem book = new com.torbedor.iReader.read.Book.BookItem();
        book.mBookID = bookId;
        book.mName = name;
        com.torbedor.iReader.read.history.model.ReadHistoryModel history =
                com.vellelor.cata.zyts.history.ReadHistoryManager.getInstance().findByBookId(String.valueOf(bookId));
        if (history != null) {
            book.mName = history.bookName;
            book.mFile = history.bookPath;
            book.mType = history.type;
            book.mReadPosition = history.readposition;
        }
        if (android.text.TextUtils.isEmpty(book.mFile)) {
            book.mFile = PATH.getSerializedEpubChapPathName(bookId, 1);    // its first chapter
        }
        insertShelfBook(book);
    }

    private static void insertShelfBook(com.torbedor.iReader.read.Book.BookItem book) {
        if (com.torbedor.iReader.DB.DBAdapter.getInstance().queryBookIDIsExist(book.mBookID)) {
            return;
        }
        com.torbedor.iReader.DB.DBAdapter.getInstance().insertBook(book);
    }

    /**
     * Opens the book of a reading history entry where it was left: a store book by its id, a
     * local one (id 0) by its file.
     */
    public static void openBook(com.torbedor.iReader.read.history.model.ReadHistoryModel model) {
        Bundle extras = new Bundle();
        extras.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_BOOK_PATH, model.bookPath);
        extras.putInt(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, model.chapIndex);
        extras.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_READ_POSITION, model.readposition);
        int bookId = model.getBookIdInt();
        if (bookId > 0) {
            com.torbedor.iReader.Entrance.BookOpener.openBook(bookId, extras);
        } else if (model.bookPath != null && model.bookPath.length() > 0) {
            com.torbedor.iReader.Entrance.BookOpener.startReader(extras);
        }
    }

    /**
     * Opens the reader on the book that extras name (Activity_BookBrowser_TXT's keys); newTask:
     * the reader starts in a task of its own (the callers open it from outside a screen's flow).
     */
    public static void openBook(Bundle extras, boolean newTask) {
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.class);
        intent.putExtras(extras);
        if (newTask || activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the shelf's ad pendant (the small floating ad) over activity, when the ad module has
     * one to give.
     */
    public static void showAdPendant(Activity activity) {
        if (activity == null) {
            return;
        }
        com.torbedor.iReader.module.proxy.AdProxy adProxy =
                com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(com.torbedor.iReader.module.proxy.AdProxy.class);
        if (adProxy == null) {
            return;
        }
        com.torbedor.iReader.module.idriver.ad.IAdView pendant = adProxy.getAdView(activity, getIreaderHander(), "shelf_pendant");
        if (pendant != null) {
            pendant.loadAd();
        }
    }

    /** Opens the reader on the book file at bookPath; newTask as in openBook(Bundle, boolean). */
    public static void openBook(String bookPath, boolean newTask) {
        Bundle extras = new Bundle();
        extras.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
        openBook(extras, newTask);
    }

    /**
     * Told, once a second, what remains of the alarm clock (ms), and when it rings.
     */
    public interface ProxyAlarmClockCallback {
        void clockTimer(long curMills);

        void clockTimerFinish();
    }

    /**
     * Told what the user answered in the dialog that asks to let the app notify.
     */
    public interface IPluginOnNotificationApplyDialogListener {
        void onConfirmResult(boolean result);
    }

    /**
     * The listeners of the new-user recommendation task.
     */
    public interface IRecommendTaskWrapper {
        interface TaskCompleteListener {
            void onComplete();
        }

        interface UserStateCallback {
            void onResult(boolean show);
        }
    }

    private static final String KEY_TIME_SELECT_INDEX = "tts_time_select_index";
    private static final long CLOCK_TICK = 1000L;
    private static final ArrayList<ProxyAlarmClockCallback> sClockCallbacks = new ArrayList<>();
    /**
     * When the alarm clock rings (uptime ms), 0 while it is off.
     */
    private static long sClockEnd;
    private static final Runnable sClockTick = new Runnable() {
        @Override
        public void run() {
            long left = getClockingTime();
            if (left <= 0) {
                sClockEnd = 0;
                for (ProxyAlarmClockCallback callback : new ArrayList<>(sClockCallbacks)) {
                    callback.clockTimerFinish();
                }
                return;
            }
            for (ProxyAlarmClockCallback callback : new ArrayList<>(sClockCallbacks)) {
                callback.clockTimer(left);
            }
            APP.getMainHandler().postDelayed(this, Math.min(CLOCK_TICK, left));
        }
    };

    /**
     * Starts (or restarts) the alarm clock to ring in millis ms.
     */
    public static void startAlarmClock(long millis) {
        APP.getMainHandler().removeCallbacks(sClockTick);
        sClockEnd = SystemClock.uptimeMillis() + millis;
        APP.getMainHandler().post(sClockTick);
    }

    public static void cancelAlarmClock() {
        APP.getMainHandler().removeCallbacks(sClockTick);
        sClockEnd = 0;
    }

    /**
     * What remains of the alarm clock in ms, 0 when it is off.
     */
    public static long getClockingTime() {
        return sClockEnd == 0 ? 0 : Math.max(0, sClockEnd - SystemClock.uptimeMillis());
    }

    public static List<ProxyAlarmClockCallback> getAlarmClockCallbacks() {
        return sClockCallbacks;
    }

    public static void addClockTimerCallback(ProxyAlarmClockCallback callback) {
        if (callback != null && !sClockCallbacks.contains(callback)) {
            sClockCallbacks.add(callback);
        }
    }

    public static void removeClockTimerCallback(ProxyAlarmClockCallback callback) {
        sClockCallbacks.remove(callback);
    }

    /**
     * Which of the listening timer's choices is selected (0: none), kept across starts.
     */
    public static int getTimeSelectIndex() {
        return SPHelper.getInstance().getInt(KEY_TIME_SELECT_INDEX, 0);
    }

    public static void setTimeSelectIndex(int index) {
        SPHelper.getInstance().setInt(KEY_TIME_SELECT_INDEX, index);
    }

    /**
     * Whether the user lets the app send push messages (settings).
     */
    public static boolean getEnablePush() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage;
    }

    /**
     * Whether the user lets the app recommend books for them (settings).
     */
    public static boolean getEnableRecommend() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend;
    }

    /**
     * The file in the cache folder that the image at url is kept in (also its cache key).
     */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCacheDir() + (url == null ? 0 : url.hashCode());
    }

    /**
     * Seconds the user has read (not listened) today, all books.
     */
    public static int getTodayReadingTime() {
        return ReadHistoryDb.getInstance().getTodayReadingTime();
    }

    /**
     * Whether the user has gone through the reading-preference choice (the "select" page).
     */
    public static boolean hasShowedSelect() {
        return SPHelper.getInstance().getBoolean("has_show_select_guide", false);
    }

    /**
     * Whether the app runs in free mode (reading paid for by ads).
     */
    public static boolean isCurrentFreeMode() {
        return FreeControl.getInstance().isCurrentFreeMode();
    }

    /**
     * Whether the user reads free of ads now (ad-free time left).
     */
    public static boolean isFreeAd() {
        return AdUtil.isInNoAdTime();
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoginSuccess();
    }

    /**
     * Makes pageInfo (page_type, page) the analytics' current page; false when it already was.
     */
    public static boolean getResultBySetPageInfo(Bundle pageInfo) {
        return pageInfo != null && SensorsTracker.updatePageBundle(new Bundle(pageInfo));
    }

    public static void setPageInfo(Bundle pageInfo) {
        getResultBySetPageInfo(pageInfo);
    }

    /**
     * Reports a special event (content) of kind type, with tags as breadcrumbs.
     */
    public static void captureSpecialEvent(String content, String type, Map<String, String> tags) {
        app.sentry.SentryReporter.captureSpecialEvent(content, type, tags);
    }

    /** Reports a click event with the given values (the behaviour collector's click event). */
    public static void clickEvent(Map<String, String> values, boolean realtime, Object config) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.clickEvent(values, realtime, config);
    }

    /** Opens the main screen on the main tab tabIndex (MainTabConfig's tab index). */
    public static void jumpToMainPage(Activity activity, int tabIndex) {
        jumpToMainPage(activity, null, tabIndex);
    }

    /**
     * Opens the main screen (ActivityBookShelf, brought back to the front if it is open) on the main
     * tab tabIndex, under the key MainTabFragment keeps its tab in ("tabFocus"); args go with it as
     * the extras that the main screen hands to its tabs.
     */
    public static void jumpToMainPage(Activity activity, Bundle args, int tabIndex) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("tabFocus", tabIndex);
        activity.startActivity(intent);
    }

    /** Turns on the update reminder of book bookId (the server tells of its new chapters). */
    public static void subscribeBook(int bookId) {
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=1&usr="
                + Account.getInstance().getUserName();
        getUrlString(false, appendURLParam(url), null, null);
    }

    /**
     * Opens the sign-in screen, as LoginLauncher.startLoginInternal does (result code 28672), by
     * the screen's name: the sign-in screens come into the build with the account part.
     */
    public static void login(Activity activity) {
        login(activity, (Bundle) null);
    }

    /**
     * Opens the sign-in screen as login(Activity) does (through AccountHelper, which hears how it
     * closes); onLoggedIn runs once an account has signed in, and is dropped when the screen closes
     * without a sign-in.
     */
    public static void login(Activity activity, final Runnable onLoggedIn) {
        if (onLoggedIn != null) {
            final com.torbedor.iReader.account.AccountChangeAdapter signedIn =
                    new com.torbedor.iReader.account.AccountChangeAdapter() {
                        @Override
                        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
                            com.torbedor.iReader.account.AccountChangeNotifier.getInstance().removeCallback(this);
                            onLoggedIn.run();
                            return false;
                        }
                    };
            com.torbedor.iReader.account.AccountChangeNotifier.getInstance().addCallback(signedIn);
            com.torbedor.iReader.account.AccountHelper.launchLoginForResult(activity, 0,
                    new com.torbedor.iReader.account.AccountHelper.FinishListener() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            if (!isSuccess) {
                                com.torbedor.iReader.account.AccountChangeNotifier.getInstance().removeCallback(signedIn);
                            }
                        }
                    });
            return;
        }
        login(activity, (Bundle) null);
    }

    /** Opens the sign-in screen as login(Activity) does, with extra as its "launcherExtraParam". */
    public static void login(Activity activity, Bundle extra) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.torbedor.iReader.account.Login.ui.LoginActivity");
        if (extra != null) {
            intent.putExtra("launcherExtraParam", extra);
        }
        activity.startActivityForResult(intent, 28672);
    }

    /**
     * Opens the privilege (VIP) order page of kind type through TtsGiftManager's single entry,
     * asking for sign-in first when mustLogin is set; bundle carries event_source_detail and the
     * fee page's extras.
     */
    public static void jumpToPrivilegeOrder(int type, boolean mustLogin, Bundle bundle) {
        com.vellelor.cata.zyts.privilege.TtsGiftManager.getInstance().openPrivilegePage(type, mustLogin, -1, bundle);
    }

    /** The request code of the permission asks made by checkPermissionIfNotRequest. */
    public static final int REQUEST_CODE_CHECK_PERMISSION = 7301;

    /**
     * Runs onGranted when every permission is held; else asks the system for them. Granted then:
     * onGranted runs. Refused: a dialog with rationale offers the system settings (onSettings
     * runs on confirm, onSettingsCancel on cancel); onDenied runs first. Null runnables are
     * skipped.
     */
    public static void checkPermissionIfNotRequest(final String[] permissions, final String rationale,
                                                   final Runnable onGranted, final Runnable onDenied,
                                                   final Runnable onSettings, final Runnable onSettingsCancel) {
        boolean all = true;
        for (String p : permissions) {
            if (!com.vellelor.cata.zyts.permission.FeatureSwitch.hasPermission(p)) {
                all = false;
                break;
            }
        }
        if (all) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        com.vellelor.cata.zyts.permission.FeatureSwitch.requestPermissions(permissions, REQUEST_CODE_CHECK_PERMISSION,
                new com.vellelor.cata.zyts.permission.FeatureSwitch.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            if (onGranted != null) {
                                onGranted.run();
                            }
                            return;
                        }
                        if (onDenied != null) {
                            onDenied.run();
                        }
                        APP.showDialog("", rationale, com.vellelor.cata.zyts.R.array.alert_btn_d,
                                new com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener() {
                                    @Override
                                    public void onEvent(int which, Object data) {
                                        Runnable r = which == BUTTON_CONFIRM ? onSettings : onSettingsCancel;
                                        if (r != null) {
                                            r.run();
                                        }
                                    }
                                }, null);
                    }
                });
    }

    /** Where fetchSameAudioInfo keeps a book's audio edition id (key + book id). */
    public static final String KEY_SAME_AUDIO = "same_audio_book_";

    /**
     * Looks up the audio edition of book bookId (URL_SAME_AUDIO_INFO) as the book opens, and keeps
     * its id for the reader's listen button; a book without one keeps nothing.
     */
    public static void fetchSameAudioInfo(final String bookId) {
        getUrlString(false, URL.appendURLParam(URL.URL_SAME_AUDIO_INFO + "?bid=" + bookId), new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                if (event != 5 || !(data instanceof String)) {
                    return;
                }
                try {
                    org.json.JSONObject json = new org.json.JSONObject((String) data);
                    org.json.JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null && body.optInt("audioBookId", 0) > 0) {
                        com.torbedor.iReader.DB.SPHelperTemp.getInstance().setInt(KEY_SAME_AUDIO + bookId, body.optInt("audioBookId"));
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }, null);
    }

    /** The page where reading free of ads is bought (the VIP channel). */
    public static String getFreeAdUrl() {
        return URL.appendURLParam(URL.URL_CHANNEL_VIP);
    }

    /** Tells the ad module to take away the ads it shows (after the user bought reading free of ads). */
    public static void removeAD() {
        com.torbedor.iReader.module.proxy.AdProxy proxy = com.torbedor.iReader.module.proxy.ProxyFactory
                .createProxy(com.torbedor.iReader.module.proxy.AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_remove_ad");
            proxy.transact(bundle, null);
        }
    }
}
