package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ad helpers. The decisions that the ad module would make (show an ad, an ad wall, a video) go
 * to the AdProxy, which has no ad SDK here and answers "no ad". What the app keeps itself is kept
 * for real: counts per day and the ad-free time left.
 */
public class AdUtil {

    private static final String TAG = "AdUtil";
    private static final String PREF_NAME = "ad_util";
    private static final String KEY_NO_AD_CONSUME_BY_READ = "no_ad_time_consume_by_read";
    private static final String KEY_NO_AD_ALL = "no_ad_time_all";
    private static final String KEY_NO_AD_PAGE = "no_ad_time_page";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The day of time as yyyyMMdd.
     */
    public static String getDate(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
    }

    /**
     * How often key was counted today; 0 once the day has changed.
     */
    public static int getTodayCount(String key) {
        SharedPreferences sp = prefs();
        if (!getDate(System.currentTimeMillis()).equals(sp.getString(key + "_date", ""))) {
            return 0;
        }
        return sp.getInt(key + "_count", 0);
    }

    /**
     * key prefixed with the signed-in user's name, so each account keeps its own counts and flags.
     */
    public static String buildUserNamePreKey(String key) {
        return com.torbedor.iReader.account.Account.getInstance().getUserName() + "_" + key;
    }

    /**
     * Counts key once more for today.
     */
    public static void setTodayCount(String key) {
        setTodayCount(key, getTodayCount(key) + 1);
    }

    /**
     * Sets today's count of key.
     */
    public static void setTodayCount(String key, int count) {
        prefs().edit()
                .putString(key + "_date", getDate(System.currentTimeMillis()))
                .putInt(key + "_count", count)
                .apply();
    }

    /**
     * Asks the ad module whether the ad wall of position shows; the reply carries
     * "COMMAND_AD_WALL_IS_SHOW".
     */
    public static void judgeShowAdWall(String position, Callback callback) {
        AdProxy adProxy = com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(AdProxy.class);
        Bundle request = new Bundle();
        request.putString("transact_command", "COMMAND_AD_WALL_JUDGE_SHOW");
        request.putString("position_id", position);
        if (adProxy == null) {
            if (callback != null) {
                callback.onReply(null);
            }
            return;
        }
        adProxy.transact(request, callback);
    }

    /**
     * Opens the ad wall of position; the reply tells whether it was shown and what it gave.
     */
    public static void startAdWall(String position, Bundle bundle, Callback callback) {
        AdProxy adProxy = com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(AdProxy.class);
        Bundle request = bundle == null ? new Bundle() : new Bundle(bundle);
        request.putString("transact_command", "COMMAND_AD_WALL_START");
        request.putString("position_id", position);
        if (adProxy == null) {
            if (callback != null) {
                callback.onReply(null);
            }
            return;
        }
        adProxy.transact(request, callback);
    }

    /**
     * The minutes that one ad-wall visit gives, as the ad module's reply says.
     */
    public static int getAdWallRewardCount(Bundle reply) {
        if (reply == null) {
            return 0;
        }
        return (int) reply.getFloat("param_ad_wall_single_show_max_reward", 0f);
    }

    /**
     * The button text for the ad wall of position, as the reply gives it.
     */
    public static String getAdWallText(String position, Bundle reply) {
        if (reply == null) {
            return "";
        }
        return reply.getString("param_ad_wall_text", "");
    }

    /**
     * Whether the reward videos come from the CSJ e-commerce channel; no CSJ SDK is here.
     */
    public static boolean isCSJEcommerce() {
        return false;
    }

    /**
     * Asks the ad module to fetch its strategy later; nothing to fetch without an ad SDK.
     */
    public static void sendDelayFetchTactic(String launchType) {
        Log.i(TAG, "sendDelayFetchTactic " + launchType + ": no ad SDK here, nothing fetched");
    }

    /**
     * Whether the ad SDK of platform may be started; none of them is here.
     */
    public static boolean canInitAdSdk(String platform) {
        Log.i(TAG, "canInitAdSdk " + platform + ": no ad SDK here");
        return false;
    }

    /**
     * Whether the ad module shows an ad at the position of the request.
     */
    public static boolean isShowAd(AdProxy adProxy, Bundle request) {
        if (adProxy == null) {
            return false;
        }
        Bundle in = request == null ? new Bundle() : new Bundle(request);
        in.putString("transact_command", "command_is_show_ad");
        Bundle reply = adProxy.transact(in, null);
        return reply != null && reply.getBoolean("param_result", false);
    }

    public static boolean isShowAd(AdProxy adProxy, String position) {
        Bundle request = new Bundle();
        request.putString("position_id", position);
        return isShowAd(adProxy, request);
    }

    /** The ad module's manager of ad position position; null when it has none. */
    public static IAdPosManager getAdPosManager(AdProxy adProxy, Activity activity, String position, Handler handler) {
        return adProxy == null ? null : adProxy.getAdPosManager(activity, handler, position);
    }

