/*
 * Wraps the Sentry SDK for the app. initSentry configures the SDK, the capture methods forward
 * events, exceptions and messages, and reportAnrFile sends ANR dumps read from files. Breadcrumbs
 * recorded by addBreadcrumb sit in a static, lock-guarded list. The beforeSend callback copies
 * that list into each event it handles, along with channel, version, user, plugin, process and
 * screen tags. When the callback sees a crashed event, it also shuts down background work and
 * services through stopServicesOnCrash. Sentry's own ANR detection is turned off, so ANR reports
 * reach Sentry only through reportAnrFile.
 */
package app.sentry;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.accs.ChannelService;
import com.umeng.message.UmengIntentService;
import com.torbedor.aac.FileUtil;
import com.torbedor.ad.AdService;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sentry.ANRSentryException;
import com.torbedor.iReader.sentry.SpecialEventException;
import com.torbedor.iReader.service.NotificationService;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.norrevo.keepalive.KeepAliveService;
import com.torbedor.norrevo.service.AbsGrayService;
import com.torbedor.norrevo.service.NorrevoService;

import app.crypto.ServiceShutdown;

import config.FeatureSwitch;

import io.sentry.Attachment;
import io.sentry.Breadcrumb;
import io.sentry.Hint;
import io.sentry.Scope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.exception.ExceptionMechanismException;
import io.sentry.protocol.Mechanism;
import io.sentry.protocol.User;
import io.yunba.android.core.YunBaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.support.ReaderStateRecover;

import tracker.TopFragmentTracker;

import org.json.JSONObject;

public class SentryReporter {
    /**
     * initSentry reads dsn through URL.resolve; appDsn holds the same value and this class does
     * not read it.
     */
    public static final String dsn = "https://YOUR_APP_SENTRY_KEY@sentry-app.example/91";
    public static final String appDsn = "https://YOUR_APP_SENTRY_KEY@sentry-app.example/91";
    /**
     * Access is synchronized on the list itself. This class only appends to it, and beforeSend
     * copies the whole list into each event.
     */
    public static final ArrayList<Breadcrumb> breadcrumbs = new ArrayList<>();

    public static void addBreadcrumb(String message, String category){
        // Records a breadcrumb only when the channel id equals "321002"; on any other channel the
        // call does nothing.
        if(!Device.getChannelId().equals("321002")){
            return;
        }
        Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setCategory(category);
        synchronized (breadcrumbs) {
            breadcrumbs.add(breadcrumb);
        }
    }

    public static boolean reportAnrFile(final String path) {
        String body = FileUtil.read(path);
        // An empty body yields false and sends nothing; TextUtils.isEmpty also treats null as
        // empty.
        if (!TextUtils.isEmpty(body)) {
            Mechanism mechanism = new Mechanism();
            mechanism.setType("ANR");
            // The "ANR" mechanism type marks the exception, the dump text travels as the message
            // of ANRSentryException, and the reporting thread is recorded with it.
            final ExceptionMechanismException exception =
                new ExceptionMechanismException(mechanism, new ANRSentryException(body),
                    Thread.currentThread(), true);

            // withScope confines the file attachment to this single capture, so later events do
            // not carry it.
            Sentry.withScope(new ScopeCallback() {
                @Override
                public void run(Scope scope) {
                    scope.addAttachment(new Attachment(path));
                    Sentry.captureException(exception);
                }
            });

            // true means the capture was handed to Sentry, not that it was delivered.
            return true;
        }
        return false;
    }

    public static void captureEvent(SentryEvent event) {
        // These thin wrappers pass straight to the Sentry static API, so their events still go
        // through the beforeSend callback set in initSentry.
        Sentry.captureEvent(event);
    }

    public static void captureEventWithExtra(SentryEvent event, Object extra) {
        Hint hint = new Hint();
        // The extra travels in the Hint under this key, where beforeSend callbacks can read it;
        // the callback in initSentry does not read it.
        hint.set("hiiint_captureEvent", extra);
        Sentry.captureEvent(event, hint);
    }

