/*
 * Decides whether a reading position should trigger a chapter lock, and runs the rewarded-video
 * flow that unlocks chapters. One shared instance holds the lock config, the reading timer, the
 * free-book flag and the consecutive-watch counter. Callers must supply the timer through
 * setReadTimer and the book kind through setFreeBook before canUnlockChapter or updateEcpm run.
 * canUnlockChapter reloads the config and refuses on the first failing condition. showUnlockDialog
 * opens a dialog whose unlock button plays a rewarded video; a finished video calls VideoUnlock,
 * after which the dialog either stays open for another watch or closes.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.ad.video.VideoUnlock;
import com.torbedor.iReader.core.serializedEpub.bean.LockConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.UnlockDialog;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.ConnectivityChecker;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * 章节解锁管理类
 */
public class ChapterUnlockManager {

    public static final String UNLOCK_MORE_TAG = "unlock_more";
    private static ChapterUnlockManager INSTANCE = new ChapterUnlockManager();

    public static final int BOOK_TYPE_ALL = 0;// 全部书籍可用
    public static final int BOOK_TYPE_PAID = 1;// 只对付费阅读有效
    public static final int BOOK_TYPE_FREE = 2;// 只对免费阅读有效

    private LockConfig                lockConfig;
    /**
     * Held in milliseconds; the next updateEcpm sample measures the reading stretch from this
     * point.
     */
    private long                      lastEcpmCheckTime;//最后一次ecpm检查时的今日阅读时长
    private float                     ecpmValue;//ecpm值
    private boolean                   freeBook;
    private UnlockDialog              unlockDialog;
    /**
     * Set to 0 whenever the dialog opens or closes, raised to 1 when it shows and by one after
     * each successful unlock that keeps it open; canContinuousWatch compares it with the
     * configured maximum.
     */
    private int                       continuousWatchCount;//连续观看次数
    private ReadDuration             readTimer;

    private ChapterUnlockManager() {
    }

    public static ChapterUnlockManager getInstance() {
        return INSTANCE;
    }


    /**
     * When the bundle is null, any config loaded earlier is kept unchanged. A missing intervalTime
     * becomes -1 and a missing id becomes empty; other missing keys take Bundle's zero or false
     * defaults.
     */
    private void loadLockConfig() {
        Bundle config = VideoAdConfig.getUnlockConfig();
        if (config != null) {
            if (lockConfig == null)
                lockConfig = new LockConfig();
            lockConfig.setReadTime(config.getLong("readTime"));
            lockConfig.setStartChapterId(config.getInt("startChapterId"));
            lockConfig.setIntervalTime(config.getInt("intervalTime", -1));
            lockConfig.setId(config.getString("id", ""));
            lockConfig.setBookType(config.getInt("supportBookType"));
            lockConfig.setArpuShow(config.getBoolean("arpuShow"));
            lockConfig.setArpuTime(config.getInt("arpuTime"));
            lockConfig.setArpuMinValue(config.getFloat("arpuMinValue"));
            lockConfig.setArpuDailyFrequency(config.getInt("arpuDailyFrequency"));
        }
    }

    private int getEcpmUsedCount() {
        return SPHelperTemp.getInstance().getInt("key_ecpm_lock_used_count", 0);
    }

