/*
 * Runs the cold-start gate that decides when the app moves from this launch screen to the
 * bookshelf. Two bitmasks hold the state: onCreate and the init methods add bits to pendingSteps
 * for the steps this launch must wait on (app init, splash ad, privacy consent, new-user info
 * collection). Callbacks add bits to completedSteps and then post message 15 through
 * sendStepMessage. The handler opens the bookshelf only once every pending bit is also completed
 * and the screen is not paused or held. The path is onCreate, then onAttachedToWindow calling
 * preInit, which either shows the privacy dialogs or runs initApp; initApp may request the splash
 * ad and then starts a background thread that rebuilds the launch intent and reports init done.
 * Context overrides route resources, the class loader, the layout inflater and service calls
 * through the application object and the plugin helpers.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.calendar.CalendarSettings;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.vellelor.cata.zyts.config.FeatureSwitch;
import com.vellelor.cata.zyts.launch.LaunchTaskManager;
import com.vellelor.cata.zyts.shelf.ShelfBookCheck;
import com.vellelor.cata.zyts.theme.ThemeColors;
import com.vellelor.cata.zyts.thread.TracedThread;
import com.vellelor.cata.zyts.trace.LaunchTraceEvent;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.app.tech.trace.api.TraceEvent;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.Platform.Collection.behavior.LogReporter;
import com.torbedor.iReader.Platform.msg.channel.BackupStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.HuaweiAdHelper;
import com.torbedor.iReader.adThird.HwTrackHelper;
import com.torbedor.iReader.adThird.IpAddressManager;
import com.torbedor.iReader.adThird.ReadStatsReporter;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchState;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.app.ShelfConfig;
import com.torbedor.iReader.app.StartupTasks;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ToufangState;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.manager.DeepLinkRouter;
import com.torbedor.iReader.bookshelf.manager.ShelfLaunchHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudShelfSync;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkUpdateHelper;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.PluginServiceHelper;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadPreloader;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdplatform.push.PushConfigManager;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FontHelper;
import com.torbedor.iReader.tools.InitTrace;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationPermissionHelper;
import com.torbedor.iReader.tools.StartupTrace;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.PopupFetcher;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.widget.ShortcutHelper;
import com.torbedor.sls.Sls;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch screen itself; it also receives night-mode changes from GlobalObserver and supplies
 * screen properties to the analytics auto-tracker.
 */