    public static void captureException(Throwable e) {
        Sentry.captureException(e);
    }

    public static void captureExceptionWithExtra(Throwable e, Object extra) {
        Hint hint = new Hint();
        hint.set("hiiint_captureException", extra);
        Sentry.captureException(e, hint);
    }

    public static void captureMessage(String content) {
        Sentry.captureMessage(content);
    }

    public static void captureMessageWithLevel(String content, SentryLevel level) {
        Sentry.captureMessage(content, level);
    }

    /**
     * 专门用于自定义SPECIAL_EVENT事件
     */
    public static void captureSpecialEvent(String content, String type, Map<String, String> tags) {
        // The content becomes the exception message, and the type goes into a tag, so events of
        // one type can be grouped.
        Throwable e = new SpecialEventException(content);
        SentryEvent event = new SentryEvent();
        event.setThrowable(e);
        event.setTag("self_event_type", type);//事件汇总类型
        event.setLevel(SentryLevel.ERROR);//事件等级
        //额外信息放在breadcrumbs
        if (tags != null && !tags.isEmpty()) {
            // Each entry becomes one WARNING breadcrumb, with the key as its category and the
            // value as its message, rather than becoming an event tag; a null or empty map adds
            // none.
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                Breadcrumb breadcrumb = new Breadcrumb();
                breadcrumb.setCategory(entry.getKey());
                breadcrumb.setMessage(entry.getValue());
                breadcrumb.setLevel(SentryLevel.WARNING);//事件等级
                event.addBreadcrumb(breadcrumb);
            }
        }

