/*
 * Counts down the user's ad-free time, announces progress through local broadcasts and pushes the
 * remaining balances to AdUtil. registerStatusReceiver listens for listening, reading and
 * account-change broadcasts. Each time one arrives, it reloads the balances from AdUtil and
 * restarts the countdown. Under the reading rule (consumeByRead), time drains only while a non-VIP
 * user is reading or listening; otherwise it drains with the clock. The timer ticks every 500 ms,
 * each tick sends the remaining time and the derived balances, and reaching zero resets every
 * balance. Nothing counts down until registerStatusReceiver has been called and a broadcast has
 * arrived.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class ExemptAdTimeManager {
    private static volatile ExemptAdTimeManager instance = null;
    /**
     * A null value means paused; isPaused relies on this.
     */
    private CountDownTimer countDownTimer;
    private BroadcastReceiver statusReceiver;
    /**
     * When true, time is consumed only while reading or listening. When false, it is consumed as
     * wall-clock time passes.
     */
    private boolean consumeByRead;
    /**
     * The balance that removes all ads; listening draws only on this one.
     */
    private volatile long allNoAdTime;
    private volatile long pageNoAdTime;
    /**
     * The countdown runs from this combined total. Elapsed time (total minus remaining) is
     * subtracted from each separate balance.
     */
    private volatile long totalNoAdTime;
    private boolean isReading;
    private boolean isPlaying;
    private int readingBookId;
    public static final int STATUS_NOT_READING = 0, STATUS_READING = 1;

    /**
     * Stays true until a read status broadcast says otherwise, and a missing extra also gives
     * true.
     */
    private boolean readBookDestroyed = true;


    private ExemptAdTimeManager() {

    }

    /**
     * Double-checked locking, which relies on instance being volatile.
     */
    public static ExemptAdTimeManager getInstance() {
        if (null == instance) {
            synchronized (ExemptAdTimeManager.class) {
                if (null == instance) {
                    instance = new ExemptAdTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without starting when the time is not positive or consumption is exempt. In
     * that case it pauses any running timer at the given time.
     */
    private boolean startCountDown(final long time) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 准备开始启动时长消耗倒计时.....");
        LOG.APM_D("[EXEMPT_AD_TIME]", " 当前的消耗规则：" + (consumeByRead ? " 阅读时长 " : " 自然时长 ") + " 用户行为：" + (isListening() ? " 正在听书 " : " 没有听书 ") + (isReadingNow() ? " 正在阅读 " : " 没有阅读 ") + " 用户属性： " + (isVip() ? " VIP " : " 非VIP ") + " 是否拥有免广告时长？" + (time != 0 ? " 拥有[ " + time + " ms ] " : " 无"));
        if (isExemptConsuming() || time <= 0) {
            pauseCountDown(time);
            LOG.APM_D("[EXEMPT_AD_TIME]", consumeByRead ? " 不消耗免广告时长！！！" : " 免广告时长随着时间流逝 ");
            return false;
        }
        // Cancels the old timer first, so two timers never tick at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        sendOnTickBroadcast(time);
        countDownTimer = new CountDownTimer(time, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Under the reading rule, listening pauses once the all-ads balance is used up.
                // Example: all 60000 ms, total 90000 ms, remaining 20000 ms gives 60000 − 70000 =
                // −10000, so the timer pauses. VIP users then get a finish broadcast that carries
                // the remaining time.
                if (isExemptConsuming() || (consumeByRead && isListening()
                        && allNoAdTime - (totalNoAdTime - millisUntilFinished) <= 0)) {
                    pauseCountDown(millisUntilFinished);
                    if (isVip()) {
                        sendFinish(false, millisUntilFinished);
                    }
                } else {
                    sendOnTickBroadcast(millisUntilFinished);
                    //计算各个额外免广的剩余时长
                    updateNoAdTimeOnTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Zeroes the balances before sending the finish broadcast. sendFinish with true
                // resets them once more.
                resetNoAdTime();
                sendFinish(true, 0);
            }
        };
        countDownTimer.start();
        return true;
    }

    private void sendFinishBroadcast(boolean isRefresh, long millisUntilFinished) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> sendOnFinishBroadcast   ");
        if (isRefresh){
            resetNoAdTime();
        }
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_finish");
        intent.putExtra("param_exempt_ad_read_time_tick_time", millisUntilFinished);
        PluginRely.sendLocalBroadcast(intent);
    }

    private void sendChangeTitleBroadcast(String changeTitleText) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> sendChangeTileBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_title");
        intent.putExtra("no_ad_time_from", changeTitleText);
        PluginRely.sendLocalBroadcast(intent);
    }

    private void sendRemovePageAdBroadcast(long allNoAdTime, long pageNoAdTime) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> sendRemovePageAdBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_remove_page_ad");
        intent.putExtra("param_no_ad_time_all", allNoAdTime);
        intent.putExtra("param_no_ad_time_page", pageNoAdTime);
        PluginRely.sendLocalBroadcast(intent);
    }

    private void sendOnTickBroadcast(long millisUntilFinished) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> sendOnTickBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_tick");
        intent.putExtra("param_exempt_ad_read_time_tick_time", millisUntilFinished);
        PluginRely.sendLocalBroadcast(intent);
    }

    public boolean isVip() {
        return TtsGiftManager.getInstance().isPrivilegeAvailable(false);
    }

    public boolean isReadingNow() {
        return isReading;
    }

    private boolean isListening() {
        return isPlaying;
    }

    public boolean isPaused() {
        return countDownTimer == null;
    }

    /**
     * Under the clock rule, consumption is never exempt. Under the reading rule, it is exempt for
     * VIP users, when the user is neither reading nor listening, or when listening with no all-ads
     * balance left.
     */
    private boolean isExemptConsuming() {
        boolean isReading = isReadingNow();//是否在阅读页且阅读中
        boolean isListening = isListening();
        boolean isNoBookStatus = !isListening && !isReading;
        if (consumeByRead) {
            return isVip() //会员
                    || isNoBookStatus //用户处于既不听书也不阅读
                    || (isListening && allNoAdTime <= 0);//听书时间耗尽
        } else {
            return false;
        }
    }

    public synchronized void resetNoAdTime() {
        totalNoAdTime = 0;
        allNoAdTime = 0;
        pageNoAdTime = 0;
        AdUtil.updateNoAdTime(consumeByRead, allNoAdTime, pageNoAdTime);
    }

    /**
     * Leaves the stored fields unchanged and passes only the derived balances to AdUtil. Example:
     * total 90000, all 60000, page 30000, remaining 80000 gives 10000 consumed, so all 50000 and
     * page 20000.
     */
    public synchronized void updateNoAdTimeOnTick(long millisUntilFinished) {
        long consumedTime = totalNoAdTime - millisUntilFinished;
        long dAllNoAdTime = allNoAdTime - consumedTime;
        long dPageNoAdTime = pageNoAdTime - consumedTime;
        AdUtil.updateNoAdTime(consumeByRead, dAllNoAdTime, dPageNoAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "当前倒计时剩余：" + millisUntilFinished + "--> 免全部广告时长：" + (dAllNoAdTime) + "--免插页广告时长：" + dPageNoAdTime);
    }

    /**
     * Does nothing when already paused. Otherwise it saves the derived balances and, unless the
     * remaining time is 0, broadcasts it.
     */
    public synchronized void pauseCountDown(long millisUntilFinished) {
        if (isPaused()) {
            LOG.APM_D("[EXEMPT_AD_TIME]", " 倒计时已是暂停状态无需暂停 ");
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
        updateNoAdTimeOnTick(millisUntilFinished);
        if (millisUntilFinished != 0) {
            LOG.APM_D("[EXEMPT_AD_TIME]", " stopCountDownTime 暂停倒计时 剩余时长： " + millisUntilFinished + " ms  折合： " + AdUtil.getTimeFormat(millisUntilFinished));
            sendOnTickBroadcast(millisUntilFinished);
        }
    }

    /**
     * Does nothing if registerStatusReceiver was never called.
     */
    public void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            PluginRely.unregisterReceiverLocalBroadcast(statusReceiver);
        }
    }

    public void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if ("action_voice_play_update_status".equals(action)) {
                    int status = intent.getIntExtra("param_voice_play_status", -1);
                    int playBookID = intent.getIntExtra("param_play_book_id", -1);
                    // Only status 3 counts as playing; a missing extra (−1) counts as not playing.
                    isPlaying = 3 == status;
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 播放状态更新！！！ 播放状态 " + (isPlaying ? "播放" : "未播放") + " 播放书籍ID "+playBookID);
                }
                if ("action_read_update_status".equals(action)) {
                    int status = intent.getIntExtra("param_read_status", -1);
                    readingBookId = intent.getIntExtra("param_play_book_id", -1);
                    isReading = STATUS_READING == status;
                    readBookDestroyed = intent.getBooleanExtra("param_read_book_destroy",true);
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 阅读状态更新！！！ 阅读状态 " + (isReading ? "阅读中" : "离开阅读")+" 阅读书籍ID "+readingBookId);
                }
                if("action_exempt_ad_time_change".equals(action)){
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 账户状态更新！！！");
                    String changeTitleText = intent.getStringExtra("no_ad_time_from");
                    sendChangeTitleBroadcast(changeTitleText);
                }

                // Runs for each of the three actions. If AdUtil returns no bundle, the old
                // balances and the running timer stay as they are.
                Bundle noAdTimeBundle = AdUtil.getNoAdTimeInfo();
                if (null != noAdTimeBundle) {
                    consumeByRead = noAdTimeBundle.getBoolean("param_exempt_ad_read_time_consume_by_read", false);
                    totalNoAdTime = noAdTimeBundle.getLong("param_no_ad_time_mix", 0);
                    pageNoAdTime = noAdTimeBundle.getLong("param_no_ad_time_page", 0);
                    allNoAdTime = noAdTimeBundle.getLong("param_no_ad_time_all", 0);
                    startCountDown(totalNoAdTime);
                    // Only account changes also broadcast the new balances for removing page ads.
                    if("action_exempt_ad_time_change".equals(action)){
                        sendRemovePageAdBroadcast(allNoAdTime,pageNoAdTime);
                    }
                }
            }
        };
        PluginRely.registerReceiverLocalBroadcast(statusReceiver, createStatusFilter());
    }

    private void sendFinish(boolean isRefresh, long millisUntilFinished) {
        sendFinishBroadcast(isRefresh, millisUntilFinished);
    }

    /**
     * Lists exactly the three actions that onReceive handles.
     */
    protected IntentFilter createStatusFilter() {
        return ACTION.getIntentFilter("action_voice_play_update_status","action_read_update_status","action_exempt_ad_time_change");
    }

    public boolean isReadBookDestroyed() {
        return readBookDestroyed;
    }
}
