/*
 * Runs as the app's Application object. At attach time it stamps the launch time, resolves the
 * process name to set isMainProcess, and publishes itself as instance before crash reporting and
 * the context wrapper start. onCreate then builds the app context wrapper, the main-thread handler
 * and identity set-up, and installs asset plugins only in the main process. Resource, asset, theme
 * and class-loader lookups go through the shared mNowResources and mClassLoader when they are set,
 * so a swapped set applies app-wide. Activity starts are broadcast first, service intents pass
 * through IntentRedirector, and MessageHandler opens books on the main thread.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import reading.ReadingState;

import app.sentry.SentryReporter;

import network.NetworkStatus;

import app.support.AppContextWrapper;
import support.ContextProvider;

import util.AppGlobals;
import util.ReflectFieldSetter;

import resource.UserInfoCallback;

import book.BookOpener;

import redirect.IntentRedirector;

import privacy.FeatureSwitch;

public class IreaderApplication extends Application {
    /**
     * Set in attachBaseContext, so getInstance and getApplication return null until the framework
     * attaches this object.
     */
    public static IreaderApplication instance = null;
    public AppContextWrapper mAppContext = null;
    /**
     * Resolved once per process in attachBaseContext; isMainProcess is true only when the name
     * equals the fixed main-process name compared there.
     */
    public static String mProcessName = null;
    public static boolean isMainProcess = false;
    public Handler mHandler;
    public Thread mUiThread;
    /**
     * Compared with the current resources in onConfigurationChanged; when both are set and are
     * different objects, the current set receives this set's configuration and metrics.
     */
    public volatile Resources mOrgResources;
    /**
     * When non-null, getClassLoader returns this loader instead of the default one.
     */
    public volatile ClassLoader mClassLoader = null;
    /**
     * The resources that getTheme last reset the themes for; a different object from getResources
     * triggers another reset.
     */
    public Resources mMyResources = null;
    /**
     * Shared by getResources, getAssets, getTheme and onConfigurationChanged; the synchronized
     * static accessors lock on the class object.
     */
    public static volatile Resources mNowResources = null;
    /** Whether the Xiaomi push channel may be used on this device (MiPushAgent checks it). */
    public static boolean supportXiaomi = true;
    /**
     * Time stamps (ms) of the start-up stages that SensorsTracker measures the launch report by:
     * the launch (set when the Application is attached), and the chapter, open-book, engine-init
     * and report stages, set by the steps that reach them (0 while not reached).
     */
    public static long sLaunchTime = 0;
    public static long sChapterTime = 0;
    public static long sOpenBookTime = 0;
    public static long sEngineInitTime = 0;
    public static long sReportTime = 0;

    /** The store book the app was installed to read (0: none), for the reader's reports. */
    public static long downloadBookId = 0;

    /** True from process start until the welcome screen has reported this cold launch. */
    public static boolean isColdLaunch = true;
    /** True once the app's start-up has run in this process (APP.initAPPOnWelcome). */
    public static boolean isAppRunning = false;

    /** The activity in front. */
    public Activity getCurrentActivity() {
        return APP.getCurrActivity();
    }

    public static IreaderApplication getInstance() {
        return instance;
    }

    public static IreaderApplication getApplication() {
        return instance;
    }

    public static long getLaunchTime() {
        return sLaunchTime;
    }

    public static long getChapterTime() {
        return sChapterTime;
    }

    public static long getOpenBookTime() {
        return sOpenBookTime;
    }

    public static long getEngineInitTime() {
        return sEngineInitTime;
    }

    public static long getReportTime() {
        return sReportTime;
    }

    /** When this process's Application was attached (ms). */
    public long getAppStartTime() {
        return sLaunchTime;
    }

    public static synchronized Resources getNowResources() {
        return mNowResources;
    }

    public static synchronized void setNowResources(Resources res) {
        if (mNowResources instanceof UserInfoCallback && !(res instanceof UserInfoCallback)) {
        }
        // Replaces the set that all lookups use; the next getResources call writes it into the
        // base context's mResources field.
        mNowResources = res;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Launch stamp returned by getLaunchTime and getAppStartTime for the start-up report.
        sLaunchTime = System.currentTimeMillis();

        // Only the first attach in the process looks the name up; later calls keep the stored name
        // and isMainProcess.
        if (mProcessName == null) {
            mProcessName = getCurProcessName(base);
            isMainProcess = "com.vellelor.cata.zyts".equals(mProcessName);
        }

        // Published before the remaining initializers run, so code they reach through getInstance
        // can see this object.
        instance = this;

        AppGlobals.application = this;
        // Crash reporting starts before the other steps; each breadcrumb that follows marks a step
        // passed, so a report shows how far start-up got.
        SentryReporter.initSentry(this);
        SentryReporter.addBreadcrumb("attachBaseContext.1111", "Qu:WebView");
        AppGlobals.init(this);
        SentryReporter.addBreadcrumb("attachBaseContext.2222", "Qu:WebView");
        AppContextWrapper.onAttachBaseContext(this);
        SentryReporter.addBreadcrumb("attachBaseContext.3333", "Qu:WebView");
        Security.hash("a");
        SentryReporter.addBreadcrumb("attachBaseContext.4444", "Qu:WebView");
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Context getContext() {
        return mAppContext;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate() {
        super.onCreate();
        // Records in APP that onCreate has been reached.
        APP.mCalledOnCreate = true;
        ContextProvider.init(this);
        SentryReporter.addBreadcrumb("onCreate.1111", "Qu:WebView");
        // mAppContext is null until this line, so getAppContext and getContext return null before
        // onCreate.
        mAppContext = new AppContextWrapper(this);
        SentryReporter.addBreadcrumb("onCreate.2222", "Qu:WebView");

        // onCreate runs on the main thread; runOnUiThread compares against this thread, and the
        // no-argument Handler binds to this thread's looper.
        mUiThread = Thread.currentThread();
        mHandler = new MessageHandler();
        SentryReporter.addBreadcrumb("onCreate.3333", "Qu:WebView");

        // Identity set-up gets isMainProcess and a callback that sends its errors and messages to
        // PluginRely and asks the privacy, network and OAID switches whenever it calls them.
        IdentityInitHelper.init(this, false, isMainProcess
                , new IdentityInitHelper.IdentityCallback() {
                    @Override
                    public void captureException(Throwable throwable) {
                        PluginRely.captureException(throwable);
                    }

                    @Override
                    public void captureMessage(String message) {
                        PluginRely.captureMessage(message);
                    }

                    @Override
                    public boolean isAgreePrivacy() {
                        return FeatureSwitch.isAgreePrivacy();
                    }

                    @Override
                    public boolean isAllowNetConnect() {
                        return FeatureSwitch.isAllowNetConnect();
                    }

                    @Override
                    public boolean isNetValid() {
                        // The network counts as valid whenever NetworkStatus does not report it
                        // unavailable.
                        return !NetworkStatus.isNetUnavailable();
                    }

                    @Override
                    public boolean forbidLoadOaidSo() {
                        return DeviceInfor.forbidLoadOaid();
                    }
                });
        SentryReporter.addBreadcrumb("onCreate.4444", "Qu:WebView");

        AppContextWrapper.onCreateApp(this);
        SentryReporter.addBreadcrumb("onCreate.5555", "Qu:WebView");
        APP.initWebViewThread(mProcessName);
        SentryReporter.addBreadcrumb("onCreate.6666", "Qu:WebView");

        // Processes other than the main one skip asset plugin installation.
        if ("com.vellelor.cata.zyts".equals(mProcessName)) {//先做插件安装初始化工作
            PluginManager.installAssetPluginOnThread();
        }
        SentryReporter.addBreadcrumb("onCreate.7777", "Qu:WebView");
        ZYPlatformUtil.initConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the current set is the original object no copy is needed; otherwise a rotation, for
        // example, copies the new orientation from mOrgResources into the swapped set.
        if (null != getNowResources() && null != mOrgResources && getNowResources() != mOrgResources) {
            getNowResources().updateConfiguration(mOrgResources.getConfiguration(),
                    mOrgResources.getDisplayMetrics());
        }
    }

    public final void runOnUiThread(Runnable run) {
        // On the main thread the runnable finishes before this returns; from any other thread it
        // is queued and runs later.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(run);
        } else {
            run.run();
        }
    }

    @Override
    public AssetManager getAssets() {
        // Assets follow the swapped resources when a set is present, else the base context's
        // assets are used.
        if (getNowResources() != null) {
            return getNowResources().getAssets();
        }
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        if (getNowResources() != null) {
            // Keeps the base context's mResources field in step with the current set, so code
            // reading the base context sees the same resources; the reflective write happens only
            // when they differ.
            if (super.getResources() != getNowResources()) {
                ReflectFieldSetter.setFieldValue(getBaseContext(), "mResources", getNowResources());
            }
            return getNowResources();
        }
        // With no current set, CrashHandler.throwCustomCrash is given an exception naming the
        // cause, then the base context's resources are returned.
        CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
        return super.getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        if (mClassLoader != null) {
            return mClassLoader;
        }
        return super.getClassLoader();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** The main thread's handler (getHandler()). */
    public Handler getMainHandler() {
        return mHandler;
    }

    /** Queues run on the main thread's handler. */
    public boolean post(Runnable run) {
        return mHandler.post(run);
    }

    /** Queues run on the main thread's handler, also when called there. */
    public void postToMainThread(Runnable run) {
        mHandler.post(run);
    }

    @Override
    public Resources.Theme getTheme() {
        // Locks on this so concurrent callers cannot interleave the field resets below.
        synchronized (this) {

            Resources res = getResources();
            if (res != null) {

                // When the resources change, both contexts get the new mResources and a null
                // mTheme, so super.getTheme creates a theme from the new set instead of returning
                // one built on the old set.
                if (mMyResources != res) {

                    mMyResources = res;
                    AppContextWrapper.setFieldValue(getBaseContext(), "mResources", res);
                    AppContextWrapper.setFieldValue(getBaseContext(), "mTheme", null);
                    AppContextWrapper.setFieldValue(this, "mResources", res);
                    ReflectFieldSetter.setFieldValue(this, "mTheme", null);
                }
            }
            return super.getTheme();
        }

    }

    @Override
    public Object getSystemService(String name) {
        // The inflater's mContext is set to this object by reflection, so inflation through it
        // sees this object's overridden lookups rather than the base context.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            ReflectFieldSetter.setFieldValue(inflater, "mContext", this);
            return inflater;
        }
        // Any other lookup that throws yields null instead of propagating.
        try {
            return super.getSystemService(name);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The intent's extras and whether it names an explicit component are broadcast through
        // ActionManager under the action startActivity; the start itself then goes ahead
        // unchanged.
        Intent broadcast = new Intent();
        broadcast.putExtras(intent);
        broadcast.putExtra("hasComponent", (intent.getComponent() == null ? false : true));
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);

        super.startActivity(intent, options);
    }

    @Override
    public void startActivity(Intent intent) {

        // Same broadcast as the overload with options, for starts without them.
        Intent broadcast = new Intent();
        broadcast.putExtras(intent);
        broadcast.putExtra("hasComponent", (intent.getComponent() == null ? false : true));
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);

        super.startActivity(intent);

    }

    @Override
    public ComponentName startService(Intent service) {
        // A null intent returns null; if starting fails, null is returned instead of throwing,
        // as for a service that could not be started.
        if (service == null) return null;
        try {
            return super.startService(IntentRedirector.redirect(this, service));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Stop and bind intents pass through the same IntentRedirector.redirect as startService,
        // but unlike startService their exceptions propagate.
        return super.stopService(IntentRedirector.redirect(this, name));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(IntentRedirector.redirect(this, service), conn, flags);
    }

    /**
     * Matches this process's pid against the running app processes; returns the string "null", not
     * a null reference, when no entry matches, and that string never equals the main-process name.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "null";
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what is 110 are acted on; any other message is ignored.
            if (msg.what == 110) {
                // A progress dialog on the current ActivityBase is hidden first, whether or not
                // the book is opened after.
                if (APP.getCurrActivity() instanceof ActivityBase) {
                    ((ActivityBase) APP.getCurrActivity()).hideProgressDialog();
                }
                String formatStr = msg.getData().getString(Activity_BookBrowser_TXT.KEY_FORMAT);

                // Since && binds tighter than ||, nothing opens when the TXT reader is in front
                // with an empty format, or when ReadingState is busy; the TXT reader in front with
                // a non-empty format and reading not busy still opens.
                if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT && TextUtils.isEmpty(formatStr)
                        || ReadingState.isBusy()) {

                } else {
                    // Sets the reader's flag marking an open that came from this handler, before
                    // BookOpener is called.
                    Activity_BookBrowser_TXT.sIsOpenFromHandler = true;

                    // Every argument comes from the message's data bundle; a missing key gives the
                    // Bundle default of 0, false or null.
                    BookOpener.openBook(msg.getData().getString("BookPathName"), msg.getData().getInt("BookId"),
                            msg.getData().getInt("ChapID"), msg.getData().getBoolean("OnlineRead"), false,
                            msg.getData().getBoolean("FromWeb"), msg.getData().getBoolean("startShelef"),
                            msg.getData().getBoolean(Activity_BookBrowser_TXT.KEY_OPEN_FLAG),
                            msg.getData().getInt(Activity_BookBrowser_TXT.KEY_OPEN_TYPE),
                            msg.getData().getInt(Activity_BookBrowser_TXT.KEY_OPEN_SUB_TYPE),
                            msg.getData().getString(Activity_BookBrowser_TXT.KEY_OPEN_SOURCE),
                            msg.getData().getInt(Activity_BookBrowser_TXT.KEY_DOWN_TYPE),
                            msg.getData().getString(Activity_BookBrowser_TXT.KEY_FORMAT),
                            msg.getData().getString(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA));

                    // Book status is cleared once the open call has returned.
                    APP.clearBookStatus();
                }

            }

        }
    }

}