    /**
     * The ad module's tactic for position, "" when it has none.
     */
    public static String getAdTactic(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return "";
        }
        Bundle request = new Bundle();
        request.putString("transact_command", "command_get_ad_tactic");
        request.putString("position_id", position);
        Bundle reply = adProxy.transact(request, null);
        return reply == null ? "" : reply.getString("param_ad_tactic", "");
    }

    /**
     * Stores the ad-free time left: all ads off for allNoAdTime ms, page ads off for pageNoAdTime
     * ms. consumeByRead: whether reading uses it up.
     */
    public static void updateNoAdTime(boolean consumeByRead, long allNoAdTime, long pageNoAdTime) {
        prefs().edit()
                .putBoolean(KEY_NO_AD_CONSUME_BY_READ, consumeByRead)
                .putLong(KEY_NO_AD_ALL, Math.max(0, allNoAdTime))
                .putLong(KEY_NO_AD_PAGE, Math.max(0, pageNoAdTime))
                .apply();
    }

    /**
     * The ad-free time left: "param_no_ad_time_all", "param_no_ad_time_page" and their larger,
     * "param_no_ad_time_mix", in ms.
     */
    public static Bundle getNoAdTimeInfo() {
        SharedPreferences sp = prefs();
        long all = sp.getLong(KEY_NO_AD_ALL, 0);
        long page = sp.getLong(KEY_NO_AD_PAGE, 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_exempt_ad_read_time_consume_by_read", sp.getBoolean(KEY_NO_AD_CONSUME_BY_READ, false));
        bundle.putLong("param_no_ad_time_all", all);
        bundle.putLong("param_no_ad_time_page", page);
        bundle.putLong("param_no_ad_time_mix", Math.max(all, page));
        return bundle;
    }

    /** The app came back within seconds of going to the background (a quick return). */
    public static boolean resumeHolderQuick(int seconds) {
        long away = System.currentTimeMillis() - com.torbedor.iReader.app.APP.backgroundTime;
        return com.torbedor.iReader.app.APP.backgroundTime > 0 && away >= 0 && away < seconds * 1000L;
    }

    public static boolean isInNoAdTime() {
        return getNoAdTimeInfo().getLong("param_no_ad_time_mix", 0) > 0;
    }

    /**
     * ms as hh:mm:ss.
     */
    public static String getTimeFormat(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * ms as hh:mm:ss, or mm:ss under an hour.
     */
    public static String getTimeFormatNoZero(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds < 3600) {
            return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return getTimeFormat(ms);
    }

    /**
     * Sends command (with the values of request) to the ad module; its reply, null when there is
     * no ad module.
     */
    private static Bundle ask(AdProxy adProxy, String command, Bundle request) {
        if (adProxy == null) {
            adProxy = com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(AdProxy.class);
        }
        if (adProxy == null) {
            return null;
        }
        Bundle in = request == null ? new Bundle() : new Bundle(request);
        in.putString("transact_command", command);
        return adProxy.transact(in, null);
    }

    /**
     * Tells an ad view that its screen reached lifecycle ("lifecycle_on_pause", "lifecycle_on_resume").
     */
    public static void setLifecycle(IAdView adView, String lifecycle) {
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", lifecycle);
        adView.transact(bundle, null);
    }

    /**
     * Has an ad view load its ad now.
     */
    public static void loadAdForce(IAdView adView) {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Keeps the event shown today under key (e.g. a floating banner's), for the ad module to read.
     */
    public static void setTodayEvent(String key, String eventId) {
        prefs().edit()
                .putString(key + "_date", getDate(System.currentTimeMillis()))
                .putString(key + "_event", eventId)
                .apply();
    }

    public static void setTodayEvent(String key, int eventId) {
        setTodayEvent(key, String.valueOf(eventId));
    }

    /**
     * The value of the client parameter name ("p2" the channel, "p3" the version, "p4" the
     * platform) that the app adds to its requests; "" when it adds none of that name.
     */
    public static String getUrlParams(String name) {
        String value = Uri.parse(URL.appendURLParamNoSign("https://app.example/")).getQueryParameter(name);
        return value == null ? "" : value;
    }

    /**
     * Whether the ad module keeps ads off for a user new in the last seven days.
     */
    public static boolean needForbiddenAdInSevenDays() {
        Bundle reply = ask(null, "command_forbidden_ad_in_seven_days", null);
        return reply != null && reply.getBoolean("param_result", false);
    }

    /**
     * Whether the ad module holds ads back now.
     */
    public static boolean isPreventAd() {
        Bundle reply = ask(null, "command_is_prevent_ad", null);
        return reply != null && reply.getBoolean("param_result", false);
    }

    /**
     * How many reward videos the user may still watch today.
     */
    public static int getVideoTotalRemainCount() {
        Bundle reply = ask(null, "command_video_total_remain_count", null);
        return reply == null ? 0 : reply.getInt("param_result", 0);
    }

    /**
     * Asks the ad module to load its strategy for position.
     */
    public static void getAdStrategy(AdProxy adProxy, String position) {
        Bundle request = new Bundle();
        request.putString("position_id", position);
        ask(adProxy, "command_get_ad_strategy", request);
    }

    /**
     * Asks the ad module to make its resources ready.
     */
    public static void initAdRes(AdProxy adProxy) {
        ask(adProxy, "command_init_ad_res", null);
    }

    /**
     * Whether the full-screen pop-up ad of the request's position shows.
     */
    public static boolean isShowScreenPopAd(AdProxy adProxy, Bundle request) {
        return isShowAd(adProxy, request);
    }

    /**
     * Shows the full-screen pop-up ad of position.
     */
    public static void showScreenPopAd(AdProxy adProxy, String position) {
        Bundle request = new Bundle();
        request.putString("position_id", position);
        ask(adProxy, "command_show_screen_pop_ad", request);
    }

    /**
     * Tells the ad module not to pop its tip window.
     */
    public static void sendNoPopTipWindowMsg() {
        ask(null, "command_no_pop_tip_window", null);
    }

    /** Whether the ad module shows the one-cent VIP offer's position (ADConst.POS_ONECENT_PAGES). */
    public static boolean showOneCentPageUtil() {
        return isShowAd(com.torbedor.iReader.module.proxy.ProxyFactory.createProxy(AdProxy.class), ADConst.POS_ONECENT_PAGES);
    }
}
