/*
 * Tracks two pools of listening time, purchased (vip) and gifted (give), and drives a single
 * countdown over the purchased total. Each pool has a remainder kept across days plus a list of
 * per-day records; today's record total is also persisted as a "date_value" string and restored
 * only on the same day. Totals are rebuilt lazily from SPHelperTemp whenever the in-memory values
 * are zero. Each one-second tick deducts elapsed time from both pools, persists the results and
 * sends local broadcasts to the play panel. startTimer must pass checks on task float type, gift
 * state, blocked chapters and TtsHelper timer settings; stopTimer saves what is left, or clears
 * everything when nothing is left.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.iReader.DB.PluginPreferences;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理朗读倒计时、倒计时存储与广播发送。
 * 倒计时包括 赠送时长、自购时长。
 */
public class TtsTimerManager {
    /**
     * Null means stopped; isTimerStopped relies on this, so every cancel is followed by setting it
     * to null.
     */
    private CountDownTimer countDownTimer;//朗读倒计时
    /**
     * Persisted under "tts_vip_time_remain"; a value of zero or less triggers a reload from
     * storage in getTotalVipTime.
     */
    private long vipRemainTime = 0;//自购时长剩余，跨天保存

    //临时计算自购时长数据
    private final List<TimeRecord> vipTimeRecords = new ArrayList<TimeRecord>();

    //赠送时长临时记录
    private long giveRemainTime = 0;//赠送时长剩余，跨天保存
    /**
     * Per-day gifted records; today's entry is mirrored to "sp_key_give_tts_duration_reamain_temp"
     * by saveGiveTempTime.
     */
    private final List<TimeRecord> giveTimeRecords = new ArrayList<TimeRecord>();


    private static final String SOUND_VIP_KEY = "sound_vip";
    /**
     * Starts at -1 so the first setPlayState call with 0 or 1 always counts as a change.
     */
    private int playState = -1;
    private boolean ttsFinished;
    /**
     * Makes reportTtsFirstTimeOver fire at most once per instance, on the first tick with no
     * gifted remainder.
     */
    private boolean unlockNotified;

