package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Toast;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.cata.zyts.R;

import java.util.List;

/**
 * The app's global access point: the application context and its resources, the activity that
 * is in front, messages to that activity's handler, toasts and the progress dialog, and the
 * process-wide state flags that the screens share.
 */
public class APP {

    public static boolean mCalledOnCreate = false;

    /** True while at least one activity of the app is started. */
    public static volatile boolean sIsFontground = false;
    /** When the app last went to the background (0: not yet). */
    public static long backgroundTime = 0;
    public static boolean isInMultiWindowMode = false;
    public static boolean isScreenPortrait = true;

    public static Activity welcomeActivity;
    public static boolean isNewUserFirstLaunch = false;
    public static boolean hasTFLaunch = false;
    public static boolean hasExcuteWelcomeInit = false;
    public static boolean isInitADSDK = false;
    public static long loadADTime = 0;
    public static long alertPrivacyDialogTime = 0;

    public static double sGetMoney = 0;
    public static boolean mIsSeeVideo = false;
    public static long mWatchVIDEODownLoadTime = 0;
    public static boolean mNeedRefreshReadTime = false;
    /** Where the book being opened was opened from, for the reading reports. */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;

    private static boolean sEnableScrollToLeft = true;
    private static boolean sEnableScrollToRight = true;
    private static WebView sTimerWebView;

    private static Application sApplication;
    private static volatile Activity sCurrActivity;
    private static int sStartedCount = 0;
    private static final List<Activity> sActivities = new java.util.ArrayList<>();
    private static Handler sMainHandler;
    private static Handler sMonitorQueueHandler;
    private static Toast sToast;

    public interface ProgressCancelListener {
        void onCancel(Object tag);
    }

    public interface ProgressDialogCancelListener extends ProgressCancelListener {
    }

    public interface OnDialogCancelListener extends ProgressCancelListener {
    }

    public static void onApplicationAttachBaseContext(Application application) {
        sApplication = application;
    }

    /**
     * Tracks the activity in front and whether the app is in the foreground, for every activity
     * of the app (the screens that extend ActivityBase also set themselves as current).
     */
    public static void onApplicationCreated(Application application) {
        sApplication = application;
        sStartedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
                sIsFontground = true;
                com.torbedor.iReader.service.ScreenFilterService.requestUpdate(activity, true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (sStartedCount > 0) {
                    sStartedCount--;
                }
                if (sStartedCount == 0) {
                    sIsFontground = false;
                    backgroundTime = System.currentTimeMillis();
                    com.torbedor.iReader.service.ScreenFilterService.requestUpdate(activity, false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
                if (sCurrActivity == activity) {
                    sCurrActivity = null;
                }
                if (welcomeActivity == activity) {
                    welcomeActivity = null;
                }
            }
        });
    }

    /**
     * Starts the Volcano Engine (ByteDance) analytics. No part of the app talks to that SDK
     * besides this start, and it is not in this build, so there is nothing to start.
     */
    public static void initVolcanoEngine(Application application) {
    }

    /**
     * What the app starts once the welcome screen's init runs (privacy answered): the crash
     * handler of the main process; from here on the app counts as running, so a later push tap
     * in the foreground does not start the launch again.
     */
    public static void initAPPOnWelcome() {
        com.torbedor.iReader.crashcollect.CrashHandler.getInstance().init(getAppContext(), false);
        IreaderApplication.isAppRunning = true;
        // The answers the launch waits for before the new user's info page: the experiment groups
        // (210005, or 210012 on a failed reply) and the install attribution, whose SDK is not in
        // this build, so the install has no delivered book (188).
        com.torbedor.iReader.tools.ABTestUtil.fetchAbGroup(com.torbedor.iReader.tools.ABTestUtil.FetcherModel.FIRST_CACHE_THEN_NET);
        sendEmptyMessage(188);
    }

    /** What needs the user's consent: the phone state that the device reports carry. */
    public static void initOnPermission() {
        DeviceInfor.initTelepone(getAppContext());
    }

    /** The third-party SDKs (statistics and ad platforms); each checks its own switches. */
    public static void initDJThirdSDK(Application application) {
        com.torbedor.iReader.adThird.UmengHelper.init(application);
        com.torbedor.iReader.adThird.TTAdManagerHolder.init(application);
        com.torbedor.iReader.adThird.GdtAdHelper.init(application);
        com.torbedor.iReader.adThird.BdAdManagerHolder.init(application);
    }

    /** Start work that runs on the welcome screen's init thread: the book database and shelf. */
    public static void initOnThread() {
        com.torbedor.iReader.DB.DBAdapter.getInstance();
        com.torbedor.iReader.bookshelf.manager.BookshelfManager.getInstance().ensureLoaded();
    }