        PluginRely.captureEvent(event);

    }

    public static ArrayList<Breadcrumb> getBreadcrumbs() {
        synchronized (breadcrumbs) {
            // Returns a copy taken under the lock, so callers can iterate it while addBreadcrumb
            // keeps appending.
            return new ArrayList<>(breadcrumbs);
        }
    }

    public static int parseResponseCode(String jsonString) {
        try {
            // {"code":200} gives 200, while {} or a code that is not a number gives -98; text that
            // is not a JSON object, or null, lands in the catch and gives -99.
            JSONObject object = new JSONObject(jsonString);
            return object.optInt("code", -98);
        } catch (Throwable e) {
            return -99;
        }
    }

    public static void stopServicesOnCrash() {
        // Any throwable is swallowed, so a failed shutdown step cannot break beforeSend, but the
        // steps after the failing one are skipped.
        try {
            // This cleanup runs in every process, before the branch on process type.
            cleanup.ProcessCleaner.clean();

            if (IreaderApplication.isMainProcess) {
                // In the main process, the method passes 1 to setRecoverState, stops read-duration
                // tracking and BEvent, and then lets PluginManager and ServiceShutdown handle the
                // crash.
                ReaderStateRecover.setRecoverState(1);

                ReadDuration.stopAll();

                BEvent.exit(1);
                PluginManager.onCrash(IreaderApplication.getInstance());

                ServiceShutdown.onCrash(IreaderApplication.getInstance());
            } else {
                // In other processes, each service is stopped by an explicit Intent; on Android,
                // stopping a service that is not running has no effect.
                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), AdService.class));

                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), YunBaService.class));

                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), ChannelService.class));

                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), UmengIntentService.class));

                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), NotificationService.class));

                IreaderApplication.getInstance().stopService(
                    new Intent(IreaderApplication.getInstance(), NorrevoService.class));
                // SDK_INT > 18 means API 19 and up, while KeepAliveService below is stopped only
                // from API 21.
                if (Build.VERSION.SDK_INT > 18) {
                    IreaderApplication.getInstance().stopService(new Intent(
                        IreaderApplication.getInstance(), AbsGrayService.AbsGrayInnerService.class));
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    IreaderApplication.getInstance().stopService(
                        new Intent(IreaderApplication.getInstance(), KeepAliveService.class));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The capture methods have an effect only after this runs, because the Sentry static API does
     * nothing before SentryAndroid.init.
     */
    public static void initSentry(final Application application) {

        SentryAndroid.init(application, new Sentry.OptionsConfiguration<SentryAndroidOptions>() {

            @Override
            public void configure(SentryAndroidOptions options) {
                options.setDsn(URL.resolve(dsn));
                options.setDebug(false);
                //Optional: 配置环境名称
                options.setEnvironment("JiBen:publish");

                //屏蔽anr检测
                options.setAnrEnabled(false);

                // Scope sync lets native crash reports see the same tags and user as Java events.
                options.setEnableScopeSync(true);

                // Every send first consults this gate, which holds uploads back until
                // FeatureSwitch allows them.
                options.setTransportGate(new ConnectivityTransportGate(application, options.getLogger()));

                //Optional: 开启从系统事件中收集面包屑，例如系统广播等
                options.setEnableSystemEventBreadcrumbs(FeatureSwitch.isSystemEventBreadcrumbsEnabled());
                //采样率20%
                options.setTracesSampleRate(0.2);

                // Runs on each event before it is sent. It always returns the event, so nothing is
                // dropped here, only enriched.
                options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                    @Override
                    public SentryEvent execute(SentryEvent event, Hint hint) {
                        event.setTag("channelid", Device.getChannelId());
                        event.setTag("clientsource", Device.clientSourcePrefix + "01");
                        event.setTag("clientversion", Device.APP_UPDATE_VERSION);
                        // Each enrichment step has its own try block, so a failure in one leaves
                        // the other tags and the event itself intact.
                        try {

                            User user = new User();
                            // The User is attached before its name is filled in, so if getUserName
                            // throws, the event still carries a User, only without a username.
                            event.setUser(user);

                            user.setUsername(PluginRely.getUserName());
                            // The account keeps no e-mail address (sign-in is by phone or a third party).
                        } catch (Throwable e) {
                        }

                        try {
                            HashMap<String, Plug_Manifest> inforAll = PluginManager.getLoadedDiffPlugin();
                            if (inforAll != null && inforAll.size() > 0) {
                                for (Map.Entry<String, Plug_Manifest> entry : inforAll.entrySet()) {
                                    // Whole-number versions drop the fraction, so 3.0 becomes "3"
                                    // while 3.5 stays "3.5"; each plugin's key is used as the tag
                                    // name.
                                    double dv = entry.getValue().getVersion().doubleValue();
                                    if (dv % 1 == 0) {
                                        long v = (long) dv;
                                        event.setTag(entry.getKey(), v + "");
                                    } else {
                                        event.setTag(entry.getKey(), dv + "");
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                        try {
                            // The version is stored as a float with a default of 0, so an unset
                            // version appears as "0.0".
                            event.setTag("plugin_tts", SPHelperTemp.getInstance().getFloat("tts_plug_version", 0) + "");
                        } catch (Throwable e) {
                        }
                        event.setTag("process", IreaderApplication.mProcessName);

                        event.setTag("topfragment", TopFragmentTracker.getTopFragmentName());

                        LOG.I("SentryEvent_execute", "tags: " + event.getTags());

                        // Copies the shared breadcrumb list under its lock, then appends each
                        // entry to the event.
                        ArrayList<Breadcrumb> break_crumbs = getBreadcrumbs();
                        if (!break_crumbs.isEmpty()) {
                            for (Breadcrumb crumb : break_crumbs) {
                                event.addBreadcrumb(crumb);
                            }
                        }

                        // Crashed events also trigger stopServicesOnCrash from inside this
                        // callback. For other events, the screenshot hint is cleared so no
                        // screenshot goes with them.
                        if (event.isCrashed()) {
                            stopServicesOnCrash();
                        } else {
                            hint.setScreenshot(null);
                        }
                        return event;
                    }
                });
            }
        });
    }
}
