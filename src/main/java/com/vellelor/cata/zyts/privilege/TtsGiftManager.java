/*
 * Decides whether the current user may use paid listening and reading features, and hands out free
 * listening time through one shared countdown timer. Privilege is read from three sources: the
 * server membership cache, the video-unlock membership timer and the server unlock store. A
 * one-time gift runs on the thread pool: the local grant record is checked, the strategy bundle is
 * read, a signed GET request is sent, and on success the timer is started. A daily gift runs a
 * chain of local checks that either marks the day as evaluated or sends a second request, whose
 * reply goes to handleDailyGiftResponse. The flags loading and loadingToday keep requests of the
 * same kind from overlapping, and each HTTP listener clears its flag on event types 0 and 5.
 */
package com.vellelor.cata.zyts.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.manager.TtsGiftState;
import com.torbedor.iReader.read.ui.manager.TtsTimeDialogManager;
import com.torbedor.iReader.read.ui.manager.TtsTimerManager;
import com.torbedor.iReader.read.ui.manager.VideoVipTimer;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TtsGiftManager {
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile TtsGiftManager instance;
    /**
     * Set just before the one-time gift request is sent and cleared only by that request's
     * listener on event type 0 or 5; while it is true, reportOneTimeGift returns early.
     */
    private boolean loading;
    /**
     * The daily-gift counterpart of loading; while it is true, shouldSkipBubble also returns true.
     */
    private boolean loadingToday;
    /**
     * Created on the first loadPrivilegeList call and reused on every later call.
     */
    private VipInfoFetcher vipFetcher;
    /**
     * 服务端会员权益。
     */
    @NonNull
    private PrivilegeManager serverCache = new PrivilegeManager();
    /**
     * Reset to false whenever the daily check runs from scratch, and set to true only for skip
     * reasons 5, 7 and 9 (no network, more than five minutes of first gift left, accumulated time
     * over the limit).
     */
    private boolean bubbleAllowed = false;
    /**
     * Digit codes 1 to 9 appended by tryGrantTempDuration, one per failed daily check. For
     * example, a member who has already seen the bubble today ends with "23".
     */
    private String skipReason = "";
    /**
     * 视频解锁会员时间。
     */
    private final VideoVipTimer unlockState = new VideoVipTimer();
    /**
     * 听书赠送时长计时器。
     */
    private final TtsTimerManager giftTimer = new TtsTimerManager();
    /**
     * 服务端解锁权益。
     */
    private final UnlockPrivilegeManager localStore = new UnlockPrivilegeManager();
    /**
     * 临时赠送时长状态。
     */
    private final TtsGiftState tempGift = new TtsGiftState();
    /**
     * Compared with the timer's play state in isGiftTimerIdle; tryUnlockGift sets the play state
     * to 0 or 1.
     */
    public static final int STATE_IDLE = 0;
    /**
     * Age limit in days: a one-time gift record younger than this counts as already granted.
     */
    private static final int DAY_LIMIT = 90;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms.
     */
    public static final int TWENTY_MINUTES_MS = 1200000;

    /**
     * Returns whether a privilege is active and writes its reason under "error_code" in outReason.
     * In the non-quiet mode, server membership takes priority over video-unlock membership, which
     * reports "2". In the quiet mode, only server membership counts.
     */
    private boolean collectBlockReason(boolean quiet, Map<String, String> outReason) {
        StringBuilder reasonCode;
        // The builder is handed to checkPrivilege, and whatever text it holds afterwards becomes
        // the error code.
        boolean isVip = serverCache.checkPrivilege(reasonCode = new StringBuilder());
        boolean inVideoVip = unlockState.isVipActive();
        if (!quiet) {
            if (outReason != null) {
                if (isVip) {
                    outReason.put("error_code", reasonCode.toString());
                } else if (inVideoVip) {
                    outReason.put("error_code", "2");
                    LOG.APM_D("APM", " privilege isInVideoVipTime ");
                }
            }
            return isVip || inVideoVip;
        } else {
            if (isVip) {
                outReason.put("error_code", reasonCode.toString());
            }
            return isVip;
        }
    }

    /**
     * Threshold used in two places: the first gift must exceed 5 minutes, and the remaining first
     * gift is compared against 5 × 60 × 1000 = 300,000 ms.
     */
    public static final int MIN_REMAIN_MINUTES = 5;
    public static final int FLAG_ON = 1;

    /**
     * Adds whole minutes through addVipMinutes. It is called after a successful one-time gift and,
     * on the UI thread, by postGiftCountdown.
     */
    private void scheduleGiftCountdown(int minutes) {
        giftTimer.addVipMinutes(minutes);
    }

    /**
     * A true argument limits the check to server membership, while false also accepts video-unlock
     * membership. isPrivilegeAvailable passes false, and hasPrivilege passes its serverOnly flag.
     */
    private boolean checkAnyPrivilege(boolean loggedIn) {
        if (!loggedIn) {
            return serverCache.isVip() || unlockState.isVipActive();
        } else {
            return serverCache.isVip();
        }
    }


    private void refreshGiftTimer(int state) {
        if (giftTimer != null) {
            giftTimer.setPlayState(state);
        }
    }

    /**
     * 分天赠送：按分钟加时长并记录本地赠送状态。
     */
    private void grantGiftMinutes(int minutes) {
        // Negative minutes are ignored; zero still records the user lists.
        if (minutes < 0) {
            return;
        }
        // Converts minutes to milliseconds (30 minutes → 1,800,000) and passes isSet false, unlike
        // startGiftTimerNow, which passes true.
        setGiftTimer(false, minutes * 60000L);
        // Besides the timer, the grant is stored in three lists: the one-time gift list, today's
        // sign-in list and the split-day (temp) user list.
        recordTtsGiftUser();
        postTimerUpdate(false, minutes);
        markTodayUser();
        markTempUser();
    }

    /**
     * Keeps "timestamp_fname" entries in one comma-separated preference. With no list, the new
     * entry is stored alone. If the name appears, every entry containing it is replaced and empty
     * entries are dropped, so "100_a,200_b" becomes "100_a,300_b" at time 300 for name b.
     * Otherwise the entry is appended to the end.
     */
    private void recordTtsGiftUser() {
        String giveUsr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        String fname = PluginRely.getServerTimeOrPhoneTime() + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(giveUsr)) {
            LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + fname);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", fname);
        } else {//如果有该用户，替换旧的时间戳
            // The match is a substring test, both here on the whole list and below on each entry.
            if (giveUsr.contains(MineRely.getFName())) {
                try {
                    String giver[] = giveUsr.split(",");
                    StringBuilder result = new StringBuilder();
                    // Marks that at least one entry is already written, so commas go only between
                    // entries.
                    boolean flag = false;
                    if (giver != null) {
                        for (int i = 0; i < giver.length; i++) {
                            String times = giver[i];
                            if (times != null && times.contains(MineRely.getFName())) {
                                if (flag) {
                                    result.append(",");
                                }
                                result.append(fname);
                                flag = true;
                            } else if (!TextUtils.isEmpty(times)) {
                                if (flag) {
                                    result.append(",");
                                }
                                result.append(times);
                                flag = true;
                            }
                        }
                    }
                    LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + result.toString());
                    SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", result.toString());
                } catch (Exception e) {
                    LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + fname + "\n 触发了异常：" + e.getMessage());
                    // If rebuilding the list throws, the whole list is replaced by the current
                    // entry alone.
                    SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", fname);
                }
            } else {
                LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + giveUsr + "," + fname);
                giveUsr = giveUsr + "," + fname;
                SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", giveUsr);
            }
        }

    }

    public static final int PROMPT_MAX_COUNT = 30;
    /**
     * Appends the current name on every call and never removes it, so repeated grants add
     * duplicates. isTempUser only checks containment.
     */
    private void markTempUser() {
        String tempUsr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        if (TextUtils.isEmpty(tempUsr)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", MineRely.getFName());
        } else {
            String result = tempUsr + "," + MineRely.getFName();
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", result);
        }
    }

    /**
     * Guards come first: a non-positive amount, no network, or a request already in flight each
     * return early after a tracking event. The signature is added to the parameter map before the
     * map is sorted into the query string, and then the fixed position is appended.
     */
    private void reportOneTimeGift(int give) {
        if(give <= 0 ){
            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，获取到的赠送时长小于等于0 return");
            return;
        }
        if (NetworkUtil.isNetInvalid()) {
            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，isNetInvalid return");
            return;
        }
        if (loading) {
            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，正在loading中 return");
            return;
        }
        // Only event types 0 and 5 in the listener below clear this flag.
        loading = true;
        StringBuilder urlBuilder = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.addHashSignature(param);
        urlBuilder.append(Util.getSortedParamStr(param));
        urlBuilder.append("&position=").append("VIDEO_LISTEN_UNLOCK");
        HttpChannel channel = new HttpChannel();
        channel.setHttpListener(new HttpTaskListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int type, Object obj) {
                switch (type) {
                    case 0: {
                        SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，上报失败了");
                        loading = false;
                        break;
                    }
                    case 5: {
                        // Cleared before parsing, so a null or unparsable reply does not block the
                        // next call.
                        loading = false;
                        if (obj == null) {
                            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，上报失败了--返回的data is null");
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject((String) obj);
                            int code = response.optInt("code");
                            if (code == 0) {
                                JSONObject body = response.optJSONObject("body");
                                if (body != null) {
                                    boolean status = body.optBoolean("status");
                                    // A true status means the server granted the first-launch gift
                                    // now. A false status means the gift was already given, and
                                    // the user is still recorded so the local check skips later
                                    // requests.
                                    if (status) {//新用户，首次启动赠送的
                                        SensorsTracker.trackTtsFirst(SensorsTracker.flagY, "");
                                        // The gift minutes become milliseconds, for example 15 →
                                        // 900,000, and the timer is started with isSet true.
                                        startGiftTimerNow(give*60*1000l);
                                        // Read back by getFirstGiftTime; shouldShowDailyGiveDialog
                                        // needs this value above 5.
                                        SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_new_user_first", (long)give);
                                        recordTtsGiftUser();
                                        scheduleGiftCountdown(give);
                                    } else {
                                        recordTtsGiftUser();
                                        SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，服务端返回已赠送过 status =false");
                                    }
                                }
                            } else {
                                SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，上报失败了--返回的 code!=0，" + code);
                            }
                        } catch (Exception e) {
                            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，上报返回解析异常");
                        }
                        break;
                    }
                }
            }
        });
        channel.requestGet(URL.appendURLParam(urlBuilder.toString()));
    }


    /**
     * Null runnables are ignored, so callers can pass a null callback, such as the null skipTime
     * from tryGrantTempDurationSimple.
     */
    private void postRunnable(Runnable run) {
        if (run == null) return;
        PluginRely.runOnUiThread(run);
    }

    /**
     * Two-page mode is turned off only when no privilege is active. The vertical layout is
     * switched off in every case.
     */
    public static void resetLayoutConfig() {
        if (!getInstance().isPrivilegeAvailable(false)) {
            if (ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
                ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
            }
        }
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
        }
    }

    /**
     * Parses the daily gift reply; the runnable passed here is the caller's skipTime. The null,
     * non-zero code, parse error, missing strategy, zero amount, background, bad activity and
     * no-popup branches post it. When the body is missing, or status is false with no first-day
     * time, it is not posted here.
     */
    private void handleDailyGiftResponse(Object obj, Runnable granted) {
        if (obj == null) {
            postRunnable(granted);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了--返回的data is null");
            SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，赠送时长上报失败了--返回的data is null");
            return;
        }

        try {
            JSONObject response = new JSONObject((String) obj);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回了--" + response.toString());
            int code = response.optInt("code");
            if (code == 0) {
                JSONObject body = response.optJSONObject("body");
                if (body != null) {
                    // A positive firstDayGiftTime is the first day of a split-day gift and is
                    // granted through grantGiftMinutes. Otherwise a true status means a daily gift
                    // whose amount comes from the local strategy.
                    int time = body.optInt("firstDayGiftTime");
                    boolean status = body.optBoolean("status");
                    /** 记录每日签到*/
                    markTodayUser();
                    if (time > 0) {//分天赠送的第一天的时长
                        grantGiftMinutes(time);
                        SensorsTracker.trackTtsDay(SensorsTracker.flagSY, "");
                        postRunnable(granted);
                    } else {//每日赠送
                        if (status) {
                            Bundle config = VideoAdConfig.getTtsUnlockTacticInfo();
                            if(config == null){
                                postRunnable(granted);
                                LOG.APM_D("TTS_免费时长", "策略为空 不赠送");
                                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "策略为空 不赠送");
                                return;
                            }
                            /** 是否展示弹窗*/
                            boolean shouldShowDialog = config.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
                            /** 每日赠送的时长*/
                            int giveDurationTime = config.getInt("param_tts_video_single_day_gift_time", 0);
                            if(giveDurationTime <= 0){
                                postRunnable(granted);
                                LOG.APM_D("TTS_免费时长", "配置每日赠送时长小等于0 不赠送");
                                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "配置每日赠送时长小等于0 不赠送");
                                return;
                            }
                            /** 首先加时长*/
                            getInstance().postTimerUpdate(false, giveDurationTime);
                            SensorsTracker.trackTtsDay(SensorsTracker.flagDY, "");
                            if (shouldShowDialog) {
                                // The dialog must be built on the UI thread. If the app is in the
                                // background or the activity is finishing or destroyed, the
                                // callback is posted directly; otherwise it is handed to the
                                // dialog.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!APP.sIsFontground) {
                                            postRunnable(granted);
                                            LOG.APM_D("TTS_免费时长", "后台时不显示弹窗，避免客诉");
                                            SensorsTracker.trackTtsDay(SensorsTracker.flagDY, "每日赠送,后台时不显示弹窗，避免客诉");
                                            return;
                                        }
                                        Activity curActivity = PluginRely.getCurrActivity();
                                        if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
                                            TtsTimeDialogManager manager = new TtsTimeDialogManager();
                                            manager.showGiveDailyTime(curActivity, granted);
                                        } else {
                                            postRunnable(granted);
                                            LOG.APM_D("TTS_免费时长", "curActivity异常，不弹弹窗");
                                            SensorsTracker.trackTtsDay(SensorsTracker.flagDY, "每日赠送,curActivity异常，不弹弹窗");
                                        }
                                    }
                                });
                            } else {
                                /** 不弹弹窗*/
                                postRunnable(granted);
                                LOG.APM_D("TTS_免费时长", "配置不展示弹窗");
                                SensorsTracker.trackTtsDay(SensorsTracker.flagDY, "每日赠送,配置不展示弹窗");
                            }
                        }
                    }
                }
            } else {
                postRunnable(granted);
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，赠送时长上报返回code != 0," + code);
            }
        } catch (Exception e) {//json格式异常
            postRunnable(granted);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回解析异常,data:" + obj + ",Exception:" + e.getMessage());
            SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，上报返回解析异常," + obj);
        }
    }

    /**
     * A split-day (temp) rule in the strategy disables the one-time gift. A missing amount
     * defaults to 0, which reportOneTimeGift rejects.
     */
    private void loadOneTimeGift() {
        Bundle config = VideoAdConfig.getTtsUnlockTacticInfo();
        if (config != null) {
            boolean isTemp = config.getBoolean("param_tts_video_give_free_time_rule_is_temp", false);
            if(isTemp){
                SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，当前配置规则为分天赠送");
                return;
            }
            int give = config.getInt("param_tts_video_give_duration", 0);
            reportOneTimeGift(give);

        } else {
            SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，ttsUnlockTacticInfo为空");
        }
    }


    private TtsGiftManager() {
    }

    /**
     * 单例获取管理器实例，通过双重检测锁保证线程安全。
     */
    public static TtsGiftManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (TtsGiftManager.class) {
                if (instance == null) {
                    instance = new TtsGiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * 当前账号是否在 90 天内被赠送过一次性时长。
     */

    private boolean isOneTimeGiftGranted() {
        String sp_key_give_tts_duration_usr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        LOG.D("TTS_免费时长", TextUtils.isEmpty(sp_key_give_tts_duration_usr) ? "没有赠送一次性时长记录" : sp_key_give_tts_duration_usr);
        if (sp_key_give_tts_duration_usr.contains(MineRely.getFName())) {
            LOG.E("TTS_免费时长", "--赠送一次性时长--名单中包含当前账号：" + MineRely.getFName());
            try {
                String giver[] = sp_key_give_tts_duration_usr.split(",");
                if (giver != null) {
                    for (int i = 0; i < giver.length; i++) {
                        String times = giver[i];
                        LOG.E("TTS_免费时长", times + "--送过");
                        if (!TextUtils.isEmpty(times) && times.contains(MineRely.getFName())) {
                            String gifttimes[] = times.split("_");
                            if (gifttimes.length == 2) {
                                String ts = gifttimes[0];
                                int dayts = DATE.getOffsetDay(PluginRely.getServerTimeOrPhoneTime(), Long.parseLong(ts));
                                LOG.E("TTS_免费时长", MineRely.getFName() + "--送过距今--" + dayts + " 天");
                                if (dayts < DAY_LIMIT) {
                                    return true;
                                }
                            }
                            // Reached for a matching entry that is malformed or too old, so later
                            // entries with the same name are not consulted.
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 返回最近记录的气泡是否允许展示。
     */
    public boolean isBubbleAllowed() {
        return bubbleAllowed;
    }

    /**
     * 判断当前是否应该跳过展示听书一次性气泡。
     * 若正在赠送或上次气泡不允许展示，则返回 true。
     */
    public boolean shouldSkipBubble() {
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", "" + (loadingToday ? " 赠送中... " : " [] ") + (bubbleAllowed ? " 【可以】展示气泡 " : " 【不可以】展示气泡, 原因： " + skipReason));
        // True while the daily request is in flight or when the last evaluation did not allow the
        // bubble.
        return loadingToday || !isBubbleAllowed(); // 现在的气泡是不是允许的？
    }

    /**
     * 计时器是否处于空闲状态。
     */
    public boolean isGiftTimerIdle() {
        // False when no timer exists; otherwise true only when the play state equals STATE_IDLE
        // (0).
        return giftTimer != null && giftTimer.getPlayState() == STATE_IDLE;
    }

    /**
     * 每日赠送：处于前台、一次性赠送时长大于五分钟且已耗尽时，显示每日赠送的dialog
     */
    public boolean shouldShowDailyGiveDialog() {
        if (PluginRely.isDebuggable()) {
            LOG.D("TTS_免费时长", "isShowDailyGiveDialog 一次性赠送时长为：" + getFirstGiftTime() + " 是否处于前台：" + APP.sIsFontground + " 一次性赠送时长是否耗尽：" + isGiftRemainEmpty());
        }
        // Example: in the foreground, a first gift of 10 minutes with a remainder of 0 gives true.
        // A user who never got a first gift reads -1 and gets false.
        return APP.sIsFontground && getFirstGiftTime() > MIN_REMAIN_MINUTES && isGiftRemainEmpty();
    }

    public boolean isGiftTimeAvailable() {
        return giftTimer.hasGiveTime();
    }

    /**
     * Checks privilege first, which includes the server unlock store, and sets play state 0.
     * Failing that, it checks the remaining gift time and sets play state 1. If neither holds, the
     * play state is left unchanged and false is returned.
     */
    public boolean tryUnlockGift() {
        boolean isGiftUsing = isAnyGiftActive(false);//1. 有服务器会员
        if (isGiftUsing) {
            refreshGiftTimer(0);
        }
        if (!isGiftUsing) {
            isGiftUsing = giftTimer.hasGiveTime();//2.临时赠送的
            if (isGiftUsing) {
                refreshGiftTimer(1);
            }
        }
        return isGiftUsing;
    }

    public boolean isTempGiftActive() {
        return tempGift.isActive();
    }

    /** The listening time in use was granted by the server (a server unlock). */
    public boolean isServerGiftTime() {
        return localStore != null && localStore.isUnlockValid();
    }


    /**
     * 判断用户积攒的听书时长是否超过策略设定的上限（分钟）。
     */
    public boolean isGiftTimeExceeded() {
        // The limit is in minutes and compared in milliseconds: a limit of 60 gives 3,600,000, so
        // 3,700,000 ms used returns true. With the default limit 0, any used time over zero
        // exceeds it. Without a strategy bundle, the result is false.
        Bundle config = VideoAdConfig.getTtsUnlockTacticInfo();
        boolean isGiftTimeExceeded = false;
        if (config != null) {
            int giftTimeLimit = config.getInt("param_tts_video_gift_time_limit", 0);
            long totalUsedTime = getTimerUsedMs();
            LOG.APM_D("TTS_免费时长", "用户积攒听书时长: " + totalUsedTime + "毫秒，超过设定值: " + giftTimeLimit + "分钟 ");
            if (totalUsedTime > giftTimeLimit * 60000L) {
                isGiftTimeExceeded = true;
            }
        }
        return isGiftTimeExceeded;
    }

    /**
     * 直接使用 AdUtil 的次数统计判断当天是否赠送过奖励时长。
     */
    public boolean isTodayGiftGiven() {
        // Reads the per-day count that markPointGiftToday increments under the same key.
        return AdUtil.getTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY") >= 1;
    }

    public boolean isTempUser() {
        // A substring test on the comma list written by markTempUser.
        return SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "").contains(MineRely.getFName());
    }

    /**
     * 首次赠送时长是否已经耗尽。
     */
    public boolean isGiftRemainEmpty() {
        // A missing key reads as 0 and so counts as exhausted.
        return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L) <= 0L;
    }

    /**
     * 视频解锁会员时间是否有效。
     */
    public boolean isDailyFlagSet() {
        // True only while video-unlock membership time is active.
        return this.unlockState != null && this.unlockState.isVipActive();
    }

    /**
     * 当外部获取到最新权限信息时，按类型分发到对应的权益管理。
     */
    public void applyPrivilege(PrivilegeData data) {
        // The null type is checked first because switching on a null String throws. Unknown types
        // are ignored.
        if (data == null || data.getVipType() == null) {
            return;
        }
        switch (data.getVipType()) {
            case "vip_type_server_default":
                if (this.serverCache != null) {
                    this.serverCache.updatePrivilege(data);
                }
                break;
            case "vip_type_server_unlock":
                if (this.localStore != null) {
                    this.localStore.updateUnlock(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 首次赠送时长耗尽时打点上报，每天一次。
     */
    public void reportTtsFirstTimeOver() {
        // Runs at most once per day and only after the first gift is used up. The day is marked
        // before tracking, so later calls that day return at the second check.
        if (!isGiftRemainEmpty()) return;
        if (isTodayGiftGiven()) return;
        if (giftTimer != null) {
            giftTimer.markUnlockNotified();
        }
        markPointGiftToday();
        try {
            JSONObject obj1 = new JSONObject();
            obj1.put("position", "播放器");
            obj1.put("is_timeover", true);
            SensorsTracker.trackEvent("task_ttsfirst", obj1);
        } catch (Exception e) {
        }
    }


    /**
     * 统一打开会员/视频解锁页面的入口，优先校验登录态。
     * type 为 0 时打开 ActivityFee，必要时携带自动播放参数。
     */
    public void openPrivilegePage(int type, boolean mustLogin, int from, Bundle bundle) {
        // When login is required and missing, login is started and the page is not opened; the
        // caller must call again after logging in.
        if (mustLogin && !PluginRely.isLoginSuccess()) {
            PluginRely.login(PluginRely.getCurrActivity());
            return;
        }
        // Type 0 maps to the half-screen URL, type 1 to the full-screen URL, and any other type
        // yields null, which ends the call.
        String giftUrl = getGiftKeyByType(type);
        if (StringUtil.isEmpty(giftUrl)) return;
        StringBuilder url = new StringBuilder(giftUrl);
        boolean autoplay = false;
        boolean showPop = false;
        if (bundle != null) {
            String event_source_detail = bundle.getString("event_source_detail", "");
            url.append("&source_detail=");
            url.append(event_source_detail);
            autoplay = bundle.getBoolean("need_auto_tts", false);
            showPop = bundle.getBoolean("param_close_fee_is_show_video_dialog");
        }
        // Non-zero types go through URL.appendURLParam and the generic opener. Type 0 passes the
        // raw URL to the fee activity, together with the popup and auto-play flags read from the
        // bundle.
        if (type != 0) {
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(url.toString()), bundle);
        } else {
            ActivityFee.startActivityFee(APP.getCurrActivity(), url.toString(), from, showPop, autoplay, 0.0F, bundle);
        }
    }

    /**
     * 根据传入数据构造权益信息并分发。
     */
    public void notifyPrivilegeData(int status, long timestamp, String info, String desc, String detail, String extra) {
        // The constructor receives desc before info, in a different order from this method's
        // parameters.
        PrivilegeData data = new PrivilegeData(status, desc, info, timestamp, detail);
        data.setExtra(extra);
        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "notifyPrivilegeData，调用更新：" + data.toString());
        applyPrivilege(data);
    }

    public boolean isAnyGiftActive(boolean mustLogin) {
        if (mustLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        // Server membership or video-unlock membership returns true first; the server unlock store
        // is checked only after both fail.
        boolean isVip = serverCache.isVip() || unlockState.isVipActive();
        if (isVip) {
            return true;
        }
        if (localStore != null && localStore.isUnlockValid()) {
            return true;
        }
        return false;
    }

    /**
     * 延长视频解锁会员时间。
     */
    public void updateUnlockSeconds(int seconds) {
        unlockState.extendVipTime(seconds);
    }

    /**
     * 每日赠送时长/签到
     */
    public synchronized void tryGrantTempDuration(Runnable granted,Runnable skipTime) {
        boolean isCanGive = true;
        LOG.APM_D("TTS_免费时长", "调用tryAddGiveTempTTSDuration");
        Bundle bundle = VideoAdConfig.getTtsUnlockTacticInfo();
        boolean hasCaculated = AdUtil.getTodayCount("param_video_today_send_sign") != 0;
        if (hasCaculated) {//判断过或已经赠送过
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 分天或每日赠送 【已经判断过】，不满足赠送条件 ");//本地判断过不赠送，流程结束
            // Adds "1" only if it is not already present, so a day that ended with "57" becomes
            // "571" and then stays that way on later calls.
            skipReason = TextUtils.isEmpty(skipReason) ? "1" : !skipReason.contains("1") ? skipReason + "1" : skipReason;
            SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，，已经判断过，不满足赠送条件");
            isCanGive = false;
        } else {//没有判断过
            skipReason = "";
            bubbleAllowed = false;
            // A bubble shown today blocks the gift but does not set bubbleAllowed.
            boolean showBubble = AdUtil.getTodayCount("param_video_today_send_pop_tip") != 0;
            if (showBubble) {//弹过泡
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:分天或每日赠送 【展示了气泡】 ");//本地判断展示气泡了不赠送
                skipReason = skipReason + "2";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送 展示了气泡");
                isCanGive = false;
            }
            boolean hasLocalRecord = hasLocalTodayRecord();//本地是否记录今日签到过
            if (getInstance().isPrivilegeAvailable(false)) {
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 【会员用户】 不赠送分天和每日时长 ");
                skipReason = skipReason + "3";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，会员用户 不赠送分天和每日时长");
                isCanGive = false;
            }
            LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 本地记录--给过?? " + hasLocalRecord);
            if (isCanGive && hasLocalRecord) {//本地记录给过则不再赠送
                skipReason = skipReason + "4";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，【本地记录给过】");
                isCanGive = false;
            }
            if (isCanGive && NetworkUtil.isNetInvalid()) {
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【isNetInvalid return】");
                bubbleAllowed = true;
                skipReason = skipReason + "5";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，isNetInvalid return");
                isCanGive = false;
            }
            if (isCanGive && loadingToday) {
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【正在loading中 return】");
                skipReason = skipReason + "6";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，正在loading中 return");
                isCanGive = false;
            }
            // Compares the remaining first gift with 5 × 60 × 1000 = 300,000 ms. Split-day (temp)
            // users are exempt from this check.
            boolean hasDuration = giftTimer.getGiveTimeRemain() > MIN_REMAIN_MINUTES * 60 * 1000;//首次赠送剩余时长是否大于5分钟
            LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余时长" + giftTimer.getGiveTimeRemain() + "，剩余首次赠送时长大于5分钟？ " + hasDuration + ", 首次赠送时长是分天赠送? " + (isTempUser()? true : false));
            if (isCanGive && hasDuration && !isTempUser()) {
                LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余首次赠送时长大于5分钟，不赠送，" + giftTimer.getGiveTimeRemain());
                bubbleAllowed = true;
                skipReason = skipReason + "7";
                SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，剩余首次赠送时长大于5分钟，不赠送");
                isCanGive = false;
            }
            boolean tacticsEmpty = bundle == null || TextUtils.isEmpty(bundle.getString("param_tactic_id", ""));
            if (isCanGive && (tacticsEmpty || isGiftTimeExceeded())) {
                if (tacticsEmpty) {
                    LOG.APM_D("TTS_免费时长", "策略或者策略id为空");
                    skipReason = skipReason + "8";
                    SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，策略或者策略id为空");
                } else {
                    bubbleAllowed = true;
                    skipReason = skipReason + "9";
                    SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，用户积攒听书时长超过设定值");
                } //用户积攒的听书时长（分钟）超过策略规定的上限，不允许赠送
                isCanGive = false;
            }
        }
        // Setting the per-day sign makes every later call today stop at the first check with
        // reason 1.
        if(!isCanGive){
            LOG.APM_D("TTS_免费时长", "设置判断不赠送标志 " + skipReason);
            AdUtil.setTodayCount("param_video_today_send_sign");
            postRunnable(granted);
            postRunnable(skipTime);
            return;
        }
        loadingToday = true;
        StringBuilder urlBuilder = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.addHashSignature(param);
        urlBuilder.append(Util.getSortedParamStr(param));
        urlBuilder.append("&position=").append("VIDEO_LISTEN_UNLOCK");
        urlBuilder.append("&id=").append(bundle.getString("param_tactic_id",""));
        HttpChannel channel = new HttpChannel();
        channel.setHttpListener(new HttpTaskListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int type, Object obj) {
                switch (type) {
                    // On failure, both callbacks are posted directly.
                    case 0: {
                        LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了");
                        SensorsTracker.trackTtsDay(SensorsTracker.flagN, "分天或每日赠送，赠送时长上报失败了");
                        loadingToday = false;
                        postRunnable(granted);
                        postRunnable(skipTime);
                        break;
                    }
                    case 5: {
                        loadingToday = false;
                        // skipTime is left to the reply handler, while granted is always posted
                        // after it returns.
                        handleDailyGiftResponse(obj, skipTime);
                        postRunnable(granted);
                        break;
                    }

                }
            }
        });
        channel.requestGet(URL.appendURLParam(urlBuilder.toString()));
    }


    /**
     * 本地是否记录今日已签到
     */
    public boolean hasLocalTodayRecord() {
        // Looks for a "yyyy-MM-dd-style date_fname" entry for today by substring match on the list
        // that markTodayUser writes.
        String giveUsr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        String fname = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();
        return giveUsr.contains(fname);
    }

    /**
     * Considers both server membership and video-unlock membership, once the optional login
     * requirement is met.
     */
    public boolean isPrivilegeAvailable(boolean mustLogin) {
        if (mustLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return checkAnyPrivilege(false);
    }

    /**
     * Uses the non-quiet mode, so video-unlock membership can also produce an error code of "2".
     */
    public boolean collectBlockReasonIfLogged(boolean mustLogin, Map<String, String> outReason) {
        if (mustLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return collectBlockReason(false, outReason);
    }


    /**
     * 设置全局计时器
     *
     * @param time  计时器更新的时长（毫秒）
     */
    public void setGiftTimer(boolean isSet, long time) {
        if (giftTimer != null) {
            giftTimer.addTime(isSet, time);
        }
    }


    /**
     * 开始全局计时器
     *
     * @param time 倒计时时长（毫秒）
     */
    public void startGiftTimerNow(long time) {
        setGiftTimer(true, time);
    }

    /**
     * 在线程池中处理一次性赠送。
     * 1. 若本地记录已赠送则只做上报打点。
     * 2. 未赠送时触发一次性赠送流程。
     */
    public void grantOneTimeGiftAsync() {
        // Runs off the calling thread. A local record means the one-time gift was already handled,
        // so only the exhaustion report and tracking run.
        ThreadPoolManager.execute(() -> {
            boolean granted = isOneTimeGiftGranted();
            if (!granted) {
                loadOneTimeGift();
            } else {
                getInstance().reportTtsFirstTimeOver();
                SensorsTracker.trackTtsFirst(SensorsTracker.flagN, "一次性赠送时长，本地记录给过");
            }
        });
    }

    /**
     * Passes a null skip callback, which postRunnable ignores.
     */
    public synchronized void tryGrantTempDurationSimple(Runnable retryRunnable) {
        tryGrantTempDuration(retryRunnable,null);
    }


    /**
     * 刷新播放面板状态。
     */
    public void stopGiftTimer() {
        if (giftTimer != null) {
            giftTimer.sendPlayPanelUpdate();
        }
    }

    /**
     * 记录当天用户已签到，写入 sp_key_give_tts_duration_usr_today。
     */
    public void markTodayUser() {
        // Appends today's entry on every call and never prunes old dates, so the list keeps
        // growing.
        String giveUsr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        String fname = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(giveUsr)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", fname);
        } else {
            String result = giveUsr + "," + fname;
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", result);
        }
    }

    /**
     * 通过 {@link AdUtil} 记录当天已处理过首次赠送耗尽。
     */
    public void markPointGiftToday() {
        AdUtil.setTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY");
    }

    /**
     * 在 UI 线程给计时器追加若干分钟。
     */
    public void postGiftCountdown(int minutes) {
        // Defers the minute addition to the UI thread, with the minutes captured by the runnable.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scheduleGiftCountdown(minutes);
            }
        });
    }

    /**
     * 在 UI 线程更新计时器时长（分钟）。
     */

    public void postTimerUpdate(boolean is, int minutes) {
        // Both callers pass false, so the minutes are added in the same mode that grantGiftMinutes
        // uses for setGiftTimer.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                giftTimer.addMinutes(is, minutes);
            }
        });
    }

    public void setTimerPaused(boolean timeout) {
        giftTimer.setTtsFinished(timeout);
    }

    /**
     * 懒加载并触发会员权益拉取。
     */
    public void loadPrivilegeList() {
        // The fetcher and its callback are built once; every call fetches again, each item in the
        // result goes through applyPrivilege, and failures are ignored.
        if (vipFetcher == null) {
            vipFetcher = new VipInfoFetcher(new PrivilegeCallback<ArrayList<PrivilegeData>>() {
                @Override
                public void onSuccess(ArrayList<PrivilegeData> data) {
                    if (!Util.isEmpty(data)) {
                        for (PrivilegeData item : data) {
                            LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "网络请求结果：" + item.toString());
                            applyPrivilege(item);
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
        vipFetcher.fetch();
    }

    /**
     * 将标签文本写入计时器。
     */
    public void updateTimerTags(ArrayList<String> tags) {
        if (giftTimer != null) {
            giftTimer.onPayloadUpdate(tags);
        }
    }

    /**
     * 清理服务器缓存的权益状态。
     */
    public void clearServerState() {
        serverCache.clear();
    }

    public void resetTimer() {
        giftTimer.resetTimers();
    }

    public void release() {
    }
    /**
     * 暂存临时赠送时长。
     */
    public void setTempGift(int value) {
        // The value is stored as seconds and read back by getTempGiftSeconds.
        tempGift.setSeconds(value);
    }

    public long getTempGiftSeconds() {
        return tempGift.getSeconds();
    }

    public boolean isTempGiftAvailable() {
        return tempGift.isAvailable();
    }

    public void openPrivilegePageWithoutBundle(int type, boolean mustLogin, int from) {
        openPrivilegePage(type, mustLogin, from, null);
    }

    /**
     * Unlike isPrivilegeAvailable, the caller chooses through serverOnly whether video-unlock
     * membership counts.
     */
    public boolean hasPrivilege(boolean mustLogin, boolean serverOnly) {
        if (mustLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return checkAnyPrivilege(serverOnly);
    }

    /**
     * 当前权益剩余时间：服务端会员优先，其次视频解锁会员。
     */
    public long getPrivilegeRemainTime() {
        // Server membership wins: its remaining seconds become milliseconds (120 → 120,000). The
        // video-unlock timer value is returned as is, and 0 means no privilege.
        if (serverCache.isVip()) {
            return serverCache.getVipRemainSeconds() * 1000L;
        }
        if (unlockState.isVipActive()) {
            return unlockState.getRemainTime();
        }
        return 0L;
    }

    public long getGiftTimerDuration() {
        if (giftTimer != null) {
            return giftTimer.getTotalGiveTime();
        }
        return 0L;
    }

    /**
     * 首次赠送的时长（分钟），未赠送时为 -1。
     */
    public long getFirstGiftTime() {
        // The minutes stored by a successful one-time gift, or -1 when none was stored.
        return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_new_user_first", -1L);
    }

    public long getNoAdTime() {
        return SPHelperTemp.getInstance().getLong("no_ad_time", 0L);
    }

    /**
     * 用户积攒的听书时长（毫秒）。
     */
    public long getTimerUsedMs() {
        if (giftTimer != null) {
            return giftTimer.getTotalVipTime();
        }
        return 0L;
    }

    public void setTempGiftEnabled(boolean enable) {
        tempGift.setEnabled(enable);
    }

    /**
     * 无权益时还原屏幕方向与翻页方式。
     */
    public void resetScreenConfig() {
        // Privileged users keep their settings. Otherwise the screen direction goes back to 0, and
        // page-turn mode 3 becomes 1 unless a temp gift is available.
        if(isPrivilegeAvailable(false)){
            return;
        }
        //还原屏幕方向
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
        }
        //还原翻页方式
        if(!isTempGiftAvailable() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3){
            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
        }
    }

    /**
     * 根据权益类型返回外链地址。
     */
    public String getGiftKeyByType(int type) {
        // Any type other than 0 or 1 returns null, which openPrivilegePage treats as nothing to
        // open.
        switch (type) {
            case 0:
                return serverCache.getHalfScreenUrl();
            case 1:
                return serverCache.getFullScreenUrl();
        }
        return null;
    }

}
