/*
 * Decides which red-packet entry the reader offers and tracks how often such entries have been
 * shown. One shared instance holds the chapter-end and detail-page tasks that parseTasks builds
 * from server JSON, plus the Alipay small-withdrawal tactic that loadTactics loads. getTask picks
 * among them, falling back first to the Alipay tactic and then to a gold-coin task supplied by
 * PluginRely. Exposure counts and a daily limit-reached flag live in AdUtil per-day counters keyed
 * by user name and task type; recordExpose updates them, and resetExpose or markCompleted clears
 * them. Last-show and last-report times are kept in SPHelperTemp.
 */
package com.torbedor.iReader.read.task;

import android.os.Build;
import android.text.TextUtils;

import com.vellelor.cata.zyts.reader.ReaderGlobalState;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ReadRedEnvelopeItem;
import com.torbedor.iReader.task.gold2.bean.AlipayRedPacketTactic;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class RedEnvelopesDataManager {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the window isReportedRecently uses to decide whether a report
     * counts as recent.
     */
    public static final int SHOW_INTERVAL_MILLIS = 30 * 60 * 1000;
    private static final String KEY_CHAP_END_RED_ENVELOPES_EXPOSE_COUNT = "key_chap_end_red_envelopes_expose_count";
    private static final String U_VIDEO_ALIPAY_RED_PACKET = "VIDEO_ALIPAY_RED_PACKET";
    private static final String U_VIDEO_RED_PKG = "VIDEO_RED_PKG";
    private static final String SP_KEY_ALI_LAST_SHOW_VIDEO_TIME = "sp_key_ali_last_show_video_time";
    private static final String SP_KEY_ALI_LAST_REPORT_VIDEO = "sp_key_ali_last_report_video_time";
    /**
     * Type given to the Alipay tactic in loadAlipayTactic; it sits alongside -101 and -102, which
     * parseTasks assigns to the detail and chapter-end tasks.
     */
    private static final int AD_TYPE_ALIPAY_RED_PACKET = -103;
    private String TAG = "RedEnvelopes_Data";

    /**
     * Task for type 31. It is null after clearTasks, or when the last parseTasks call saw an
     * endFlag other than 1.
     */
    private ReadRedEnvelopeItem endTask;
    private ReadRedEnvelopeItem detailTask;
    private AlipayRedPacketTactic alipayTactic;// 支付宝小额提现

    /**
     * The holder class is loaded on the first call, so the instance is created once, lazily,
     * without explicit locking.
     */
    public static RedEnvelopesDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 今日是否已达到曝光上限
     *
     * @return true 为已达到
     */
    private static boolean isExposedToday() {
        // setTodayExposed stores the flag as 1 or 0, so any positive count means the limit was hit
        // today.
        return AdUtil.getTodayCount(getTodayCountKey()) > 0;
    }

    private static String getTodayCountKey() {
        // Keyed per user only, not per task type, so one flag covers every task for that account.
        return KEY_CHAP_END_RED_ENVELOPES_EXPOSE_COUNT + "_" + Account.getInstance().getUserName();
    }

    private void loadAlipayTactic() {
        try {
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            String posString = AdUtil.getAdTactic(adProxy, U_VIDEO_ALIPAY_RED_PACKET);
            // An empty tactic string leaves the previous alipayTactic in place. Any exception is
            // printed and swallowed.
            if (!TextUtils.isEmpty(posString)) {
                alipayTactic = new AlipayRedPacketTactic();
                alipayTactic.setType(AD_TYPE_ALIPAY_RED_PACKET);
                JSONObject posJson = new JSONObject(posString);
                alipayTactic.parseTactic(posJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已达到曝光上限（今日上限或任务配置的展示次数）
     */
    public static boolean shouldShowRedEnvelope(GoldTasknd task) {
        // Returns true when the cap is reached: first the daily flag is checked, then the task's
        // own count. Example: with cliShowNum 3 and 3 exposures today the result is true. With -1,
        // the parseTasks default when the value is missing, the count check is skipped and the
        // result is false. With 0 the result is true at once.
        if (isExposedToday()) {
            return true;
        }
        if (task != null) {
            int cliShowNum = task.getCliShowNum();
            if (cliShowNum >= 0) {
                int showCountTotal = getExposeCount(task);// 今日曝光次数
                return showCountTotal >= cliShowNum;
            }
        }
        return false;
    }

    private static String getExposeCountKey(GoldTasknd task) {
        // Without a task the bare prefix is the key. Otherwise user "u1" and type -102 give
        // "key_chap_end_red_envelopes_expose_count_u1_-102".
        if (task == null) {
            return KEY_CHAP_END_RED_ENVELOPES_EXPOSE_COUNT;
        } else {
            String userName = Account.getInstance().getUserName();
            return KEY_CHAP_END_RED_ENVELOPES_EXPOSE_COUNT + "_" + userName + "_" + task.getType();
        }
    }

    // 获取最后上报时间
    private long getLastReportVideoTime() {
        String userName = Account.getInstance().getUserName();
        return SPHelperTemp.getInstance().getLong(userName + "_" + SP_KEY_ALI_LAST_REPORT_VIDEO, 0);
    }

    // 最近30分钟内是否已上报
    public boolean isReportedRecently() {
        long lastReportTime = getLastReportVideoTime();
        // The stored default of 0 means nothing has been reported, so it never counts as recent.
        if (lastReportTime <= 0) {
            return false;
        }

        long currentTime = PluginRely.getServerTimeOrPhoneTime();
        // Example: a report at T and a current time of T + 20 min gives 1,200,000 < 1,800,000, so
        // the result is true.
        return (currentTime - lastReportTime) < SHOW_INTERVAL_MILLIS;
    }

    /**
     * 标记红包任务已完成，并重置曝光次数
     */
    public void markCompleted() {
        if (endTask != null) {
            endTask.isCompleted = true;
            // Resetting the exposure count also clears the daily flag, so the task can be offered
            // again today.
            resetExpose(endTask);
        }
        if (detailTask != null) {
            detailTask.isCompleted = true;
            // Only the detail task records a completion timestamp by its type.
            RedEnvelopesTask.updateCompleteTaskTimeStamp(detailTask.getType(), Util.getServerTimeOrPhoneTime());
            resetExpose(detailTask);
        }
    }

    private void logDebugState() {
        // Debug builds only. It builds one log line describing the Alipay eligibility state that
        // getTask checks next.
        if (PluginRely.isDebuggable()) {// 支付宝小额红包
            VideoRewardManager videoRewardManager = VideoRewardManager.getInstance();
            AlipayRedPacketStatus rewardInfo = videoRewardManager.rewardInfo;
            StringBuilder sb = new StringBuilder("RedEnvelopesDataManager:支付宝小额提现");
            if (alipayTactic == null) {
                sb.append("，策略为空,不展示小额提现红包，继续判断金币红包");
            } else {
                if (rewardInfo == null) {
                    sb.append("，未获取到红包状态,不展示小额提现红包，继续判断金币红包");
                } else {
                    long currentTimeMillis = PluginRely.getServerTimeOrPhoneTime();
                    long rewardTime = rewardInfo.getTime();
                    long lastShowTime = getLastShowVideoTime();
                    sb.append("，配置观看次数：").append(alipayTactic.count);
                    sb.append("，已观看次数：").append("GZGZ_VIDEO");
                    sb.append("，配置领取次数：").append(alipayTactic.num);
                    sb.append("，已领取次数次数：").append(rewardInfo.getNum())
                        .append("，当前时间：").append(currentTimeMillis)
                        .append("，上次领取时间：").append(rewardTime)
                        .append("，领取间隔时长：").append(currentTimeMillis - rewardTime)
                        .append("，上次展示时间：").append(lastShowTime)
                        .append("，展示间隔时间：").append(currentTimeMillis - lastShowTime);
                }
            }
            LOG.D(TAG, sb.toString());
        }
    }

    private static void setTodayExposed(boolean isExposed) {
        AdUtil.setTodayCount(getTodayCountKey(), isExposed ? 1 : 0);
    }

    /**
     * 记录今日曝光次数
     */
    public static void recordExpose(GoldTasknd task) {
        // Example: with 2 stored, 3 is written. If cliShowNum is 3, the daily flag is then set.
        int showCount = getExposeCount(task) + 1;
        setExposeCount(task, showCount);
        // For a null task, getExposeCount returns 0, so 1 is always written under the bare key and
        // the daily flag is left untouched.
        if (task != null) {
            int cliShowNum = task.getCliShowNum();
            boolean isExposedToday = cliShowNum >= 0 && showCount >= cliShowNum;
            // Writes 0 when the count is still below the cap, so a higher cap sent later clears an
            // earlier flag.
            setTodayExposed(isExposedToday);
        }
    }

    private static void setExposeCount(GoldTasknd task, int count) {
        AdUtil.setTodayCount(getExposeCountKey(task), count);
    }

    public static void resetExpose(GoldTasknd task) {
        setExposeCount(task, 0);
        setTodayExposed(false);
        // 重置全局状态
        ReaderGlobalState.globalCode = -100;
    }

    public static int getExposeCount(GoldTasknd task) {
        // A null task counts as never exposed.
        if (task == null) {
            return 0;
        }
        return AdUtil.getTodayCount(getExposeCountKey(task));
    }

    /**
     * 获取可以展示的红包任务
     *
     * @return 可以展示的红包
     */
    public GoldTasknd getTask(int type) {
        // Delegates with tip logging turned on.
        return getTask(type, true);
    }

    /**
     * 根据指定类型获取可用的红包任务
     * @param type 红包类型 31-章节尾部 30-详情页 其它-获取金币
     * @param showTipLog 是否需要打印tip日志
     * @return 可以展示的红包，没有则为null
     */
    public GoldTasknd getTask(int type, boolean showTipLog) {
        // 章节尾部红包
        if (type == 31) {
            // If the slot is null or disabled, control falls through to the Alipay and gold-coin
            // checks below. If it is enabled but invalid, null is returned without trying anything
            // else.
            if (endTask != null && endTask.isEnabled()) {
                return endTask.isValid() ? endTask : null;
            }
        }
        // 详情页红包
        else if (type == 30) {
            if (detailTask != null && detailTask.isEnabled()) {
                return detailTask.isValid() ? detailTask : null;
            }
        }

        logDebugState();

        // 获取红包状态
        VideoRewardManager videoRewardManager = VideoRewardManager.getInstance();
        AlipayRedPacketStatus rewardInfo = videoRewardManager.rewardInfo;

        // The Alipay entry is offered only on Android 5.0 (API 21) and above; older systems go
        // straight to the gold-coin check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needs a loaded tactic, a reward status, and fewer claims than the configured num.
            // Example: with num 3 and getNum 2, checking continues.
            if (alipayTactic != null && rewardInfo != null && rewardInfo.getNum() < alipayTactic.num) {
                boolean isShowAliRedPacket = VideoAdConfig.isPosEnabled(VideoAdConfig.getConfig(), U_VIDEO_ALIPAY_RED_PACKET, 100);
                if (isShowAliRedPacket) {
                    if (!alipayTactic.isShow()) {
                        isShowAliRedPacket = false;
                        if (PluginRely.isDebuggable() && showTipLog) {
                            LOG.D(TAG, "RedEnvelopesDataManager:策略开关配置不展示 show = " + alipayTactic.show);
                        }
                    }
                    // 时间间隔过滤
                    if (isShowAliRedPacket) {
                        // 间隔时长的单位为分钟，单位换算成毫秒 后才与当前时间 比较
                        long interval = alipayTactic.interval * 60 * 1000;
                        // Example: an interval of 10 minutes gives 600,000 ms. A reward claimed 5
                        // minutes ago gives 300,000 < 600,000, so the entry is hidden.
                        long currentTime = PluginRely.getServerTimeOrPhoneTime();
                        long rewardTime = rewardInfo.getTime();
                        long reward_interval = currentTime - rewardTime;
                        if (reward_interval < interval) {
                            isShowAliRedPacket = false;
                            if (PluginRely.isDebuggable() && showTipLog) {
                                LOG.D(TAG, "RedEnvelopesDataManager:支付宝小额提现间隔时长不满足 不显示红包");
                            }
                        }
                    }

                    if (isShowAliRedPacket) {
                        if (PluginRely.isDebuggable() && showTipLog) {
                            LOG.D(TAG, "RedEnvelopesDataManager:支付宝小额提现满足条件，显示红包");
                        }
                        // 返回策略的副本
                        return AlipayRedPacketTactic.copyData(alipayTactic);
                    }
                }
            } else {
                if (PluginRely.isDebuggable() && showTipLog) {
                    LOG.D(TAG, "RedEnvelopesDataManager:支付宝小额提现:策略或者可领取次数不满足，继续判断金币红包");
                }
            }
        } else {
            if (PluginRely.isDebuggable() && showTipLog) {
                LOG.D(TAG, "RedEnvelopesDataManager:支付宝小额提现:4系统不支持改功能，继续判断金币红包");
            }
        }

        // 再判断展示金币红包
        if (!VideoAdConfig.isPosEnabled(VideoAdConfig.getConfig(), U_VIDEO_RED_PKG, 100)) {
            // Null is returned whatever the type when the gold-coin position is disabled.
            return null;
        }
        return PluginRely.getTask(type);
    }

    public void loadTactics() {
        // 加载视频展示策略
        loadAlipayTactic();
        // Must run after loadAlipayTactic, because the status query needs the tactic's id.
        reportAlipayExposure();
    }

    public long getLastShowVideoTime() {
        // Unlike the report time, this key is shared by all users on the device; 0 means no show
        // has been recorded.
        return SPHelperTemp.getInstance().getLong(SP_KEY_ALI_LAST_SHOW_VIDEO_TIME, 0);
    }

    public void saveLastShowVideoTime() {
        long curTime = PluginRely.getServerTimeOrPhoneTime();
        SPHelperTemp.getInstance().setLong(SP_KEY_ALI_LAST_SHOW_VIDEO_TIME, curTime);
    }

    /**
     * 查询支付宝小额提现红包状态
     */
    public void reportAlipayExposure() {
        // No query is made without a tactic or when its id is empty, so rewardInfo stays as it was
        // and getTask skips the Alipay path while it is null.
        if (alipayTactic != null && !TextUtils.isEmpty(alipayTactic.id)) {
            VideoRewardManager.getInstance().queryRewardStatus(alipayTactic.id, U_VIDEO_ALIPAY_RED_PACKET, null);
        }
    }

    public void clearTasks() {
        // With both slots null, getTask for types 30 and 31 falls through to the Alipay and
        // gold-coin checks.
        endTask = null;
        detailTask = null;
    }

    /**
     * 保存上报成功的时间戳
     * @param reportTime 上报成功的时间戳（毫秒）
     */
    public void saveLastReportVideoTime(long reportTime) {
        String userName = Account.getInstance().getUserName();
        // Per-user key, read back by getLastReportVideoTime for isReportedRecently.
        SPHelperTemp.getInstance().setLong(userName + "_" + SP_KEY_ALI_LAST_REPORT_VIDEO, reportTime);
    }

    public void parseTasks(JSONObject obj) {
        // 详情页
        int detailFlag = obj.optInt("detailFlag");
        // optInt defaults to 0, so a missing flag counts as off and the slot is cleared.
        if (detailFlag == 1) {
            detailTask = new ReadRedEnvelopeItem();
            detailTask.setType(-101);
            detailTask.setShowName(obj.optString("detailMsg"));
            detailTask.setContent("现金红包");
            detailTask.setInterval(obj.optInt("detailInterval"));
            detailTask.setJumpUrl(obj.optString("url"));
            // The -1 default means no display cap in shouldShowRedEnvelope and recordExpose. Both
            // tasks read the same url and cliShowNum fields.
            detailTask.setCliShowNum(obj.optInt("cliShowNum", -1));
        } else {
            detailTask = null;
        }

        // 章节尾部
        int endFlag = obj.optInt("endFlag");
        if (endFlag == 1) {
            endTask = new ReadRedEnvelopeItem();
            endTask.setType(-102);
            endTask.setShowName(obj.optString("endMsg"));
            endTask.setContent("现金红包");
            endTask.setInterval(obj.optInt("endInterval"));
            endTask.setJumpUrl(obj.optString("url"));
            endTask.setCliShowNum(obj.optInt("cliShowNum", -1));
        } else {
            endTask = null;
        }
    }

    private static class InstanceHolder {
        private static final RedEnvelopesDataManager INSTANCE = new RedEnvelopesDataManager();
    }
}