    /**
     * Parses "date_value" from "tts_vip_temp_time" and returns the value only when the date part
     * is today, so yesterday's record reads as 0.
     */
    private long getSavedVipTime() {
        long time = 0;
        String timeRemainTemp = SPHelperTemp.getInstance().getString(
                "tts_vip_temp_time", "");
        if (!TextUtils.isEmpty(timeRemainTemp)
                && timeRemainTemp.contains("_")) {
            String[] temp = timeRemainTemp.split("_");
            // Guards against a split that yields no elements before indexing into it.
            if (temp.length <= 0) {
                return time;
            }
            try {
                if (DATE.isSameDate(temp[0])) {
                    // The last element is used, so "day_5000" gives 5000; a non-numeric value is
                    // caught and yields 0.
                    time = Long.parseLong(temp[temp.length - 1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    // 删除过期的赠送记录和自购记录
    public synchronized void resetTimers() {
        // Only the vip pass can stop and restart a running timer; the give pass just drops stale
        // entries.
        removeExpiredGiveRecords();
        removeExpiredVipRecords();
    }

    /**
     * Expects the key at index 0 and a status at index 1; status "3" activates the countdown, and
     * any other status stops a running one.
     */
    public void onPayloadUpdate(ArrayList<String> payload) {
        int size = payload != null ? payload.size() : 0;
        if (size <= 0) {
            return;
        }

        String key = payload.get(0);
        if ("payload_update_unlock_time_count_down_status"
                .equals(key)) {

            String status = payload.get(1);

            if (String.valueOf(3).equals(status)) {
                // 激活
                if (isTimerStopped()) {
                    // With no purchased time left, stopTimerIfDone sends the finish broadcast
                    // instead of starting a zero-length timer.
                    long vipTime = getTotalVipTime();
                    if (vipTime == 0) {
                        stopTimerIfDone();
                    } else {
                        startTimer(vipTime);
                    }
                }
            } else if (!isTimerStopped()) {
                stopTimer();
            }
        }
    }

    /**
     * Reflects only whether a CountDownTimer object exists, not whether audio is playing.
     */
    public boolean isTimerStopped() {
        return countDownTimer == null;
    }

    public boolean isTtsFinished() {
        return ttsFinished;
    }

    public boolean hasVipTime() {
        return getTotalVipTime() > 0;
    }

    /**
     * Negative durations count as zero, so for records 3000 and -500 the total is 3000.
     */
    public long getGiveRecordsTotal() {
        if (Util.isEmpty(giveTimeRecords)) {
            return 0;
        }

        int count = 0;
        for (TimeRecord record : giveTimeRecords) {
            if (record != null) {
                count += Math.max(record.duration, 0);
            }
        }
        return count;
    }

    /**
     * Returns the first record dated today; addGiveRecord keeps at most one such record because it
     * merges same-day additions.
     */
    public long getGiveRecordToday() {
        if (Util.isEmpty(giveTimeRecords)) {
            return 0;
        }

        for (TimeRecord record : giveTimeRecords) {
            if (record != null && DATE.isSameDate(record.date)) {
                return record.duration;
            }
        }
        return 0;
    }

    public long getVipRecordToday() {
        if (Util.isEmpty(vipTimeRecords)) {
            return 0;
        }

        for (TimeRecord record : vipTimeRecords) {
            if (record != null && DATE.isSameDate(record.date)) {
                return record.duration;
            }
        }
        return 0;
    }

    public boolean hasGiveTime() {
        return getTotalGiveTime() > 0;
    }

    /**
     * Any active gift counts as an ad that must be shown, which both blocks and ends the
     * countdown.
     */
    private boolean isNeedShowTingAd() {
        return TtsGiftManager.getInstance().isAnyGiftActive(false);
    }

    public void markUnlockNotified() {
        unlockNotified = true;
    }

    /**
     * 播放/暂停changed
     *
     * @param state 播放状态
     */
    public void setPlayState(int state) {
        // State changes are acted on only while the stored playing flag is true: 0 stops the timer
        // and 1 restarts it with the full purchased total.
        boolean isPlaying = PluginPreferences.getInstance().getBoolean(
                "sp_ting_cur_is_playing", false);
        if (isPlaying && playState != state) {
            if (state == 0) {
                stopTimer();
            } else if (state == 1) {
                startTimer(getTotalVipTime());
            }
        }
        // Recorded even when ignored, so a later repeat of the same state is not seen as a change.
        playState = state;
    }

    public void setTtsFinished(boolean ttsFinished) {
        this.ttsFinished = ttsFinished;
    }

    //发广播，刷新播放面板
    public void sendPlayPanelUpdate() {
        // Carries the purchased total and whether the panel may show the finished state.
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        long time = getTotalVipTime();
        intent.putExtra("param_sound_time_tick_time", time);
        intent.putExtra("param_sound_timer_finish_show_status",
                canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 获取赠送时间
     *
     * @return 单位毫秒(ms)
     */
    public long getGiveTimeRemain() {
        // Reloads from storage only when the cached value is zero or negative, so a positive cache
        // is never overwritten here.
        if (giveRemainTime <= 0) {
            giveRemainTime = SPHelperTemp.getInstance().getLong(
                    "sp_key_give_tts_duration_reamain", 0);
            if (giveRemainTime < 0) {
                giveRemainTime = 0;
                SPHelperTemp.getInstance().getLong(
                        "sp_key_give_tts_duration_reamain", 0);
            }
        }

        return giveRemainTime;
    }

    /**
     * 获取总赠送时长。
     *
     * @return 毫秒
     */
    public long getTotalGiveTime() {
        //总赠送时长 = 剩余赠送时长 + 赠送记录时长

        //赠送时长剩余，跨天保存
        if (giveRemainTime <= 0) {
            // Same lazy load as getGiveTimeRemain; it is repeated here so the total includes the
            // stored remainder.
            giveRemainTime = SPHelperTemp.getInstance().getLong(
                    "sp_key_give_tts_duration_reamain", 0);
            if (giveRemainTime < 0) {
                giveRemainTime = 0;
                SPHelperTemp.getInstance().getLong(
                        "sp_key_give_tts_duration_reamain", 0);
            }
        }

        //赠送记录总时长
        long giveTime = getGiveRecordsTotal();
        // With no records, today's saved value is moved into a record. Example: remainder 60000,
        // saved "today_120000", no records: a 120000 record is added and 180000 is returned.
        if (giveTime <= 0) {
            //无记录时使用保存的当日临时赠送时长
            giveTime = getSavedGiveTime();
            if (giveTime < 0) {
                giveTime = 0;
                saveGiveTempTime(giveTime);
            } else if (giveTime > 0) {
                // After this, later calls find the record and skip the saved string.
                addGiveRecord(giveTime);
            }
        }

        return giveRemainTime + giveTime;
    }

    /**
     * Same date-checked parse as getSavedVipTime, applied to the gifted temp key.
     */
    private long getSavedGiveTime() {
        long time = 0;
        String timeRemainTemp = SPHelperTemp.getInstance().getString(
                "sp_key_give_tts_duration_reamain_temp", "");
        if (!TextUtils.isEmpty(timeRemainTemp)
                && timeRemainTemp.contains("_")) {
            String[] temp = timeRemainTemp.split("_");
            if (temp.length <= 0) {
                return time;
            }
            try {
                if (DATE.isSameDate(temp[0])) {
                    time = Long.parseLong(temp[temp.length - 1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * A value of zero or less clears the key rather than storing "date_0".
     */
    private void saveGiveTempTime(long time) {
        if (time <= 0) {
            SPHelperTemp.getInstance().setString(
                    "sp_key_give_tts_duration_reamain_temp", "");
        } else {
            String timeRemainTemp = DATE
                    .getDateYMD(PluginRely.getServerTimeOrPhoneTime())
                    + "_"
                    + time;
            SPHelperTemp.getInstance().setString(
                    "sp_key_give_tts_duration_reamain_temp",
                    timeRemainTemp);
        }
    }


    /**
     * Writes the vip temp key in the same "date_time" form that getSavedVipTime parses.
     */
    private void saveVipTempTime(long time) {
        if (time <= 0) {
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", "");
        } else {
            String timeRemainTemp = DATE
                    .getDateYMD(PluginRely.getServerTimeOrPhoneTime())
                    + "_"
                    + time;
            SPHelperTemp.getInstance().setString("tts_vip_temp_time",
                    timeRemainTemp);
        }
    }

    // 获取自购时间
    public synchronized long getTotalVipTime() {
        // A stored negative remainder is overwritten with 0 so it is not read back again.
        if (vipRemainTime <= 0) {
            vipRemainTime = SPHelperTemp.getInstance().getLong(
                    "tts_vip_time_remain", 0);
            if (vipRemainTime < 0) {
                vipRemainTime = 0;
                SPHelperTemp.getInstance().setLong(
                        "tts_vip_time_remain", 0);
            }
        }

        long vipTime = getVipRecordTotal();
        if (vipTime <= 0) {
            // Restores today's purchased record from storage when the list is empty, such as after
            // the instance is recreated.
            vipTime = getSavedVipTime();
            if (vipTime < 0) {
                vipTime = 0;
                saveVipTempTime(vipTime);
            } else if (vipTime > 0) {
                addVipRecord(vipTime);
            }
        }

        // Example: remainder 600000 plus today's record 300000 gives 900000 ms.
        return vipRemainTime + vipTime;
    }

    /**
     * @return 单位：毫秒
     */
    public long getGiveTimeLeft() {
        return getTotalGiveTime();
    }

    /**
     * Applies only to float type 2: it looks up the last listened book and asks VoiceMediaManager
     * whether that book's chapter is blocked.
     */
    private boolean isVipTaskBlocked(int flag) {
        boolean ret = false;
        if (flag == 2) {
            int bookId = AudioRecoverUtils.getLastTingBookId();
            // -1 means no last book, so nothing counts as blocked.
            if (bookId != -1) {
                ChapterBean chapter = VoiceMediaManager.getInstance().getChapterByBookId(bookId);
                if (chapter != null) {
                    ret = VoiceMediaManager.getInstance().isChapterBlocked(chapter);
                }
            }
        }

        return ret;
    }

    private boolean isTingTaskUnfinished(int flag) {
        boolean ret = false;
        if (flag == 2) {
            int bookId = AudioRecoverUtils.getLastTingBookId();
            if (bookId != -1) {
                // Any unlock status other than 3 counts as unfinished; 3 is also the activation
                // status in onPayloadUpdate.
                ret = 3 != VoiceMediaManager.getInstance().getUnlockStatus(bookId);
            }
        }

        return ret;
    }

    /**
     * Uses the stored float type each time it is called, so a change in preferences takes effect
     * on the next broadcast.
     */
    private boolean isCurrentTaskBlocked() {
        int flag = getLastTaskFloatType();
        return isVipTaskBlocked(flag);
    }

    private int getLastTaskFloatType() {
        return PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
    }

    /**
     * 是否可以展示结束态
     *
     * @return true 可以展示
     */
    private boolean canShowFinishStatus() {
        // The finished state is shown only when no gift ad is pending, no gifted time remains and
        // the current task is not blocked.
        return !isNeedShowTingAd() && !hasGiveTime()
                && !isCurrentTaskBlocked();
    }

    // 非语音任务时，朗读计时未启用或已暂停则不启动倒计时
    private boolean shouldSkipTimer(int flag) {
        // Float type 2 ignores TtsHelper's timer settings completely.
        if (flag == 2) {
            return false;
        }

        return !TtsHelper.isTimerEnabled() || TtsHelper.isTimerPaused();
    }

    // 启动倒计时
    public void startTimer(long time) {
        // -1 means no task type is stored, which blocks the start.
        int flag = getLastTaskFloatType();
        if (time == 0 || flag == -1 || isNeedShowTingAd()
                || isVipTaskBlocked(flag)
                || isTingTaskUnfinished(flag)
                || shouldSkipTimer(flag)) {
            // Every rejected start clears any running timer; the finish broadcast is sent only for
            // the gift-ad and blocked-chapter cases.
            stopTimer();
            if (isNeedShowTingAd() || isVipTaskBlocked(flag)) {
                sendFinishBroadcast();
            }
            return;
        }

        // Cancels a previous timer so that two countdowns never run and deduct time together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Counts down the given total in 1000 ms steps; flag is captured from this call, so later
        // preference changes do not affect the blocked check in each tick.
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                boolean isNeedShowTingAd = isNeedShowTingAd();
                boolean isVipTaskBlocked = isVipTaskBlocked(flag);

                // Checked on every tick, so a gift becoming active or a chapter becoming blocked
                // stops playback time mid-count.
                if (isNeedShowTingAd || isVipTaskBlocked) {
                    stopTimer();
                    sendFinishBroadcast();
                    return;
                } else if (hasGiveTime()) {
                    sendPlayPanelUpdate();
                } else {
                    sendTickBroadcast(millisUntilFinished);
                }
                // giveRemainTime is the field, not the total, so gifted records alone do not delay
                // the report.
                if (!unlockNotified && giveRemainTime <= 0) {
                    unlockNotified = true;
                    TtsGiftManager.getInstance().reportTtsFirstTimeOver();
                }

                // The current total minus what the timer still has gives the time used since the
                // last deduction. Example: total 300000 and millisUntilFinished 299000 give 1000.
                long time = getTotalVipTime() - millisUntilFinished;

                long vipRecord = getVipRecordTotal();
                // With records, the elapsed time comes off the records; without them, the
                // remainder is simply set to the timer's remaining time.
                if (vipRecord > 0) {
                    // 有自购时长，计算消费后自购时长
                    consumeVipTime(time);
                } else {
                    // 无自购时长，计算保存当前剩余的自购时长
                    vipRemainTime = millisUntilFinished;
                }
                // The same elapsed time is also deducted from gifted time, so both pools run down
                // together.
                consumeGiveTime(time);

                // Only when records exist is today's record saved; otherwise the temp key is
                // cleared by saveVipTempTime(0).
                long vipTemp = vipRecord > 0 ? getVipRecordToday() : 0;
                saveRemainTimes(vipRemainTime, vipTemp);
            }

            @Override
            public void onFinish() {
                clearAllRecords();
                stopTimerIfDone();
            }
        };
        // Loads the gifted remainder and restores today's gifted record before the first tick, so
        // consumeGiveTime works on filled fields.
        getTotalGiveTime();

        // Assigned before start so isTimerStopped already reports running during the first tick.
        countDownTimer.start();
    }

    /**
     * Acts only when the purchased total is exactly 0; otherwise it leaves the timer alone.
     */
    private void stopTimerIfDone() {
        long vipTime = getTotalVipTime();
        if (vipTime == 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            sendFinishBroadcast();
        }
    }

    /**
     * The finish-status extra is simply the absence of gifted time, unlike the fuller check in
     * canShowFinishStatus.
     */
    private void sendTickBroadcast(long millisUntilFinished) {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_tick");
        intent.putExtra("param_sound_time_tick_time",
                millisUntilFinished);
        boolean isGive = hasGiveTime();
        boolean showFinishStatus = !isGive;
        intent.putExtra("param_sound_timer_finish_show_status",
                showFinishStatus);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Reports the remaining purchased total, which is usually 0 but can be positive when an ad or
     * a blocked chapter ends the count.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_finish");
        long time = getTotalVipTime();
        intent.putExtra("param_sound_time_tick_time", time);
        intent.putExtra("param_sound_timer_finish_show_status",
                canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    //保存自购时长
    public synchronized void saveRemainTimes(long vipTime, long vipTimeToday) {
        // Negative input is clamped to 0 before being cached and persisted.
        vipRemainTime = vipTime;
        if (vipRemainTime < 0) {
            vipRemainTime = 0;
        }
        SPHelperTemp.getInstance()
                .setLong("tts_vip_time_remain", vipRemainTime);

        if (vipTimeToday < 0) {
            vipTimeToday = 0;
        }
        // Persists today's record in the date-stamped form, so it is dropped when read on another
        // day.
        saveVipTempTime(vipTimeToday);
    }

    /**
     * Reads the total only after cancelling, so no tick can change it in between.
     */
    public void stopTimer() {
        if (isTimerStopped()) {
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
        // A nonzero total is saved and broadcast as a tick so the panel shows the paused value; a
        // zero total wipes both pools.
        long time = getTotalVipTime();
        if (time != 0) {
            saveRemainTimes(vipRemainTime, getVipRecordToday());
            sendTickBroadcast(time);
        } else {
            clearAllRecords();
        }
    }

    // 添加赠送时长：加到剩余赠送时长，或加到今日赠送记录
    public void addTime(boolean isGive, long time) {
        // The remainder is loaded first so the increment applies to the stored value and not to a
        // zero cache.
        if (isGive) {
            giveRemainTime = getGiveTimeRemain();
            giveRemainTime += time;
            SPHelperTemp.getInstance().setLong(
                    "sp_key_give_tts_duration_reamain",
                    Math.max(giveRemainTime, 0));
        } else {
            // addGiveRecord returns today's merged total, which becomes the new saved temp value.
            long todayTime = addGiveRecord(time);
            saveGiveTempTime(todayTime);
        }
    }

    public synchronized void addVipMinutes(int minutes) {
        addMinutes(true, minutes);
    }

    /**
     * Zero or negative minutes are ignored; the timer is stopped first so its saved state does not
     * overwrite the new amount.
     */
    public synchronized void addMinutes(boolean isVip, int minutes) {
        if (minutes <= 0) {
            return;
        }

        // 倒计时运行中或正在播放时先停止，加时后重新启动
        boolean isPlaying = !isTimerStopped();

        // Also restarts when audio plays but the timer was not running.
        if (!isPlaying) {
            isPlaying = PluginPreferences.getInstance().getBoolean(
                    "sp_ting_cur_is_playing", false);
        }
        if (isPlaying) {
            stopTimer();
        }

        if (isVip) {
            // The stored remainder is loaded first so that adding to a zero field keeps it.
            getTotalVipTime();
            // Example: 5 minutes adds 300000 ms; the long literal keeps the multiplication in
            // long.
            vipRemainTime += minutes * 60000L;
            SPHelperTemp.getInstance().setLong("tts_vip_time_remain", vipRemainTime);
        } else {
            // Non-vip minutes go into today's purchased record, not into the gifted pool.
            long time = addVipRecord(minutes * 60000L);
            saveVipTempTime(time);
        }

        // Restarts with the new total so the countdown length includes the added minutes.
        if (isPlaying) {
            startTimer(getTotalVipTime());
        }

        sendPlayPanelUpdate();
    }

    // 消费赠送时间
    private void consumeGiveTime(long millsTime) {
        // 有赠送记录时从记录中扣除
        if (getGiveRecordsTotal() > 0) {
            // Deducts from gifted records and then re-saves today's remaining record.
            consumeGiveRecords(millsTime);
            saveGiveTempTime(Math.max(getGiveRecordToday(), 0));
        } else {
            if (giveRemainTime > 0) {
                giveRemainTime -= millsTime;
                // Amounts under one second snap to 0. Example: 1500 minus 1000 leaves 500, which
                // becomes 0.
                if (giveRemainTime < 1000) {
                    giveRemainTime = 0;
                }

                SPHelperTemp.getInstance().setLong(
                        "sp_key_give_tts_duration_reamain",
                        Math.max(giveRemainTime, 0));
            }
        }
    }

    /**
     * Pairs a duration in ms with the date it was created; DATE.isSameDate on that date decides
     * whether it counts as today.
     */
    private class TimeRecord {
        String date;
        long duration;

        public TimeRecord(long duration) {
            // The date comes from server time when available, otherwise phone time.
            this.date = AdUtil
                    .getDate(PluginRely.getServerTimeOrPhoneTime());

            this.duration = duration;
        }
    }

    /**
     * 消费自购时间
     */
    private synchronized void consumeVipTime(long millsTime) {
        // Deducts from records in list order; amounts beyond the records' total are not carried to
        // vipRemainTime.
        if (Util.isEmpty(vipTimeRecords)) {
            return;
        }

        long tempTime = millsTime;
        Iterator<TimeRecord> iterator = vipTimeRecords.iterator();
        while (iterator.hasNext()) {
            TimeRecord record = iterator.next();
            if (record == null || record.duration <= 0) {
                iterator.remove();
                continue;
            }

            // A partial deduction stops the walk. Example: records 2000 and 5000 with 3000
            // consumed: the first is removed, and the second becomes 4000.
            if (tempTime < record.duration) {
                record.duration -= tempTime;
                break;
            }

            // A fully used record is removed and the rest carries to the next one.
            tempTime -= (record.duration);
            iterator.remove();
        }
    }

    /**
     * Same walk as consumeVipTime, applied to the gifted records.
     */
    private synchronized void consumeGiveRecords(long millsTime) {
        if (Util.isEmpty(giveTimeRecords)) {
            return;
        }

        long tempTime = millsTime;
        Iterator<TimeRecord> iterator = giveTimeRecords.iterator();
        while (iterator.hasNext()) {
            TimeRecord record = iterator.next();
            if (record == null || record.duration <= 0) {
                iterator.remove();
                continue;
            }

            if (tempTime < record.duration) {
                record.duration -= tempTime;
                break;
            }

            tempTime -= (record.duration);
            iterator.remove();
        }
    }

    /**
     * 自购记录总时长
     */
    public synchronized long getVipRecordTotal() {
        // Sums records with negatives counted as zero, as in getGiveRecordsTotal.
        if (Util.isEmpty(vipTimeRecords)) {
            return 0;
        }

        int count = 0;
        for (TimeRecord record : vipTimeRecords) {
            if (record != null) {
                count += Math.max(record.duration, 0);
            }

        }
        return count;
    }

    /**
     * Merges into today's record if there is one and returns the new total for that day; otherwise
     * appends a new record and returns its amount.
     */
    private synchronized long addVipRecord(long time) {
        if (!Util.isEmpty(vipTimeRecords)) {
            for (TimeRecord record : vipTimeRecords) {
                if (record != null && DATE.isSameDate(record.date)) {
                    record.duration += time;
                    return record.duration;
                }
            }
        }

        vipTimeRecords.add(new TimeRecord(time));
        return time;
    }

    /**
     * Same merge as addVipRecord; the result is the value addTime saves as today's gifted temp
     * time.
     */
    private synchronized long addGiveRecord(long time) {
        if (!Util.isEmpty(giveTimeRecords)) {
            for (TimeRecord record : giveTimeRecords) {
                if (record != null && DATE.isSameDate(record.date)) {
                    record.duration += time;
                    return record.duration;
                }
            }
        }

        giveTimeRecords.add(new TimeRecord(time));
        return time;
    }

    public int getPlayState() {
        return playState;
    }

    // 删除过期的自购记录
    public synchronized void removeExpiredVipRecords() {
        // Drops null and non-today records; if the timer is running it is stopped before removal
        // and restarted afterwards with the new total.
        if (Util.isEmpty(vipTimeRecords)) {
            return;
        }

        boolean needSave = false;
        Iterator<TimeRecord> iterator = vipTimeRecords.iterator();
        while (iterator.hasNext()) {
            TimeRecord record = iterator.next();
            if (record == null || !DATE.isSameDate(record.date)) {
                // Only the first expired record triggers stopTimer, because the timer is already
                // null for later ones.
                if (!isTimerStopped()) {
                    needSave = true;
                    stopTimer();
                }
                iterator.remove();
            }
        }

        // Restarts only if this call stopped the timer, so a stopped timer stays stopped.
        if (needSave) {
            startTimer(getTotalVipTime());
        }
        // Sent whenever the list was not empty, even if nothing was removed.
        sendPlayPanelUpdate();
    }

    // 删除过期的赠送记录
    public synchronized void removeExpiredGiveRecords() {
        // Stale gifted records are dropped without touching the timer or sending broadcasts.
        if (Util.isEmpty(giveTimeRecords)) {
            return;
        }

        Iterator<TimeRecord> iterator = giveTimeRecords.iterator();
        while (iterator.hasNext()) {
            TimeRecord record = iterator.next();
            if (record == null || !DATE.isSameDate(record.date)) {
                iterator.remove();
            }
        }
    }

    // 清除所有记录
    public synchronized void clearAllRecords() {
        // The purchased remainder is zeroed in memory and in storage, and the temp string is
        // cleared, so getTotalVipTime returns 0 afterwards.
        vipRemainTime = 0;
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
        vipTimeRecords.clear();
        saveVipTempTime(0);

        // The gifted remainder field and records are cleared, and so is the gifted temp string.
        giveRemainTime = 0;
        giveTimeRecords.clear();
        saveGiveTempTime(0);
    }
}