@SuppressLint("Activity 继承")
public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver, ScreenAutoTracker {

    public static final String LOG_TAG = "WelcomeActivity_DJ";

    /**
     * 是否是第一次启动
     */
    private static boolean isNewUser = false;

    /**
     * Static, so it is shared by every instance: onPause and the start of the collection page set
     * it, onResume clears it, and message 15 does nothing while it is true.
     */
    public static boolean paused = false;
    /**
     * Null until isDelayedInitAdSdk first runs; after that it holds the first answer for the rest
     * of the process.
     */
    public static Boolean delayedInitAdSdkCache;

    /**
     * Step bits are distinct powers of two so they can be OR-ed into one int;
     * FLAG_NEW_USER_COLLECT (1) is used only in waitFlags, the others in pendingSteps and
     * completedSteps.
     */
    private static final int FLAG_NEW_USER_COLLECT = 1;
    private static final int FLAG_SPLASH_AD = 2;
    private static final int FLAG_INIT_DONE = 4;
    private static final int FLAG_PRIVACY_DONE = 8;
    private static final int FLAG_COLLECT_INFO = 16;

    /**
     * These share values with FLAG_SPLASH_AD and FLAG_INIT_DONE but only live in waitFlags, so
     * they never mix with the step masks; collection may start only when waitFlags reaches 1|2|4 =
     * 7.
     */
    private static final int WAIT_AB_TEST = 2;
    private static final int WAIT_REYUN = 4;

    private static final int INIT_TIMEOUT_MS = 5000;

    /**
     * Posted 1500 ms after privacy is agreed while collection is pending; if it fires first,
     * collection is marked done so the launch does not wait for it.
     */
    private static final int MSG_ID_COLLECT_USER_OVERTIME = 26;

    /**
     * Step labels passed to sendStepMessage; launchSearchKey is also an extra name put on the
     * bookshelf intent in launchSearch.
     */
    public static final String launchSearchKey = "launch_search";
    public static final String toufangBookKey = "toufang_book";
    public static final String reyunBookKey = "reyun_book";
    public static final String needStartBookShelfKey = "needStartBookShelf";
    public static final String splashKey = "splash";
    public static final String initKey = "init";
    public static final String finishInitAppKey = "finish_init_app";
    public static final String resumeKey = "resume";
    public static final String splashFailKey = "splash_fail";
    public static final String collectUserInfoKey = "collect_user_info";
    public static final String privacyKey = "privacy";
    public static final String startRestartKey = "start_restart";
    public static final String collectInfoOvertimeKey = "collect_info_overtime";
    public static final String abtestFailedKey = "abtest_failed_when_collect";
    public static final String djInitCollectUserInfoKey = "dj_init_collect_user_info";

    /**
     * Read once, when the class is initialized.
     */
    public static boolean delayedInitAdSdkFlag = GuideStateManager.isEnabled();

    /**
     * Set when message 15 starts the bookshelf; message 187 uses it to report rather than reroute,
     * and a second start is sent as an analytics event.
     */
    private boolean startedBookShelf;
    /**
     * 新用户信息采集前需要等待的前置任务
     */
    private int waitFlags = 0;
    /**
     * 已经完成的步骤，各个回调只进行赋值，不进行条件判断
     */
    private int completedSteps = 0;

    /**
     * 需要等待完成的步骤
     */
    private int pendingSteps = 0;

    /**
     * Set in onStop and consumed by checkPendingLaunch, which resumes the gate on restart.
     */
    private boolean stopped;
    /**
     * Set by the upgrade branch in initApp; triggers ShelfManager.migrateTheme after the shelf
     * preload.
     */
    private boolean needThemeMigration = false;
    /**
     * The stored "iReader_version" value read in onCreate; empty marks a first launch, otherwise
     * initApp parses it as an int version code.
     */
    private String lastVersion;
    /**
     * Starts as getIntent(); the init thread replaces it with a bookshelf intent that copies the
     * original data, extras and action, and message 15 starts whichever one is current.
     */
    private Intent launchIntent;
    private Activity hostActivity;
    /**
     * Every step message arrives here on the main thread; WelcomeHandler keeps only a weak
     * reference to this activity.
     */
    public Handler handler = new WelcomeHandler(this);

    /**
     * The dialog shown last; preInit checks isShowing so a second dialog is not stacked on top.
     */
    private AlertDialog privacyDialog;

    private CountDownLatch initLatch = new CountDownLatch(1);

    /** 异步执行初始化的thread */
    private Thread initThread;

    /** 广告管理类 */
    private AdProxy adProxy;

    /** 闪屏广告view */
    private IAdView splashAdView;

    /** 后台线程管理执行的任务 */
    private StartupTasks taskRunner = new StartupTasks();

    /**
     * True for a new user's first launch or when the AB feature is disabled, otherwise false.
     * Because the result is cached in a static, later calls, including those from other instances
     * in the same process, keep the first value even if isNewUser changes.
     */
    public static boolean isDelayedInitAdSdk() {
        if (null != delayedInitAdSdkCache) return delayedInitAdSdkCache;

        if (isNewUser()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "新用户首次启动不请求开屏");
            delayedInitAdSdkCache = true;
        } else if (ABTestUtil.isFeatureDisabled()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "AB实验配置不请求开屏");
            delayedInitAdSdkCache = true;
        } else {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "正常请求开屏初始化SDK");
            delayedInitAdSdkCache = false;
        }

        return delayedInitAdSdkCache;
    }

    /**
     * True only when the intent has the fromPush extra set to true and its "action" extra equals
     * the string "3"; for example fromPush=true with action "2" returns false.
     */
    private boolean isPushLaunch() {
        Intent intent = getIntent();
        if (intent == null) return false;
        if (!intent.getBooleanExtra("fromPush", false)) return false;

        String action = intent.getStringExtra("action");
        return String.valueOf(3).equals(action);
    }

    /**
     * When the feature switch finishes loading, it resets the switch and schedules initApp 100 ms
     * later on the handler; initApp returns early once FLAG_INIT_DONE is completed, so this call
     * cannot re-run finished init.
     */
    private FeatureSwitch.Callback initCallback = new FeatureSwitch.Callback() {
        @Override
        public void onLoaded(boolean cached) {
            FeatureSwitch.reset();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initApp();
                }
            }, 100);
            BehaviorTracker2.onFeatureSwitchReady(cached);
        }
    };

    /**
     * Reflects the value set by the most recent onCreate.
     */
    public static boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Decides whether this launch requests a splash ad and reports the outcome through the ad
     * container. When the ad is requested, FLAG_SPLASH_AD joins pendingSteps, so the bookshelf
     * waits for message 22 or for a failed load. Otherwise, if a container exists, it sends an
     * error code chosen in a fixed priority order. The entry code is sent for each returning,
     * non-RTA launch that has a real ad container.
     */
    private void showSplashAd(String startStep) {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " loadAd ");
        startStep = (startStep + "1,");
        reportSplashStartType();

        boolean isLauncherFlag = isLauncherIntent(launchIntent);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN");
        bundle.putString("screen_type", "SCREEN_TYPE_COLD");
        // Asks the ad module whether the SCREEN position may show an ad on a cold start; an RTA
        // launch overrides that to false just below.
        boolean isShowAd = AdUtil.isShowAd(adProxy, bundle);
        if (LaunchState.fromRta) {
            isShowAd = false;
        }

        startStep = (startStep + "2,");

        boolean isCanShowScreenAd = WidgetUtil.isCanShowScreenAd(launchIntent);
        // An auto-backup push is a push intent whose channel id occurs inside the literal; such
        // launches never show the splash.
        boolean isAutoBackupPush = isPushIntent(launchIntent) && "124008".contains(PluginRely.getChannelId());
        // Example: a launcher-icon start with no known scheme, ads allowed and no delay gives
        // true. A deep link with a known scheme gives false unless the widget allows a screen ad.
        boolean enableSplash = (isShowAd && ((isLauncherFlag && !isSchemeIntent(launchIntent)) || isCanShowScreenAd)) && !isDelayedInitAdSdk();
        if (isAutoBackupPush) enableSplash = false;
        LOG.APM_I(LOG.APM_SCREEN_TAG, "enableSplash:" + enableSplash + ",isLauncherFlag:" + isLauncherFlag + ",isShowAd:" + isShowAd + ",isFromScheme:" + isSchemeIntent(launchIntent) + ",!isDelayedInitAdSDK():" + !isDelayedInitAdSdk());
        // Marking the step pending before loading lets loadSplashAdAndReport mark it completed at
        // once on failure; the check then passes when message 15 runs.
        if (enableSplash) {
            pendingSteps |= FLAG_SPLASH_AD;
            LOG.D("sdk_switch_hycoon", "======= 开屏请求广告 ==========");
            loadSplashAdAndReport();
            startStep = (startStep + "3,");
            // Only a widget-allowed launch refreshes the widget's load time.
            if (isCanShowScreenAd) WidgetUtil.updateWidgetLoadTime();
        } else if (splashAdView != null) {
            String errorCode = "";

            // The first matching reason wins: auto-backup push, then ads not allowed, then not a
            // launcher start, then a scheme start, then the delayed-SDK case, which is split by
            // new versus returning user.
            if (isAutoBackupPush) {
                errorCode = "10100";
            } else if (!isShowAd) {
                errorCode = "10102";
            } else if (!isLauncherFlag || isSchemeIntent(launchIntent) || isDelayedInitAdSdk()) {
                //请求错误码
                if (!isLauncherFlag) {
                    errorCode = "10103";
                } else if (isSchemeIntent(launchIntent)) {
                    errorCode = "10104";
                } else if (isDelayedInitAdSdk()) {//延迟请求sdk 参数之一为是否是新用户首次启动，如果是首次启动，报10201，否则报10202
                    if (isNewUser()) {
                        errorCode = "10201";
                    } else {
                        errorCode = "10202";
                    }
                }
            }

            Bundle reportBundle = new Bundle();
            reportBundle.putString("transact_command", "command_report_enable_splash");
            reportBundle.putString("param_report_enable_splash_error_code", errorCode);
            reportBundle.putString("params_splash_start_type", getSplashStartType(launchIntent));
            splashAdView.transact(reportBundle, null);
            LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏异常码： " + errorCode);
            startStep = (startStep + "4,");
        }

        // Sent whether or not the splash was enabled; new users, RTA launches and the empty
        // placeholder container are excluded.
        if (!isNewUser() && !LaunchState.fromRta && !(splashAdView instanceof WelcomeAdEmpty)) {
            Bundle entryReportBundle = new Bundle();
            entryReportBundle.putString("transact_command", "command_report_enable_splash");
            entryReportBundle.putString("param_report_enable_splash_error_code", "10000");
            entryReportBundle.putString("params_splash_start_type", getSplashStartType(launchIntent));
            if (splashAdView != null) {
                splashAdView.transact(entryReportBundle, null);
            }
            startStep = (startStep + "5,");
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑入口码： 10000");
    }

    /**
     * Builds two analytics events. app_start carries the start source: push fields, deep-link
     * fields from DeepLinkRouter, or an active start, plus whether notifications are enabled.
     * app_screen carries the user type (0 when lastVersion is empty), the container type (0 for
     * the empty placeholder) and the start step string. Any exception drops the rest of the report
     * without rethrowing.
     */
    private void reportAppStart(Intent intent, String startStep) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (isPushIntent(intent)) {
                Bundle bundle = intent.getExtras();
                JSONObject pushData;
                try {
                    // A missing or malformed "data" extra ends in the catch and yields an empty
                    // object, so the optString fallbacks below return empty strings.
                    pushData = new JSONObject(bundle.getString("data"));
                } catch (Exception e) {
                    pushData = new JSONObject();
                }
                String pushChannel = bundle.getString("pushChannel");
                String pushId = bundle.getString("pushId");
                String pushType = bundle.getString("pushType");
                // Explicit extras take precedence; the JSON payload only fills channel and type
                // when the extras are empty.
                if (TextUtils.isEmpty(pushChannel)) {
                    pushChannel = pushData.optString("pushChannel");
                }
                if (TextUtils.isEmpty(pushType)) {
                    pushType = pushData.optString("pushType");
                }
                jsonObject.put("start_source", "push进行启动");
                jsonObject.put("push_channel", pushChannel);
                jsonObject.put("push_type", pushType);
                jsonObject.put("push_id", pushId);
            } else if (isSchemeIntent(intent)) {
                DeepLinkRouter.putStartSource(jsonObject, intent);
            } else {
                jsonObject.put("start_source", "主动启动");
            }
            jsonObject.put("is_notification_status",
                    NotificationPermissionHelper
                            .isNotificationEnabled(IreaderApplication.getInstance().getCurrentActivity()));
            MineRely.sensorsTrack("app_start", jsonObject);
            JSONObject screenJson = new JSONObject();
            String user_type = TextUtils.isEmpty(lastVersion) ? "0" : "1";
            String containerType = (splashAdView instanceof WelcomeAdEmpty) ? "0" : "1";
            screenJson.put("user_type", user_type);
            screenJson.put("container_type", containerType);
            screenJson.put("start_type", "0");
            screenJson.put("start_step_type", startStep);
            MineRely.sensorsTrack("app_screen", screenJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logInfo(String log) {
        LOG.I(LOG_TAG, log);
    }

    /**
     * Sets the static LaunchState.fromRta only for data whose path is exactly "/readbook" and
     * whose "from" query value is "rta". It never clears the flag, so a value from an earlier
     * launch in the same process remains.
     */
    private void checkRtaLaunch() {
        if (launchIntent != null) {
            Uri uri = launchIntent.getData();
            if (uri == null) return;
            if (!"/readbook".equals(uri.getPath())) return;
            if (TextUtils.equals(uri.getQueryParameter("from"), "rta")) {
                LaunchState.fromRta = true;
            }
        }
    }

    /**
     * True when every pending bit is also completed; e.g. pending 4|2 = 6 with completed 4 gives 4
     * & 6 = 4, not 6, so false; after the splash bit is set, completed 6 gives true.
     */
    private boolean isAllStepsDone() {
        return (completedSteps & pendingSteps) == pendingSteps;
    }

    /**
     * An intent counts as a push when its action is one of the four push action strings. Any other
     * action, or a missing one, falls back to the boolean fromPush extra.
     */
    private boolean isPushIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        if (action == null) return intent.getBooleanExtra("fromPush", false);
        int actionInt = -1;
        switch (action) {
            case "com.torbedor.iReader.dj.push.huawei":
                actionInt = 0;
                break;
            case "com.torbedor.iReader.dj.push.oppo":
                actionInt = 1;
                break;
            case "com.torbedor.iReader.dj.push.xiaomi":
                actionInt = 2;
                break;
            case "com.torbedor.iReader.dj.push.vivo":
                actionInt = 3;
                break;
        }
        if (actionInt == 0 || actionInt == 1 || actionInt == 2 || actionInt == 3) return true;
        return intent.getBooleanExtra("fromPush", false);
    }

    /**
     * content1 selects which dialog's pair of keys is written; the stored value is 1 when content
     * is the agree label and 2 for anything else.
     */
    private void recordPrivacyClick(String content1, String content2, String content) {
        if ("新隐私协议弹窗".equals(content1)) {
            SPHelper.getInstance().setInt("privacy_dialog_one_click", "同意".equals(content) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_one_click", "同意".equals(content) ? 1 : 2);
        } else if ("不同意隐私协议后弹框".equals(content1)) {
            SPHelper.getInstance().setInt("privacy_dialog_two_click", "同意".equals(content) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_two_click", "同意".equals(content) ? 1 : 2);
        }
    }

    /**
     * 发送一个表示完成步骤的消息
     */
    private void sendStepMessage(String step) {
        Message message = Message.obtain();
        message.what = 15;
        handler.removeMessages(15);
        handler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * Marks which of the two privacy dialogs was shown by setting both of its exposure keys.
     */
    private void recordPrivacyExpose(String content) {
        if ("新隐私协议弹窗".equals(content)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", true);
        } else if ("不同意隐私协议后弹框".equals(content)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", true);
        }
    }

    /**
     * 显示隐私协议
     */
    private void showPrivacyDialog() {
        try {
            if (PluginRely.isDebuggable()) {
                logInfo("preConfirmAgreementAndPrivacy");
            }

            if (!this.isFinishing()) {
                // Records when the dialog was shown, before the dialog is created.
                APP.alertPrivacyDialogTime = System.currentTimeMillis();
                this.privacyDialog = PrivacyDialogHelper.showPrivacyDialog(this, PrivacyDialogHelper.agreedFlag, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object msg) {
                        // The raw event code is stored before branching, whatever the answer.
                        SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, event);
                        if (event == 11) {//同意
                            onPrivacyAgreed("同意");
                        } else { //不同意再弹弹框
                            privacyDialog = PrivacyDialogHelper.showPrivacyDialog(WelcomeActivity.this, true, new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int event, Object msg) {
                                    if (event == 11) {//同意
                                        recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "同意");
                                        PrivacyDialogHelper.acceptPrivacy();
                                        PushConfigManager.getInstance().init(APP.getAppContext());
                                        LogReporter.init(IreaderApplication.getInstance());
                                        HuaweiAdHelper.init(APP.getAppContext());
                                    } else {//不同意
                                        recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "拒绝");
                                        PrivacyDialogHelper.recordDisagreeTime();
                                    }
                                    // Set before preInit runs so its check sees privacy as
                                    // completed and proceeds to initApp rather than showing the
                                    // dialog again.
                                    completedSteps |= FLAG_PRIVACY_DONE;
                                    handlePrivacyResult(event == 11);
                                    preInit();
                                }
                            });
                            recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", "不同意");
                            recordPrivacyExpose("不同意隐私协议后弹框");
                        }
                    }

                });
                recordPrivacyExpose("新隐私协议弹窗");
            }
        } catch (Exception ex) {
            CrashHandler.throwCustomCrash("BADTOKENEXCEPTION_CRASH", ex);
            ex.printStackTrace();
            if (PluginRely.isDebuggable()) {
                logInfo("preConfirmAgreementAndPrivacy:catch");
            }
            SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, 11);
            onPrivacyAgreed("同意");
        }
    }

    /**
     * The gate in front of initApp, called on window attach, after each privacy answer and when a
     * stopped launch restarts. It first asks the helper whether consent is needed and, if so,
     * makes privacy a pending step. It clears the helper's flag at the same time, so the step is
     * added only once. While privacy is pending but not completed it shows the dialog, unless one
     * is already visible, and returns; otherwise it runs initApp.
     */
    private void preInit() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " preInit ");
        if (PrivacyDialogHelper.shouldShowPrivacyDialog()) {//需要弹隐私协议
            PrivacyDialogHelper.setShouldShowPrivacy(false);
            pendingSteps |= FLAG_PRIVACY_DONE;
        }

        if ((pendingSteps & FLAG_PRIVACY_DONE) == FLAG_PRIVACY_DONE && (completedSteps & FLAG_PRIVACY_DONE) != FLAG_PRIVACY_DONE) {
            if (privacyDialog != null && privacyDialog.isShowing()) {
                LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                return;
            }

            // On one device brand the keyboard is hidden and the dialog is delayed by 300 ms; the
            // runnable checks again for a visible dialog because another call may have shown one
            // in the meantime.
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                hideKeyboard();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (privacyDialog != null && privacyDialog.isShowing()) {
                            LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because dialogCtr is showing ");
                            return;
                        }
                        showPrivacyDialog();
                        LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because show dialogCtr ");
                    }
                }, 300);
            } else {
                if (privacyDialog != null && privacyDialog.isShowing()) {
                    LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                    return;
                }

                showPrivacyDialog();
                LOG.APM_E(LOG.APM_SCREEN_TAG,
                        " preInit do return because show dialogCtr ");
            }
            return;
        }
        initApp();
    }

    /**
     * 获取开屏启动类型
     *
     * @param intent 需要分析的来源intent，可能为空
     *
     * @return 返回启动类型的值
     */
    private String getSplashStartType(Intent intent) {
        if (null == intent) return "主动启动";
        if (isPushIntent(intent)) return "push进行启动";
        // Example: path "/readbook" with launchType "qr" gives the QR label, "tf_x" is returned
        // unchanged, any other value or none gives the link label, and any other path counts as an
        // active start.
        if (isSchemeIntent(intent)) {//外链或二维码启动
            Uri uri = intent.getData();
            String targetUrl = DeepLinkRouter.getUriPath(uri);
            if (!"/readbook".equals(targetUrl)) return "主动启动";
            String launchType = DeepLinkRouter.getQueryParam(uri, "launchType");
            if ("qr".equals(launchType)) return "二维码启动";
            if (null != launchType && launchType.startsWith("tf_")) return launchType;
            return "链接启动";
        }
        return "主动启动";
    }

    /**
     * Requires both the MAIN action and the LAUNCHER category; a null intent gives an empty action
     * and therefore false.
     */
    private boolean isLauncherIntent(Intent intent) {
        String action = null == intent ? "" : intent.getAction();
        Set<String> category = null == intent ? null : intent.getCategories();
        return !StringUtil.isEmpty(action)
                && action.equals("android.intent.action.MAIN")
                && category != null
                && category.contains("android.intent.category.LAUNCHER");
    }

    /**
     * Each of the three diff plugins is loaded, and its dex preloaded, only if it is not loaded
     * yet, so repeated calls skip plugins already in place.
     */
    private void preloadPlugins() {
        if (!PluginManager.isLoaded("pluginwebdiff_djbookstore")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
            // 提前加载dex
            PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
        }
        if (!PluginManager.isLoaded("pluginwebdiff_djcommon")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djcommon");
            // 提前加载dex
            PluginManager.preLoadDexFile("pluginwebdiff_djcommon");
        }

        if (!PluginManager.isLoaded("pluginwebdiff_dj_component_ui")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_dj_component_ui");
            // 提前加载dex
            PluginManager.preLoadDexFile("pluginwebdiff_dj_component_ui");
        }
    }

    /**
     * Computed only while MENU_HEAD_HEI is still 0, so the heights are measured once per process;
     * failures leave both values unchanged.
     */
    private void initStatusBarHeight() {
        try {
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void initApp() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " init ");
        if ((completedSteps & FLAG_INIT_DONE) == FLAG_INIT_DONE) {
            sendStepMessage(initKey);
            LOG.APM_E(LOG.APM_SCREEN_TAG, " init do return because finish init app");
            return;
        }
        APP.initVolcanoEngine(getApplication());
        PrivacyDialogHelper.acceptNetWarn();
        PrivacyDialogHelper.netWarnShown = true;

        APP.initAPPOnWelcome();
        OAIDHelper.fetcherCertVersion();
        Device.init();
        // 刷新一下帐户信息
        Account.getInstance().refreshAccount(APP.getAppContext(), null);
        SensorsTracker.initSensors(this);

        handleRtaLaunch();
        Sls.INSTANCE.init(APP.getAppContext());
        BaseAccountHandler.checkAccountState();
        DeviceInfor.fetchTFReportIMEI();
        DeviceInfor.fetchTFReportOAID();
        ReadStatsReporter.init();
        // Only the first, cold launch of the process is reported; the init thread clears
        // isColdLaunch afterwards.
        if (IreaderApplication.isColdLaunch) {
            reportColdStart(launchIntent);
        }
        taskRunner.execute();
        //提前加载插件
        preloadPlugins();
        APP.initOnPermission();
        SensorsTracker.loginUser(Account.getInstance().getUserName());
        ToastExceptionHandler.init();
        BehaviorCollector.collect();
        HwTrackHelper.reportTrack();
        if (isNewUser) {
            ReadStatsReporter.onNewUser();
        }

        //新用户首次启动以及用户不同意隐私协议时不初始化广告实验sdk
        if (!isNewUser && !LaunchState.fromRta) {
            if (PrivacyDialogHelper.isPrivacyAgreed()) {
                LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化广告 sdk");
                APP.initDJThirdSDK(IreaderApplication.getInstance());
            } else {
                LOG.APM_I(LOG.APM_SCREEN_TAG, " 用户没有同意隐私协议，不执行三方sdk初始化 ");
            }
        } else {
            LaunchState.sdkInitNeeded = true;
        }
        SensorsTracker.trackDeviceProfile();
        SensorsTracker.trackAppInstall2();
        IpAddressManager.loadIp();
        // Re-registering the calendar reminder runs on the pool so it does not block the main
        // thread.
        ThreadPoolManager.execute(() -> {
            // 开启了日历提醒
            if (PluginRely.getSPBoolean("key_calendar_setting",
                    CalendarSettings.getDefault(APP.getAppContext()))) {
                //重新设置日历提醒
                PluginRely.requstAndAddCalendarReminder();
            }
        });
        //请求金币cfg并存入SP
        GoldHelper.getInstance().pullCfgAndSave();
        LaunchTaskManager.getInstance().start();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " 当前用户是 " + (TextUtils.isEmpty(lastVersion) ? "新用户" : "老用户"));
        // lastVersion is parsed as an int, so it must hold a numeric version code.
        if (!TextUtils.isEmpty(lastVersion)){
            int lastVersionCode = Integer.parseInt(lastVersion);
            if (lastVersion.equalsIgnoreCase(Device.APP_UPDATE_VERSION)) {
                String current_version_name = SPHelper.getInstance().getString("dj_version_name","");
                if (!TextUtils.isEmpty(current_version_name) && !current_version_name.equalsIgnoreCase("1.1.4.1")){
                    String current_channel_id = SPHelper.getInstance().getString("dj_channel_id","");
                    reportVersionUpgrade(current_channel_id,current_version_name);
                }

            } else {
                PopupFetcher.setEnabled(false);
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", false);
                String last_channel_id = SPHelper.getInstance().getString("dj_channel_id","");
                String last_version_name = SPHelper.getInstance().getString("dj_version_name","");

                reportVersionUpgrade(last_channel_id,last_version_name);

            }

            // The thresholds are independent ifs, so an old enough version runs every later block
            // in order. Example: a stored code of 17140056 skips the blocks for below 17118056,
            // equal to 17118056, below 17134056 and below 17140056, then runs the blocks for
            // 17404056, 20055056 and 20075056.
            if (lastVersionCode < 17118056) {
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
            } else if (lastVersionCode == 17118056) {
                boolean isRecycler = SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler",
                        false);
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", isRecycler);
            }

            if (lastVersionCode < 17134056) {
                ChannelDatabase.getInstance().delete(null);
                FontHelper.clearCache();
            }

            if (lastVersionCode < 17140056) {
                if (ConfigMgr.getInstance().getReadConfig().mRead_Theme.name.equals("theme_pager")) {
                    ConfigMgr.getInstance().getReadConfig().changeThemeTo("theme_pager", ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                }
                needThemeMigration = true;
                ShelfBookCheck.check();

                String fontPath = FontHelper.getFontPath();
                // The font falls back to the system default when its path is null, the file is
                // gone, or the path does not contain the app's package string.
                if (fontPath == null || !FILE.isExist(fontPath) || !fontPath.contains("com.vellelor.cata.zyts")) {
                    new ConfigChanger().fontFamilyTo("系统默认",
                            "系统默认", 0);
                }
            }
            if (lastVersionCode < 17404056) {
                BackupStore.getInstance().deleteBackup(String.valueOf(8));
            }
            if (lastVersionCode < 20055056) {
                // 仅升级用户执行的逻辑
                SharedPreferences tempSp = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
                if (tempSp != null) {
                    // -1000 is the default returned when "TTSMode" was never stored; only then is
                    // an online voice id of "4114" replaced.
                    int tempInt = tempSp.getInt("TTSMode", -1000);
                    if (tempInt == -1000) {
                        String onlineTTSId = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
                        if (!TextUtils.isEmpty(onlineTTSId) && onlineTTSId.equals("4114")) {
                            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
                            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                        }
                    }
                }
            }

            if (lastVersionCode < 20075056) {
                // 仅升级用户执行的逻辑
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
            }
        }
        else {
            ConfigMgr.getInstance().getReadConfig()
                    .changeThemeTo(ShelfLaunchHelper.getDefaultTheme(), ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            SPHelper.getInstance().setLong("dejian_version_first_start_time", Util.getServerTimeOrPhoneTime());
            SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
            reportVersionUpgrade(null,null);
        }
        PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
        // True for returning users, false on a first launch.
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", TextUtils.isEmpty(lastVersion) ? false : true);

        // Matches onCreate, which creates adProxy and splashAdView only for returning, non-RTA
        // users.
        if (!isNewUser && !LaunchState.fromRta) {
            //请求开屏
            showSplashAd("");

            if (adProxy != null) {
                LOG.D("sdk_switch_hycoon", "======= 开屏请求策略 ==========");
                adProxy.loadAdStrategy(Account.getInstance().getUserName(), null);
                AdUtil.sendDelayFetchTactic("cold");
            }
        }

        Util.isMIUI();
        Util.isFlyme();
        // The shelf is preloaded, its theme migrated if needed, and then loaded, in that order.
        ShelfManager.getInstance().preload();
        if (needThemeMigration) {
            ShelfManager.getInstance().migrateTheme();
        }
        ShelfManager.getInstance().load(false);
        DBAdapter.getInstance().fixIsExistInBookShelf();
        DBAdapter.getInstance().patchDeleteRecordByBookId(0);

        // Marks the welcome init as run before the background thread is started.
        APP.hasExcuteWelcomeInit = true;
        startBackgroundInit("");
        InitTrace.finish();
    }

    /**
     * Creates the init thread on the first call only. Its first part rebuilds launchIntent as a
     * bookshelf intent and then posts FLAG_INIT_DONE to the main thread, so the bookshelf can open
     * before the slower work that follows. It then reports the cold start once, lowers its own
     * priority, cancels the push notification, and runs download checks, APK cleanup, cloud shelf
     * sync and receiver registration.
     */
    private void startBackgroundInit(String startStep) {
        try {
            if (initThread == null) {
                initThread = new TracedThread(new Runnable() {
                    @Override
                    public void run() {
                        AdUtil.initAdRes(adProxy);
                        Bundle bundle = null;
                        Uri uri = null;
                        String action = null;

                        // The original intent's extras, data and action are read before
                        // launchIntent is replaced.
                        if (launchIntent != null) {
                            bundle = launchIntent.getExtras();
                            uri = launchIntent.getData();
                            action = launchIntent.getAction();
                        }

                        launchIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
                        // Data from the original intent wins. Without data, each of the four push
                        // actions is turned into a "djthreepush" URI so the bookshelf can tell the
                        // source apart.
                        if (uri != null) {
                            launchIntent.setData(uri);
                        } else if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case "com.torbedor.iReader.dj.push.huawei":
                                    launchIntent.setData(Uri.parse("djthreepush://huawei"));
                                    break;
                                case "com.torbedor.iReader.dj.push.oppo":
                                    launchIntent.setData(Uri.parse("djthreepush://oppo"));
                                    break;
                                case "com.torbedor.iReader.dj.push.xiaomi":
                                    launchIntent.setData(Uri.parse("djthreepush://xiaomi"));
                                    break;
                                case "com.torbedor.iReader.dj.push.vivo":
                                    launchIntent.setData(Uri.parse("djthreepush://vivo"));
                                    break;
                            }
                        } else {
                            //没走外链逻辑
                            SoftUpdateManager.enablePopup();
                        }

                        if (bundle != null) {
                            launchIntent.putExtras(bundle);
                        }

                        if (action != null) {
                            launchIntent.setAction(action);
                        }

                        // CLEAR_TOP with SINGLE_TOP reuses a bookshelf already at the top of the
                        // task instead of stacking a new one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The completion bit is set on the main thread, where the handler reads
                        // the masks, rather than on this worker thread.
                        handler.post(() -> {
                            completedSteps |= FLAG_INIT_DONE;
                            sendStepMessage(finishInitAppKey);
                        });

                        //记录启动来源及启动阶段参数
                        if (IreaderApplication.isColdLaunch) {
                            // Uses the rebuilt intent, which keeps the original extras and action,
                            // so push detection in reportAppStart still works.
                            reportAppStart(launchIntent, startStep);
                            IreaderApplication.isColdLaunch = false;
                            PluginRely.setTimeSelectIndex(0);
                            if (!LaunchState.fromRta) {
                                CommonProxy commonProxy = ProxyFactory.createProxy(CommonProxy.class);
                                if (commonProxy != null) {
                                    Bundle coldLaunchBundle = new Bundle();
                                    coldLaunchBundle.putString("transact_command", "cmdOnAppColdLaunch");
                                    coldLaunchBundle.putBoolean("isAllowNetConnect", PrivacyDialogHelper.isNetWarnShown());
                                    commonProxy.transact(coldLaunchBundle, null);
                                }
                            }
                        }
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                        try {
                            Thread.yield();
                        } catch (Throwable e) {
                        }

                        // The pushId extra is parsed as an int and used as the notification id to
                        // cancel.
                        if(bundle != null && bundle.containsKey("pushId")){
                            int id =  Integer.parseInt(bundle.getString("pushId"));
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(id);
                        }
                        APP.initOnThread();
                        checkDownloadRecords();
                        ApkUpdateHelper.checkInstall();
                        ApkUpdateHelper.cleanUp();
                        // The argument is true when no account is logged in.
                        CloudShelfSync.start(!Account.getInstance().isLoggedIn());
                        APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
                    }
                }, "com/vellelor/iReader/ui/activity/WelcomeActivity");
                initThread.start();
            } else if (initThread.getState() == Thread.State.TERMINATED) {
                initThread.start();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * rta 启动时保存外链数据
     */
    private void handleRtaLaunch() {
        if (LaunchState.fromRta) {
            if (LaunchState.getRtaData() == null) {
                LaunchState.init();
            }
            if (launchIntent != null) {
                LaunchState.getRtaData().setUri(launchIntent.getData());
            }
        }
    }

    /**
     * 上报开屏启动类型
     */
    private void reportSplashStartType() {
        // Does nothing for new-user or RTA launches, where no ad container exists.
        if (null == splashAdView) return;
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_splash_start_type");
        bundle.putString("params_splash_start_type", getSplashStartType(launchIntent));
        splashAdView.transact(bundle, null);
    }

    /**
     * 上报开屏曝光位置
     */
    private void reportExposePosition() {
        if (null == splashAdView) return;
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_report_expose_position");
        bundle.putString("params_splash_start_type", getSplashStartType(launchIntent));
        splashAdView.transact(bundle, null);
    }

    /**
     * 加载广告，广告失败时，标记开屏步骤完成
     */
    private void loadSplashAdAndReport() {
        APP.loadADTime = System.currentTimeMillis();
        boolean hasSplashAd = null != splashAdView && splashAdView.loadAd();
        if (!hasSplashAd) {
            completedSteps |= FLAG_SPLASH_AD;
            sendStepMessage(splashFailKey);
        }

        if (!(splashAdView instanceof WelcomeAdEmpty)) {
            Bundle reportBundle = new Bundle();
            reportBundle.putString("transact_command", "command_report_enable_splash");
            reportBundle.putString("param_report_enable_splash_error_code", "10200");
            reportBundle.putString("params_splash_start_type", getSplashStartType(launchIntent));
            if (splashAdView != null) {
                splashAdView.transact(reportBundle, null);
            }
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑加载码： 10000");
    }

    /**
     * 处理隐私协议弹窗结果
     */
    private void handlePrivacyResult(boolean isAgreed) {
        if ((pendingSteps & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO) {
            TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "start overtime task after privacy", isAgreed ? "agree" : "deny", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            event.report(false);
            if (isAgreed) {
                handler.sendEmptyMessageDelayed(MSG_ID_COLLECT_USER_OVERTIME, 1500);
            } else {
                completedSteps |= FLAG_COLLECT_INFO;
                sendStepMessage(privacyKey);
            }
        } else {
            sendStepMessage(privacyKey);
        }
    }

    /**
     * 把自身注册到APP环境中
     */
    private void registerCurrentActivity() {
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    /**
     * True only for intent data whose scheme is non-empty and known to DeepLinkRouter.
     */
    private boolean isSchemeIntent(Intent intent) {
        if (null == intent) return false;
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            return !TextUtils.isEmpty(scheme) && DeepLinkRouter.isKnownScheme(scheme);
        }
        return false;
    }

    /**
     * Empty old channel or version values are left out; the current channel id is always sent, and
     * any JSON error drops the event.
     */
    private void reportVersionUpgrade(String channel_id,String version_name) {
        try {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(channel_id)) {
                data.put("old_channel_id",channel_id);
            }
            if (!TextUtils.isEmpty(version_name)) {
                data.put("old_app_version",version_name);
            }
            data.put("channel_id", Device.channelId);
            SensorsTracker.track2("task_betaupgrade", data);
        } catch (Exception e) {
        }

    }

    /**
     * Uses the ad container's window token, so it does nothing when no container exists; failures
     * are ignored.
     */
    private void hideKeyboard() {
        if (null == splashAdView) return;
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((View) splashAdView).getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Only clears the current activity if it is still this one, so a newer activity registered
     * since is left alone.
     */
    private void clearCurrActivity() {
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    /**
     * The agree path of the first privacy dialog, also used when the dialog cannot be shown. It
     * marks privacy done before preInit so that preInit moves on to initApp.
     */
    private void onPrivacyAgreed(String content) {
        recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", content);
        PrivacyDialogHelper.acceptPrivacy();
        PushConfigManager.getInstance().init(APP.getAppContext());
        LogReporter.init(IreaderApplication.getInstance());
        HuaweiAdHelper.init(APP.getAppContext());
        completedSteps |= FLAG_PRIVACY_DONE;
        handlePrivacyResult(true);
        preInit();
    }

    /**
     * Collection starts only when it is pending, all three wait bits are set (waitFlags 7), it was
     * never shown before and it was not already finished. Example: waitFlags 1|2 = 3 is still
     * waiting for the bit set by message 188.
     */
    private void checkNeedCollectUserInfo() {
        if ((pendingSteps & FLAG_COLLECT_INFO) != FLAG_COLLECT_INFO) {
            logInfo("checkNeedCollectUserInfo 不支持新用户采集直接返回");
            return;
        }
        boolean waitingPreTask = ((waitFlags & FLAG_NEW_USER_COLLECT) != FLAG_NEW_USER_COLLECT
                || (waitFlags & WAIT_AB_TEST) != WAIT_AB_TEST
                || (waitFlags & WAIT_REYUN) != WAIT_REYUN);
        boolean hasShowCollect = SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false);
        boolean hasFinish = (completedSteps & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO;
        String filter = "waitForPreTask:" + waitFlags + ", hasShownCollect:" + hasShowCollect + ", hasFinish:" + hasFinish;
        logInfo("checkNeedCollectUserInfo filter:" + filter);

        TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "start collect check", filter, String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
        event.report(false);

        if (waitingPreTask || hasShowCollect || hasFinish) return;
        // Cancels the pending timeout so it cannot end collection after the page has started.
        handler.removeMessages(MSG_ID_COLLECT_USER_OVERTIME);
        boolean abTest = ABTestUtil.isFeatureEnabledLegacy();
        event = new LaunchTraceEvent(djInitCollectUserInfoKey, "start collect", abTest ? "start" : "ignore", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
        event.report(false);
        // Both branches mark collection done. Only the disabled branch posts a step; in the
        // enabled branch the launch resumes on a later step message, such as onResume's. The page
        // covers this screen before onPause comes: a step ending meanwhile (init's) waits too.
        if (abTest) {
            completedSteps |= FLAG_COLLECT_INFO;
            paused = true;
            CollectUserInfoActivity.start(this, launchIntent);
        } else {
            completedSteps |= FLAG_COLLECT_INFO;
            sendStepMessage(collectUserInfoKey);
        }
    }

    /**
     * Acts only on the first onRestart or onStart after onStop, because it clears the flag itself.
     * If the feature switch has no tasks pending for this screen, it posts a step when nothing is
     * pending, or otherwise re-enters preInit to resume the gate. With tasks pending it does
     * nothing.
     */
    private void checkPendingLaunch() {
        if (stopped) {
            stopped = false;
            String[] waitForTasks = FeatureSwitch.getPendingTasks(FeatureSwitch.welcomeKey);
            if (waitForTasks == null || waitForTasks.length == 0) {
                if(pendingSteps == 0){
                    sendStepMessage(startRestartKey);
                }else {
                    preInit();
                }
            }
        }
    }

    /**
     * 打开书架
     */
    protected static void openBookShelf() {
        if (ActivityBookShelf.isOpened) {
            return;
        }
        Intent intent = new Intent(APP.getAppContext(), ActivityBookShelf.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        APP.getAppContext().startActivity(intent);
        if (null != APP.welcomeActivity) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    /**
     * Holds the application resources last pushed into the contexts; getTheme compares against it
     * to spot a replaced Resources object.
     */
    public Resources resources = null;

    @Override
    protected void attachBaseContext(Context base) {
        Util.setField(base, "mOuterContext", this);
        Util.setFieldAllClass(base, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        resources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(base);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Each service intent is passed through the plugin helper before the system sees it;
        // startService and stopService do the same.
        return super.bindService(PluginServiceHelper.wrapIntent(this, service), conn, flags);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Context getApplicationContext() {
        return IreaderApplication.getInstance();
    }

    @Override
    public ClassLoader getClassLoader() {
        if (!classLoaderResolved) {
            classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            classLoaderResolved = true;
        }
        if (null != classLoaderField) {
            try {
                Object obj = classLoaderField.get(getBaseContext());
                if (null != obj && obj != IreaderApplication.getInstance().getClassLoader())
                    classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
            } catch (Throwable e) {
            }
        }
        return IreaderApplication.getInstance().getClassLoader();
    }

    @Override
    public Resources getResources() {
        Resources res = IreaderApplication.getInstance().getResources();
        if (super.getResources() != res) {
            Util.setFieldAllClass(getBaseContext(), "mResources", res);
            Util.setFieldAllClass(this, "mResources", res);
        }
        if (getClassLoader().getClass() == PluginClassLoader.class)
            res.getClass();
        return res;
    }

    @Override
    public Object getSystemService(String name) {
        if ("layout_inflater".equals(name)) {
            // 布局创建
            LayoutInflater lif = (LayoutInflater) super.getSystemService(name);
            lif.cloneInContext(this);
            Util.setField(lif, "mContext", this);
            return lif;
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        synchronized (this) {
            // 根据res判断是否已替换
            Resources res = IreaderApplication.getInstance().getResources();
            if (null != res && resources != res) {
                resources = res;
                Util.setFieldAllClass(getBaseContext(), "mResources", res); // 在上下文更新
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", res);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$screen_name", getString(R.string.activity_launcher_page));
            jsonObject.put("$title", getString(R.string.activity_launcher_page));
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Marks the splash step done so the launch does not wait for an ad. It puts the search extras
     * on the current launch intent, when there is one, and posts a step.
     */
    public void launchSearch(String key, int jumpSource) {
        completedSteps |= FLAG_SPLASH_AD;

        if (launchIntent != null) {
            launchIntent.putExtra(launchSearchKey, true);
            launchIntent.putExtra("jumpSource", jumpSource);
            launchIntent.putExtra("search_key", key);
        }

        sendStepMessage(launchSearchKey);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * A launcher intent that also has FLAG_ACTIVITY_BROUGHT_TO_FRONT; onCreate finishes at once in
     * that case.
     */
    public boolean isRootLauncherIntent() {
        return getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && isLauncherIntent(getIntent());
    }

    protected void checkDownloadRecords() {
        // 检测文件是否存在，如果文件不存在则删除相应的删除记录
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

    /**
     * 上报冷启动类型
     */
    public void reportColdStart(Intent intent) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                if (isPushIntent(intent)) {
                    ReadStatsReporter.reportLaunch("cold", "push");
                } else if (isSchemeIntent(intent)) {
                    ReadStatsReporter.reportLaunch("cold", "link");
                } else {
                    ReadStatsReporter.reportLaunch("cold", "other");
                }
            }
        });
    }

    /**
     * Runs on the main thread through WelcomeHandler. Message 15 is the gate; the other cases
     * update the step and wait masks and usually post 15 again.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                ToastHelper.showText((String) msg.obj);
                break;
            case 187: {
                logInfo("热云返回了投放");
                // This message ends pending collection without showing the page.
                if ((pendingSteps & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO) {
                    completedSteps |= FLAG_COLLECT_INFO;
                    TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "stop collect by reyun toufang", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                    event.report(false);
                }

                //已赋投放状态
                if (ToufangState.hasToufang()) {
                    if (this.startedBookShelf) {
                        SensorsTracker.trackLaunchRequest(1, 4, "sucess", "", "" + ToufangState.bookId, 1);
                        ToufangState.reset();
                    } else {
                        completedSteps |= FLAG_SPLASH_AD;
                        if (launchIntent != null) {
                            launchIntent.putExtra("TOUFANG_WELCOME", true);
                        }
                        sendStepMessage(toufangBookKey);
                    }
                }  else {
                    sendStepMessage(reyunBookKey);
                }
                break;
            }
            // 所有步骤完成后打开书架
            case 15:
                // The checks run in order: all steps done, no global hold, not paused. Any failure
                // leaves the launch waiting for the next step message, such as the one onResume
                // posts.
                if(!isAllStepsDone()) return;
                if(LaunchState.holdLaunch){
                    return;
                }
                if(paused) return;
                // When this screen is not the task root and the launch intent has no data, the
                // screen just finishes and the bookshelf is not opened.
                if (!isTaskRoot() && launchIntent != null && (launchIntent.getData() == null)) {
                    finish();
                    return;
                }

                if (launchIntent != null) {
                    if (startedBookShelf) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("event", "启动时重复打开ActivityBookShelf");
                            jsonObject.put("intent", launchIntent.toURI());
                        } catch (Exception e) {
                        }

                        MineRely.sensorsTrack("android_event", jsonObject);
                    }
                    startedBookShelf = true;
                    ShelfConfig.startBookShelf(WelcomeActivity.this, launchIntent);
                    // The bookshelf replaces this screen with no transition animation.
                    overridePendingTransition(0, 0);
                } else {
                    startedBookShelf = true;
                    Intent intent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
                    intent.putExtra("fromActivityWeb", true);
                    startActivity(intent);
                    Util.overridePendingTransition(WelcomeActivity.this, R.anim.push_right_in, R.anim.push_right_out);
                }
                finish();

                break;
            // 开屏结束
            case 22:
                // Ends the splash step whatever the ad outcome.
                completedSteps |= FLAG_SPLASH_AD;
                sendStepMessage(splashKey);
                break;
            case 210012: {
                logInfo("ab接口失败了");
                // Ends collection so the launch does not wait on it.
                completedSteps |= FLAG_COLLECT_INFO;
                TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "stop collect by ab failed", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                event.report(false);
                sendStepMessage(abtestFailedKey);
                break;
            }
            case 210005:
                // Both this message and 188 add a wait bit and then recheck whether collection can
                // start.
                waitFlags |= WAIT_AB_TEST;
                checkNeedCollectUserInfo();
                break;
            case 188:
                waitFlags |= WAIT_REYUN;
                checkNeedCollectUserInfo();
                break;
            case MSG_ID_COLLECT_USER_OVERTIME: {
                logInfo("接收到用户采集超时，终止信息采集检测");
                completedSteps |= FLAG_COLLECT_INFO;
                sendStepMessage(collectInfoOvertimeKey);
                TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "stop collect by overtime", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                event.report(false);
                break;
            }
        }
    }

    /**
     * Exposes the handler so other components can post step messages to this screen.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        preInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.APM_I(LOG.APM_SCREEN_TAG, " onCreate ");
        if (APP.sIsFontground && IreaderApplication.isAppRunning && isPushLaunch()) {
            Bundle bundle  = getIntent().getExtras();
            if (bundle != null) {
                String pushId = bundle.getString("pushId");
                String pushType = bundle.getString("pushType");
                String pushTitle = bundle.getString("pushTitle");
                String pushContent = bundle.getString("pushContent");
                HashMap<String,String> params = new HashMap<>();
                params.put("action","click");
                params.put("push_type",pushType);
                params.put("push_id",pushId);
                params.put("title",pushTitle);
                params.put("subtitle",pushContent);
                BEvent.pushEvent(params);
            }
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because isAppOnForeground and isOpenAppPush");
            finish();
            return;
        }
        if(isRootLauncherIntent()) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because needFinishOnCreate");
            finish();
            return;
        }
        hostActivity = this;
        StartupTrace.start();
        ShowAdActivity.launchTime = System.currentTimeMillis();
        registerCurrentActivity();
        launchIntent = getIntent();
        String iReaderVersion = SPHelper.getInstance().getString("iReader_version", "");
        // An empty stored version means first launch; the static field and
        // APP.isNewUserFirstLaunch get the same value.
        APP.isNewUserFirstLaunch = isNewUser = TextUtils.isEmpty(iReaderVersion);

        // Must run before the ad setup below, since fromRta decides whether any ad container is
        // created.
        checkRtaLaunch();
        lastVersion = iReaderVersion;

        // 首次安装,不需要初始化和请求开屏
        if (!isNewUser && !LaunchState.fromRta) {
            // 初始化广告接口
            APP.isInitADSDK = true;
            PluginManager.installAdPlugin("[冷]");
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            LOG.APM_I(LOG.APM_SCREEN_TAG, " mAdProxy " + (adProxy != null ? adProxy.getModuleId() : "NULL"));
            if (adProxy != null)
                splashAdView = adProxy.getAdView(this, handler, "SCREEN");
            // Anything that is not a View is replaced with the empty placeholder, because
            // setContentView below casts the container to View.
            if (!(splashAdView instanceof View))
                splashAdView = new WelcomeAdEmpty(this, handler);
        }

        logInfo("fromRTA:" + LaunchState.fromRta + ", isNewUserFirstLaunch:" + isNewUser + ", 是否已经展示过：" + SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false));
        // Collection is needed only for a new, non-RTA user who has never seen it; waitFlags gets
        // its first of three bits here.
        if (!LaunchState.fromRta && isNewUser && !SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false)) {
            pendingSteps |= FLAG_COLLECT_INFO;
            waitFlags |= FLAG_NEW_USER_COLLECT;
            TraceEvent event = new LaunchTraceEvent(djInitCollectUserInfoKey, "ready to collect", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            event.report(false);
        }

        LOG.APM_I(LOG.APM_SCREEN_TAG, " 容器类型 " + (splashAdView instanceof WelcomeAdEmpty ? " 普通容器 " : " 广告容器 "));

        hideKeyboard();
        if (!isNewUser && !LaunchState.fromRta) {
            // The container is non-null here under the same condition that created it.
            splashAdView.startNightAnim();
            setContentView((View) splashAdView);
        }
        stopped = false;

        if (isNewUser) {
            // The install open time is written once, on the pool, while it is still 0.
            long initime = SPHelper.getInstance().getLong(ColdReadManager.openTimeInstallKey, 0);
            if (initime == 0) {
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        SPHelper.getInstance().setLong(ColdReadManager.openTimeInstallKey, System.currentTimeMillis());
                    }
                });
            }
        }

        if (TextUtils.isEmpty(lastVersion)) {
            ShelfLaunchHelper.onNewUser();
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    // reportExposePosition returns at once when no ad container was created.
                    reportExposePosition();
                }
            });
        } else {
            ShelfLaunchHelper.onOldUser();
            reportExposePosition();

        }
        // Init is always a pending step, so the bookshelf never opens before the init thread
        // reports.
        pendingSteps |= FLAG_INIT_DONE;
        ThemeColors.setStatusBar(this, true);
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        ShortcutHelper.setDefaultShortcuts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startedBookShelf = false;
        if (null != splashAdView) splashAdView.onDestroy();
        clearCurrActivity();
        if (APP.welcomeActivity != null && APP.welcomeActivity == this) {
            APP.welcomeActivity = null;
        }
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        //修复内部资源未销毁导致Activity泄露的现象
        Util.fix_mLastSrvView_leaked(this);

        try {
            Class<?> presenterClazz = Class.forName("android.widget.ToastPresenter");
            Object toastPresenter = presenterClazz.newInstance();
            if (null != toastPresenter) {
                Field mActivityField = toastPresenter.getClass().getDeclaredField("mActivity");
                mActivityField.setAccessible(true);
                mActivityField.set(toastPresenter, null);
                Object o = mActivityField.get(toastPresenter);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException |
                InstantiationException ignored) {
        }
    }

    @Override
    public void onNightChanged() {
        if (null != splashAdView) splashAdView.startNightAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        initStatusBarHeight();

        if (splashAdView != null) AdUtil.setLifecycle(splashAdView, "lifecycle_on_pause");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ReadPreloader.preload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerCurrentActivity();
        hideKeyboard();
        checkPendingLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCurrentActivity();

        paused = false;
        if (splashAdView != null) {
            AdUtil.setLifecycle(splashAdView, "lifecycle_on_resume");
        }
        sendStepMessage(resumeKey);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " onStart ");
        registerCurrentActivity();
        checkPendingLaunch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;

        if (!APP.hasTFLaunch) {
            //上报一个启动后的事件
            APP.hasTFLaunch = true;
            SensorsTracker.trackLaunchEvent("task_toufang_cold_start", -2, "", "", "", null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || Build.VERSION.SDK_INT < 21) return;
        SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Intent it = new Intent();
        it.putExtras(intent);
        it.putExtra("hasComponent", intent.getComponent() != null);

        it.setAction("startActivity");
        ActionManager.sendBroadcast(it);

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(PluginServiceHelper.wrapIntent(this, service));
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(PluginServiceHelper.wrapIntent(this, name));
    }

    /**
     * Cache for the reflective mClassLoader lookup in getClassLoader; the boolean stops the lookup
     * from repeating when it finds nothing.
     */
    private Field classLoaderField = null;
    private boolean classLoaderResolved = false;

    /**
     * Holds the activity weakly so queued messages do not keep it alive. If it has been collected,
     * only message 15 still acts, through the static openBookShelf; other messages are dropped.
     */
    public static class WelcomeHandler extends Handler {
        private final WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            this.activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "handleMessage:" + msg.what);
            }
            WelcomeActivity activity = activityRef.get();
            if (null == activity) {
                if (msg.what == 15) {
                    openBookShelf();
                }
            } else {
                activity.handleMessage(msg);
            }

        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }
}