    /**
     * Asks the server for the extra information of the store books bookIds (joined by commas):
     * whether each is finished and its cover; each answered book gets its row in the extra table
     * (the rest of its answer in "ext").
     */
    public static void getBooksExtraInfo(String bookIds) {
        if (TextUtils.isEmpty(bookIds)) {
            return;
        }
        String url = URL.appendURLParam(URL.URL_BOOKS_EXTRA_INFO + "?bids=" + bookIds);
        com.torbedor.iReader.plugin.PluginRely.getUrlString(false, url,
                new com.torbedor.iReader.plugin.PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int event, Object data, Object... params) {
                        if (event == 5 && data instanceof String) {
                            saveBooksExtraInfo((String) data);
                        }
                    }
                }, null);
    }

    private static void saveBooksExtraInfo(String answer) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(answer);
            org.json.JSONObject body = json.optJSONObject("body");
            if (json.optInt("code", -1) != 0 || body == null) {
                return;
            }
            java.util.Iterator<String> ids = body.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                org.json.JSONObject info = body.optJSONObject(id);
                if (info == null) {
                    continue;
                }
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("bookid", Integer.parseInt(id));
                values.put("finished", info.optBoolean("finished") ? 1 : 0);
                values.put("coverurl", info.optString("cover"));
                values.put("ext", info.toString());
                com.torbedor.iReader.DB.DBAdapter.getInstance().insert(
                        com.torbedor.iReader.DB.DBAdapter.TABLE_EXTRA, null, values);
            }
        } catch (Exception e) {
            com.torbedor.iReader.tools.LOG.e(e);
        }
    }

    /**
     * From Android 7 on, receivers of implicit broadcasts (package added/removed) declared in the
     * manifest are not called, so they are registered at run time.
     */
    public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            com.torbedor.iReader.fileDownload.apk.ApkReceiver.registerReceiver(context);
        }
    }

    /**
     * Initialises the ad SDKs that start-up left for later (LaunchState.sdkInitNeeded); from
     * names who asked.
     */
    public static void initDJAdSDK(Application application, String from) {
        LaunchState.sdkInitNeeded = false;
        app.ads.CsjAdInitializer.init(application);
        app.ads.GdtAdInitializer.init(application);
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static Context getAppBaseContext() {
        return sApplication == null ? null : sApplication.getBaseContext();
    }

    public static Resources getResources() {
        return sApplication.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Resolves a "@string/name" reference to the string resource of that name; anything else,
     * or a name that does not exist, gives the default.
     */
    public static String getString(String ref, String defaultValue) {
        if (ref != null && ref.startsWith("@string/")) {
            Context context = getAppContext();
            int id = context.getResources().getIdentifier(ref.substring("@string/".length()), "string",
                    context.getPackageName());
            if (id != 0) {
                return context.getResources().getString(id);
            }
        }
        return defaultValue;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static void getMetrics(DisplayMetrics metrics) {
        metrics.setTo(getResources().getDisplayMetrics());
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static Activity getCurrActivity() {
        return sCurrActivity;
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = activity;
    }

    /**
     * Set when the logged-in account changes.
     */
    public static boolean sSwitchUser;

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * The handler of the screen in front, which handles the app's numbered messages; when the
     * front activity has none, a main-thread handler (posts run, messages are dropped).
     */
    public static Handler getCurrHandler() {
        Activity activity = sCurrActivity;
        if (activity instanceof ActivityBase && ((ActivityBase) activity).getHandler() != null) {
            return ((ActivityBase) activity).getHandler();
        }
        if (activity instanceof com.vellelor.iReader.ui.activity.WelcomeActivity) {
            return ((com.vellelor.iReader.ui.activity.WelcomeActivity) activity).getHandler();
        }
        return getMainHandler();
    }

    /** A handler on a background thread of its own, on which the monitor logs are written. */
    public static synchronized Handler getMonitorQueueHandler() {
        if (sMonitorQueueHandler == null) {
            HandlerThread thread = new HandlerThread("monitor_queue");
            thread.start();
            sMonitorQueueHandler = new Handler(thread.getLooper());
        }
        return sMonitorQueueHandler;
    }

    public static void sendMessage(Message msg) {
        getCurrHandler().sendMessage(msg);
    }

    public static void sendMessage(int what, Object obj) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void sendEmptyMessage(int what) {
        getCurrHandler().sendEmptyMessage(what);
    }

    public static void removeMessage(int what) {
        getCurrHandler().removeMessages(what);
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Lets the reader pick one of their book lists and adds the books to it; onAdded runs after. */
    public static void showAdd2BookListDialog(String[] bookIds, Runnable onAdded) {
        new app.reader.Add2BookListDialog(bookIds, onAdded).show();
    }

    /** Shows a short toast, replacing the one still showing; callable from any thread. */
    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text) || sApplication == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showProgressDialog(String message) {
        showProgressDialog(message, null, null);
    }

    public static void showProgressDialog(String message, ProgressCancelListener listener) {
        showProgressDialog(message, listener, null);
    }

    /** Shows the progress dialog on the screen in front; a cancel calls the listener with tag. */
    public static void showProgressDialog(final String message, final ProgressCancelListener listener, final Object tag) {
        final Activity activity = sCurrActivity;
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ((ActivityBase) activity).showProgressDialog(message, listener, tag);
            }
        });
    }

    public static void hideProgressDialog() {
        final Activity activity = sCurrActivity;
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ((ActivityBase) activity).hideProgressDialog();
            }
        });
    }

    public static void cancelProgressDialog() {
        final Activity activity = sCurrActivity;
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ((ActivityBase) activity).cancelProgressDialog();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /** Starts from the screen in front, or from the application as a new task. */
    public static void startActivity(Intent intent) {
        Activity activity = sCurrActivity;
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sApplication.startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = sCurrActivity;
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return sApplication.bindService(service, conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        sApplication.unbindService(conn);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void openURLByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /** Attaches the listener to the list (the image loading pauses through it while flinging). */
    public static void setPauseOnScrollListener(AbsListView listView, AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /**
     * WebView keeps its data per process from Android P on: each process other than the main one
     * gets its own data directory.
     */
    public static void initWebViewThread(String processName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && processName != null && sApplication != null
                && !sApplication.getPackageName().equals(processName) && !"null".equals(processName)) {
            try {
                WebView.setDataDirectorySuffix(processName);
            } catch (Throwable e) {
            }
        }
    }

    /** Forgets where the last opened book was opened from. */
    public static void clearBookStatus() {
        mCurOpenReadFrom = null;
        mCurOpenReadBillboard = null;
    }

    /** Set when the signed-in account changed; the screens reload their user data when they see it. */
    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    /** Side swipes (e.g. swipe back) are off while a seek bar is being dragged. */
    public static void setEnableScrollToLeft(boolean enable) {
        sEnableScrollToLeft = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        sEnableScrollToRight = enable;
    }

    public static boolean isEnableScrollToLeft() {
        return sEnableScrollToLeft;
    }

    public static boolean isEnableScrollToRight() {
        return sEnableScrollToRight;
    }

    /** WebView timers are process-wide: pausing them through one WebView pauses all of them. */
    public static void pauseWebViewTimers() {
        WebView webView = timerWebView();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public static void resumeWebViewTimers() {
        WebView webView = timerWebView();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    private static WebView timerWebView() {
        if (sTimerWebView == null && sApplication != null) {
            try {
                sTimerWebView = new WebView(sApplication);
            } catch (Throwable e) {
                return null;
            }
        }
        return sTimerWebView;
    }

    /** Closes every screen of the app; with killProcess the process ends as well. */
    public static void onAppExit(boolean keepFront, boolean killProcess) {
        for (Activity activity : new java.util.ArrayList<>(sActivities)) {
            if (!(keepFront && activity == sCurrActivity)) {
                activity.finish();
            }
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * A message dialog on the screen in front, with the buttons of the array resource buttonsId
     * (cancel, confirm); the listener is told which was pressed (12 cancel, 11 confirm).
     */
    public static void showDialog(final String title, final String message, final int buttonsId,
                                  final IDefaultFooterListener listener, Object tag) {
        final Activity activity = sCurrActivity;
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialogController controller = new AlertDialogController();
                controller.setListenerResult(listener);
                controller.showDefaultDialog(activity, title, message, buttonsId, true);
            }
        });
    }

    /** A message (no title) with the cancel and confirm buttons (12 cancel, 11 confirm). */
    public static void showDialog(String message, IDefaultFooterListener listener, Object tag) {
        showDialog("", message, R.array.alert_btn_d, listener, tag);
    }

    /** A message dialog with an OK button only (event 11). */
    public static void showDialog_OK_new(final String title, final String message, final IDefaultFooterListener listener,
                                         final boolean cancelable) {
        final Activity activity = sCurrActivity;
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialogController controller = new AlertDialogController();
                controller.setListenerResult(listener);
                controller.showDefaultDialog(activity, title, message, R.array.alert_btn_ok, cancelable);
            }
        });
    }

    public static void showDialog_OK(String title, String message, IDefaultFooterListener listener, Object tag) {
        showDialog_OK_new(title, message, listener, true);
    }
}