    private void resetEcpmUsedCount() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", 0);
    }

    public long getEcpmUsedTimestamp() {
        return SPHelperTemp.getInstance().getLong("key_ecpm_lock_used_timestamp", 0);
    }


    /**
     * Takes a new sample only once at least arpuTime minutes of today's reading have passed since
     * the last one, and divides the reported ecpm by how many arpuTime spans the stretch covered.
     * Example: arpuTime 2, today's duration 300000 ms, last sample at 0 gives 300000 ≥ 120000 and
     * a ratio of 2.5, so a reported 50 stores 20. A missing command bundle leaves ecpmValue
     * unchanged.
     */
    public void updateEcpm() {
        long readDuration = readTimer.getTodayReadDuration();
        long mixMinReadDuration = readDuration - lastEcpmCheckTime;
        if (lockConfig == null) {
            loadLockConfig();
            if (lockConfig == null)
                return;
        }
        if (mixMinReadDuration >= lockConfig.getArpuTime() * 60 * 1000) {
            // The sample point moves forward before the bundle is read, so even without a report
            // the next sample waits another arpuTime minutes.
            lastEcpmCheckTime = readDuration;
            float ratio = mixMinReadDuration * 1.f / (Math.max(lockConfig.getArpuTime(), 1) * 60 * 1000);
            Bundle bundle = VideoAdConfig.getCommandBundle("ecpm_mix_page_readend");
            if (bundle != null) {
                ecpmValue = bundle.getFloat("command_action_get_ecpm_num") / ratio;
                VideoAdConfig.clearCommand("ecpm_mix_page_readend");
            }
        }
    }

    public String getLockId() {
        return lockConfig == null ? "" : lockConfig.getId();
    }

    public long getReadTime() {
        return lockConfig == null ? -1 : lockConfig.getReadTime();
    }

    public String getStartChapterIdText() {
        return lockConfig == null ? "" : String.valueOf(lockConfig.getStartChapterId());
    }

    public long getIntervalTime() {
        // Falls back to 300 when no config is loaded or the interval is 0 or negative, which
        // includes the -1 that loadLockConfig writes when the key is absent.
        return lockConfig == null ? 5 * 60 : lockConfig.getIntervalTime() > 0 ? lockConfig.getIntervalTime() : 5 * 60;
    }


    /**
     * The timestamp is what canUnlockChapter uses to decide whether the stored count belongs to
     * today.
     */
    public void recordEcpmUsage() {
        int usedCount = getEcpmUsedCount() + 1;
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", usedCount);
        SPHelperTemp.getInstance().setLong("key_ecpm_lock_used_timestamp", System.currentTimeMillis());
    }

    /**
     * 判断是否可以解锁章节
     *
     * @param chapterID    章节 id
     * @param book         书籍 对象
     * @param bFromTtsMenu 是否是外部条件过来需要解锁，如从TTS按钮进来
     * @return 是否满足章节锁条件
     */
    public boolean canUnlockChapter(int chapterID, BookItem book, boolean bFromTtsMenu) {
        // Reloaded on every call so a newly delivered config is picked up; a null bundle keeps the
        // previous one.
        loadLockConfig();
        AdProxy mAdProxy = ((AdProxy) ProxyFactory.createProxy(AdProxy.class));
        int mBookId = book == null ? 0 : book.mBookID;

        if (lockConfig == null || !lockConfig.isValidate()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }
            return false;
        }

        if (bFromTtsMenu) {
            LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }

        // The book kind comes from the freeBook field, not from the book argument. PAID rejects
        // free books, FREE rejects paid ones, and ALL or any other value passes.
        int lockType = lockConfig.getBookType();
        switch (lockType) {
            case BOOK_TYPE_FREE:
                if (!freeBook)
                    return false;
                break;
            case BOOK_TYPE_ALL:
                break;
            case BOOK_TYPE_PAID:
                if (freeBook)
                    return false;
            default:
                break;
        }

        if (TtsGiftManager.getInstance().isAnyGiftActive(false)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }

        String bookFilePath = book == null ? "" : book.mFile;

        if (TtsHelper.isTtsPlaying(bookFilePath, mBookId)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }

        // readTime is in seconds, hence the division, and the duration must be strictly greater:
        // with readTime 600, exactly 600 seconds still refuses.
        boolean isProperReadTime = readTimer.getReadDuration() / 1000 > lockConfig.getReadTime();
        if (!isProperReadTime) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:" + readTimer.getReadDuration() / 1000 + ",要求时长为:" + lockConfig.getReadTime());
            }
            return false;
        }
        // Chapters at or past startChapterId lock with no further checks; earlier chapters lock
        // only through the ecpm branch below.
        boolean isArpuChapNumValid = chapterID >= lockConfig.getStartChapterId();
        if (isArpuChapNumValid) {

            return true;
        } else {
            // 没有达到配置的开始章节数
            if (chapterID < 0) {
                return false;
            }
            if (!lockConfig.isArpuShow()) {
                return false;
            }
            int arpuDailyFrequency = lockConfig.getArpuDailyFrequency();
            // A count stamped on another day is zeroed before the frequency check, so the limit
            // applies per calendar day.
            if (!DATE.isSameDayOfMillis(System.currentTimeMillis(), getEcpmUsedTimestamp())) {
                resetEcpmUsedCount();
            }
            if (getEcpmUsedCount() >= arpuDailyFrequency) {
                return false;
            }
            // arpuTime is in minutes; with arpuTime 3, less than 180000 ms of reading today
            // refuses.
            if (readTimer.getTodayReadDuration() < lockConfig.getArpuTime() * 60 * 1000) {
                return false;
            }

            updateEcpm();
            // arpuMinValue is scaled by 1000 before the comparison; a high sampled ecpm refuses
            // the lock, while a low value, or the 0 left by resetUnlockState, allows it.
            if (ecpmValue > lockConfig.getArpuMinValue() * 1000) {
                return false;
            }
        }

        return true;
    }


    public void setReadTimer(ReadDuration readTimer) {
        this.readTimer = readTimer;
    }

    /**
     * After this, the next updateEcpm measures from zero of today's duration and ignores any
     * earlier report.
     */
    public void resetUnlockState() {
        lastEcpmCheckTime = 0;
        ecpmValue = 0;
        VideoAdConfig.clearCommand("ecpm_mix_page_readend");
    }

    /**
     * Runs the same checks as canShowRewardDialog plus the per-dialog limit. Example with a
     * maximum of 3: showing the dialog makes the count 1, the first two successful unlocks pass
     * and raise it to 3, and the third success sees 3, so the dialog closes.
     */
    public boolean canContinuousWatch() {
        Bundle config = VideoAdConfig.getRewardConfig();
        if (config == null) {
            logUnlock("不连续观看:未获取到策略信息");
            return false;
        }

        if (AdUtil.getVideoTotalRemainCount() <= 0) {
            logUnlock("不连续观看:达到激励视频总次数");
            return false;
        }


        // Only the value 1 enables the feature; a missing key reads as 0 and disables it.
        int switchConfig = config.getInt("param_extra_reward_video_unlock_chapter_switch");
        //开关没打开
        if (switchConfig != 1) {
            logUnlock("不连续观看:配置关闭:" + switchConfig);
            return false;
        }
        int continuousMax = config.getInt("param_extra_reward_video_unlock_max_nums");
        if (continuousWatchCount >= continuousMax) {
            logUnlock("不连续观看:达到最大连续次数,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + continuousMax);
            return false;
        }
        logUnlock("连续观看:,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + continuousMax);
        return true;
    }

    public void setFreeBook(boolean freeBook) {
        this.freeBook = freeBook;
    }


    public boolean canShowRewardDialog() {
        Bundle config = VideoAdConfig.getRewardConfig();
        if (config == null) {
            logUnlock("不显示再看一个弹窗:未获取到策略信息");
            return false;
        }
        if (AdUtil.getVideoTotalRemainCount() <= 0) {
            logUnlock("不显示再看一个弹窗:达到激励视频总次数");
            return false;
        }

        int switchConfig = config.getInt("param_extra_reward_video_unlock_chapter_switch");
        //开关没打开
        if (switchConfig != 1) {
            logUnlock("不显示再看一个弹窗:配置关闭:" + switchConfig);
            return false;
        }
        logUnlock("显示再看一个弹窗");
        return true;
    }

    /**
     * The count is reset before the new dialog exists, so onShow raises it to 1. unlockNums is
     * read once here and passed to every video started from this dialog, even after an unlock
     * refreshes the dialog's label.
     */
    public void showUnlockDialog(final Activity activity, int chapId) {
        final int unlockNums = getRewardUnlockChapterNums();
        continuousWatchCount = 0;
        unlockDialog = new UnlockDialog(activity, chapId);
        unlockDialog.setRewardChapterNums(unlockNums);
        unlockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //一打开,连续观看次数就+1
                continuousWatchCount++;
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND_MORE");
            }
        });

        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing by any path ends the streak, so the next dialog counts from zero.
                continuousWatchCount = 0;
            }
        });
        unlockDialog.setOnUnlockClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick())
                    return;
                showRewardVideo(activity, unlockNums);
            }
        });
        unlockDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick())
                    return;

                if (unlockDialog != null)
                    unlockDialog.dismiss();
            }
        });
        unlockDialog.show();
    }

    public int isChapterLocked(int position) {
        // Returns 1 for positions before startChapterId, and 0 otherwise or when no config has
        // been loaded yet.
        return lockConfig != null && position < lockConfig.getStartChapterId() ? 1 : 0;
    }

    public int getRewardUnlockChapterNums() {
        int num = 0;
        Bundle config = VideoAdConfig.getRewardConfig();
        if (config != null) {
            num = config.getInt("param_extra_reward_video_unlock_chapter_nums");
        }
        return num;
    }

    /**
     * Shows a toast and stops when offline; when the proxy is null nothing happens.
     */
    private void showRewardVideo(final Activity activity, final int unlockNums) {
        if (!ConnectivityChecker.isConnected()) {
            PluginRely.showToast("当前无网络！");
            return;
        }

        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_tactic_pos", "VIDEOUNLOCKAND_MORE");
            bundle.putString("param_source", "VIDEOUNLOCKAND_MORE");
            proxy.transact(bundle, new Callback() {
                // Each call creates its own callback, so one video's reward flag never carries
                // into another.
                private boolean rewardResult;

                @Override
                public void onReply(Bundle request, Object... replys) {
                    if (VideoAdConfig.isRewardResult(request)) {
                        rewardResult = request.getBoolean("reward_video_result");
                        return;
                    }

                    if (VideoAdConfig.isCallbackFlag(request, "param_video_callback_dismiss")) {
                        request.getFloat("param_video_reward_ecpm");
                        if (rewardResult) {
                            showRewardUnlock(unlockNums);
                        } else {
                            PluginRely.showToast("视频未观看完成，奖励领取失败");
                        }
                    }
                }
            });
        }
    }

    private void logUnlock(String msg) {
        LOG.I(UNLOCK_MORE_TAG, msg);
    }

    /**
     * Uses the chapter id from the reward config, or an empty id when no config is available.
     */
    private void showRewardUnlock(int unlockChapterNums) {
        Bundle config = VideoAdConfig.getRewardConfig();
        String unlockChapterId = "";
        if (config != null) {
            unlockChapterId = config.getString("param_extra_reward_video_unlock_chapter_id");
        }

        VideoUnlock.unlock(unlockChapterId, unlockChapterNums, "VIDEOUNLOCKAND", new VideoUnlock.RewardCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                PluginRely.showToast("解锁失败");
            }

            @Override
            public void onSuccess(int chapterCount) {
                // The check runs before the increment, so the count it sees is the one reached so
                // far. A success that keeps the dialog open refreshes its totals; otherwise the
                // dialog is closed and a toast reports the unlocked count.
                if (canContinuousWatch()) {
                    //更新连续观看次数
                    continuousWatchCount++;
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.setChapterCount(chapterCount);
                        unlockDialog.setRewardChapterNums(getRewardUnlockChapterNums());
                    }

                } else {
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.dismiss();
                    }
                    PluginRely.showToast("已成功解锁" + chapterCount + "章");
                }

            }
        });
    }
}
