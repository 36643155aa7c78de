/*
 * Builds the list of items the native layout engine shows at the end of each chapter, answering
 * loadChapterFooterAdItem through its JNIChapterPatchLoadCallback role. Each call runs four
 * helpers in a fixed order: comment entry, author reward entry, one prioritised task or ad slot,
 * and a full-page slot after the last chapter. The result is packed into an array. The helpers
 * read reader state from a BookBrowserFragment and a LayoutCore, so setFragment and setLayoutCore
 * must be called first and release drops both. A lazily created ChapterCommentManager holds
 * per-chapter comment and like counts, and other methods update it or bind views to it.
 * Summer-task exposure counters and the chapter-cache check time live in shared preferences.
 */
package com.torbedor.iReader.read.util;

import android.graphics.RectF;
import android.view.View;

import com.vellelor.cata.zyts.chaptercomment.ChapterCommentManager;
import com.vellelor.cata.zyts.chaptercomment.CommentTopic;
import com.vellelor.cata.zyts.gold.GoldChapterEndBean;
import com.vellelor.cata.zyts.reader.BackflowTaskItem;
import com.vellelor.cata.zyts.reader.GoldReconItem;
import com.vellelor.cata.zyts.reader.ReadGoldItem;
import com.vellelor.cata.zyts.reader.RedEnvelopeItem;
import com.vellelor.cata.zyts.reader.ThirtyTaskItem;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ChapterEndBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 底层加载章尾广告、任务的方法，最终返回提供给 jni 层使用
 */
public class ChapterFooterAdLoader implements JNIChapterPatchLoadCallback {


    /**
     * Threshold for cleanChapterCacheIfStale: the whole chapter directory is deleted only when it
     * holds more than this many files.
     */
    private static final int MAX_CHAPTER_CACHE_FILES = 15000;
    /**
     * Created on first use by ensureCommentManager and kept across release, so the counts it holds
     * survive until this loader is dropped.
     */
    private ChapterCommentManager commentManager;
    /**
     * Footer views keyed by position; setChapterFooterVisible toggles them and clearViewCache or
     * release empties the map.
     */
    private final ConcurrentHashMap<Integer,View> viewCache = new ConcurrentHashMap<>();

    /**
     * Lazily creates the manager for the current book id. This needs setFragment to have been
     * called with a fragment that has a book property.
     */
    private void ensureCommentManager() {
        if (commentManager == null) {
            commentManager = new ChapterCommentManager(String.valueOf(mBookBrowserFragment.getBookProperty().getBookId()));
        }
    }

    /**
     * 新增评论后更新本地状态
     * 委托给 commentManager.incrementCommentCount()
     */
    public void onCommentAdded(int chapterIndex, CommentTopic newComment) {
        // Creates the manager if needed, so a comment added before any footer load is still
        // counted.
        ensureCommentManager();
        if (commentManager != null) {
            commentManager.incrementCommentCount(chapterIndex, newComment);
        }
    }

    /**
     * 删除评论后更新本地状态
     * 委托给 commentManager.decrementCommentCount()
     */
    public void onCommentRemoved(int chapterIndex, String uuid) {
        // Unlike onCommentAdded, this does not create the manager, so a removal before any manager
        // exists is ignored.
        if (commentManager != null) {
            commentManager.decrementCommentCount(chapterIndex, uuid);
        }
    }

    /**
     * 刷新当前章的计数
     * 委托给 commentManager.fetchCommentCounts()
     */
    public void fetchCounts() {
        // A book id of 0 means no book property is available, so nothing is fetched.
        if(getBookId()==0){
            return;
        }
        if (isBookNotFromEbk()) {
            return;
        }

        ensureCommentManager();
        // The engine index is zero-based and the manager's range is one-based. Passing the same
        // value as start and end fetches one chapter; for example, current index 4 requests
        // chapters 5 to 5.
        commentManager.fetchCommentCounts(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
        commentManager.fetchLikeCounts(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
    }

    /**
     * 获取指定章的 ChapterEndBar
     */
    public ChapterEndBar getChapterEndBar(int chapterIndex) {
        // Returns null until the manager exists, that is, until a comment, footer load or
        // fetchCounts has created it.
        if (commentManager != null && mBookBrowserFragment != null) {
            return commentManager.getView(chapterIndex, mBookBrowserFragment.getActivity());
        }
        return null;
    }

    /** 书籍属性中 isFineBookNotFromEbk 为 true */
    private boolean isBookNotFromEbk() {
        return mBookBrowserFragment.getBookProperty() != null
                && mBookBrowserFragment.getBookProperty().isFineBookNotFromEbk;
    }

    /**
     * Returns the chapter under the reader in the numbering the comment manager uses, falling back
     * to 0 when there is no LayoutCore.
     */
    public int getCurrentChapterIndex() {
        if (layoutCore == null) return 0;
        int index = layoutCore.getChapIndexCur();
        // 书籍类型为 5 或 24 时转换为目录索引，转换失败返回 0
        if (layoutCore.getBookInfo() != null && (layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24)) {
            int catalogIndex = layoutCore.getChapterCatalogIndex(index);
            // A negative catalog index means the mapping failed; 0 is returned instead of a
            // negative index.
            if (catalogIndex < 0) return 0;
            index = catalogIndex;
        }
        return index;
    }
    private BookBrowserFragment mBookBrowserFragment;
    private LayoutCore layoutCore;
    /**
     * Returns null whatever the index, so footer content reaches the engine only through
     * loadChapterFooterAdItem.
     */
    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex) {
        return null;
    }

    /** true 表示该章是本书最后一章 */
    private boolean isLastChapterIndex(int chapterIndex) {
        // Uses the larger of the two counts. For example, with 20 chapters and a temp count of 25,
        // index 24 is last; with 25 and 20 it is still 24.
        int nCount = mBookBrowserFragment.getChapterCount();
        int nTempCount = mBookBrowserFragment.getTempChapterCount();
        if (nTempCount > nCount)
            return chapterIndex == (nTempCount - 1);
        else
            return chapterIndex == (nCount - 1);
    }

    /**
     * Returns 0 when the fragment or its book property is absent. Callers treat 0 as no valid
     * book.
     */
    private int getBookId() {
        if(mBookBrowserFragment!=null) {
            if(mBookBrowserFragment.getBookProperty()!=null) {
                return mBookBrowserFragment.getBookProperty().getBookId();
            }
        }
        return 0;
    }

    public void checkFooterState() {
        if (isBookNotFromEbk()) {
            return;
        }
        if(getBookId()==0){
            return;
        }

    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Adds the comment entry from the manager, with one-based chapter and current-chapter numbers,
     * and skips it silently in vertical layout.
     */
    private void addCommentAd(int chapterIndex, ArrayList<JNIAdItem> tmpList) {
        if (mBookBrowserFragment == null) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持章尾评论");
        } else if (!mBookBrowserFragment.hasValidBook()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "本地书，bookID无效，不支持章尾评论");
        } else if (!ReadUtil.isVerticalLayout()) {
            ensureCommentManager();
            JNIAdItemLifeCycle commentAd = commentManager.getAdLifeCycle(
                    chapterIndex + 1,
                    getCurrentChapterIndex() + 1,
                    mBookBrowserFragment.isAddedToShelf()
            );
            // The manager may decide there is nothing to show for this chapter, in which case it
            // returns null and nothing is added.
            if (commentAd != null)
                tmpList.add(commentAd);
        }
    }

    /**
     * 最后一章章尾注入整页宽的广告位
     */
    private void addFullPageAd(int chapterIndex, ArrayList<JNIAdItem> tmpList) {
        // All five conditions must hold: page animation on, the read-time red line reached, this
        // is the last chapter, the reader is not already on the book-end page, and the user is in
        // the new-style group.
        if (!mBookBrowserFragment.isNoPageAnim()
                && ((ABTestUtil.ReadTimeConfig) null).isReachRedLineTime()
                && isLastChapterIndex(chapterIndex)
                && mBookBrowserFragment.isNotInBookEnd()
                && ABTestUtil.isNewstyleGroup()) {
            JNIAdItem adChapterFooterAd = new JNIAdItem();
            adChapterFooterAd.adId = 1018;
            // The slot spans the full display width and one full page height.
            adChapterFooterAd.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), mBookBrowserFragment.getPageHeight());
            adChapterFooterAd.adForbidSelfPage = false;
            tmpList.add(adChapterFooterAd);
        }
    }

    /**
     * 作者打赏入口：竖排版、翻页模式等情况不支持
     */
    private void addAuthorRewardAd(int chapterIndex, ArrayList<JNIAdItem> tmpList) {
        // Checks run cheapest first, and each one returns early, so at most one reward entry is
        // added per call.
        if (ReadUtil.isVerticalLayout()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "竖排版，不支持章尾任务：作者打赏");
            return;
        }
        if (mBookBrowserFragment == null) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持作者打赏");
            return;
        }
        if (!mBookBrowserFragment.isGiftRewardAvailable()) {
            return;
        }
        int height = mBookBrowserFragment.getGiftRewardHeight();
        // A zero height usually means the reward view is not measured yet. A refresh is requested
        // and the entry is left out; a later load of this chapter can add it once the height is
        // positive.
        if (height <= 0) {
            mBookBrowserFragment.refreshGiftRewards();
            LOG.D("chapter_footer", "作者打赏控件高度计算为0，不支持作者打赏");
            return;
        }
        // In page-turn mode the entry is left out. The log records whether auto-scroll is running
        // and whether effect mode 3 is active.
        if (mBookBrowserFragment.isPageTurnMode()) {
            LOG.D("chapter_footer", "当前翻页模式等不支持作者感谢入口， mIsAutoScrolling：" +
                    (layoutCore != null && layoutCore.mIsAutoScrolling) +
                    " 是否是滑动翻页：" +
                    (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3)
            );
        } else {
            JNIAdItem adGiftReward = new JNIAdItem();
            adGiftReward.adId = 1038;
            adGiftReward.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), height);
            adGiftReward.adForbidSelfPage = false;
            tmpList.add(adGiftReward);
            LOG.D("chapter_footer", "注入：作者感言入口,height:" + height);
        }
    }

    /**
     * 拉活-回流任务优先
     * 章尾任务：时长挑战赛 > 30日任务 > 暑期活动 > 阅读时长任务 > 阅读页章尾banner > 章尾直接提现 > 章尾金币红包 > 特权
     */
    private void addTaskItems(int chapterIndex, ArrayList<JNIAdItem> tmpList) {
        // Every branch that adds an item returns at once, and the final branch is the method's
        // end, so this method adds at most one item. Reordering branches changes which item wins
        // when several are eligible.
        if (PluginRely.isDebuggable())
            LOG.D("chapter_footer", "尝试在同一个位置，根据优先级注入：" +
                    "时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>" +
                    "（章尾直接提现>>章尾金币红包）>>章尾特权");
        if (ReadUtil.isVerticalLayout()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "竖排版，不支持章尾任务：" +
                        "时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>" +
                        "（章尾直接提现>>章尾金币红包）>>章尾特权");
            return;
        }
        if (mBookBrowserFragment == null) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "mBookBrowserFragment == null，不支持章尾任务：" +
                        "时长挑战赛>>30日任务>>暑期活动>>阅读时长任务>>" +
                        "（章尾直接提现>>章尾金币红包）>>章尾特权");
            return;
        }
        LOG.D("chapter_footer", "chapterIndex: " + chapterIndex);
        // -1 is passed as today's read time, which no 30-day task reaches, to look up only the
        // backflow task. It is injected only with page animation on. Otherwise the code falls through to the time challenge.
        ThirtyTaskData backFlowTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(-1L);
        // A backflow task exists only when the returned data is a special task.
        if (backFlowTaskData != null && !backFlowTaskData.isNotSpecialTask()) {
            if (!mBookBrowserFragment.isNoPageAnim()) {
                BackflowTaskItem taskItem = new BackflowTaskItem(backFlowTaskData);
                tmpList.add(taskItem);
                LOG.D("chapter_footer", "注入：拉活-回流任务");
                return;
            }
        } else {
            LOG.D("chapter_footer", "注入：拉活-回流任务失败，此时还没有数据");
        }
        // The time challenge takes precedence over everything below and is shown even with page
        // animation off. Its slot is display width minus 40dp wide and 88dp high, and it may not
        // sit on the chapter's own page.
        if (mBookBrowserFragment.shouldShowTimeChallenge()) {
            JNIAdItem timeChallengeAd = new JNIAdItem();
            timeChallengeAd.adId = 1034;
            timeChallengeAd.adRect = new RectF(0, 0, PluginRely.getDisplayWidth() - Util.dipToPixel2(40), Util.dipToPixel2(88));
            timeChallengeAd.adForbidSelfPage = true;
            tmpList.add(timeChallengeAd);
            LOG.D("chapter_footer", "注入：时长挑战赛入口");
            return;
        }
        // Without page animation nothing below the time challenge is offered, so this check must
        // stay after that branch.
        if (mBookBrowserFragment.isNoPageAnim()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "noSupportPatchPageAd，不支持章尾任务：" +
                        "30日任务>>暑期活动>>阅读时长任务>>" +
                        "（章尾直接提现>>章尾金币红包）>>章尾特权");
            return;
        }
        // 添加三十天任务章尾
        long todayReadTime = ReadDuration.getTodayReadDurationAll();
        ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(todayReadTime);
        if (thirtyTaskData != null) {
            ThirtyTaskItem itemThirtyTask = new ThirtyTaskItem(thirtyTaskData);
            tmpList.add(itemThirtyTask);
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "注入：30日任务章尾");
            return;
        }
        ReadGoldTask data = ReadTaskManager.getInstance().getTask("key_summer_task");
        if (data != null) {
            // The summer task is skipped once it has been exposed 10 times today, and the chain
            // then falls through to the reading-duration reward.
            if (!isSummerTaskExhausted()) {
                ReadGoldItem readGoldItem = new ReadGoldItem(data);
                tmpList.add(readGoldItem);
                if (PluginRely.isDebuggable())
                    LOG.D("chapter_footer", "注入：暑期活动");
                return;
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("chapter_footer", "暑期活动,今日曝光次数达到最大限制 10 次，不显示");
            }
        }
        // 已完成的阅读时长任务
        GoldChapterEndBean bean = getChapterEndReward(todayReadTime, false);
        if (bean != null) {
            GoldReconItem goldReconItem = new GoldReconItem(getBookId(), bean);
            tmpList.add(goldReconItem);
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "注入：章尾阅读时长任务-->有已经完成的阅读时长任务：" + bean.toString() + "--chapterIndex：" +
                        chapterIndex + "---getCurrChapIndex()：" + getCurrentChapterIndex());
            return;
        }
        if (PluginRely.isDebuggable())
            LOG.I("ChapFootBanner", "------->loadChapFoot:" + chapterIndex + ",isReload:" +
                    mBookBrowserFragment.isBookOpened());
        // The chapter-end banner is sized to the display width minus 40dp and the fragment's
        // bottom ad height.
        boolean isShowPageAd = mBookBrowserFragment.isShowPageAd(chapterIndex);
        if (PluginRely.isDebuggable())
            LOG.I("chapter_footer", "阅读页章尾banner isShowAd:" + isShowPageAd + ", chapterIndex:" + (chapterIndex + 1));
        if (isShowPageAd) {
            JNIAdItem adChapterFooterAd = new JNIAdItem();
            adChapterFooterAd.adId = 1039;
            adChapterFooterAd.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth() - Util.dipToPixel2(40),
                    mBookBrowserFragment.getBottomAdHeight());
            tmpList.add(adChapterFooterAd);
            if (PluginRely.isDebuggable())
                LOG.I("chapter_footer", "注入：阅读页章尾banner");
            return;
        }
        // No red envelope is offered to users with an ad-free privilege or to new users in the
        // seven-day experiment. Both cases still fall through to the last check.
        if (AdUtil.isPreventAd()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "会员或者免广告特权，不展示章尾红包");
        } else if (AdUtil.needForbiddenAdInSevenDays()) {
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "新用户7日内去阅读任务插页内容实验，不展示章尾红包");
        } else {
            RedEnvelopesTask redEnvelopesTask = mBookBrowserFragment.getRedEnvelopeTask(chapterIndex);
            // A red-envelope item is added only when shouldShowRedEnvelope returns false and the
            // task is non-null. When it returns true, the code only logs the exposure count in
            // debug builds.
            if (RedEnvelopesDataManager.shouldShowRedEnvelope(redEnvelopesTask)) {
                if (PluginRely.isDebuggable()){
                    int currentCount = RedEnvelopesDataManager.getExposeCount(redEnvelopesTask);
                    if (PluginRely.isDebuggable())
                        LOG.D("chapter_footer", "当前任务或者其他任务曝光达到最大次数，不展示章尾红包，当前任务曝光次数:" + currentCount + ",当前任务：" + redEnvelopesTask);
                }
            } else {
                if(redEnvelopesTask!=null){
                    logEvent("RedEnvelopesTask","向引擎添加了章尾红包配置");
                  RedEnvelopeItem redEnvelopeItem =  new RedEnvelopeItem(redEnvelopesTask,getBookId());
                  tmpList.add(redEnvelopeItem);
                  if (PluginRely.isDebuggable())
                        LOG.D("chapter_footer", "注入：章尾直接提现>>章尾金币红包");
                    return;
                }

            }
        }
        // This is the last fallback and uses the full display width with the fragment's ad view
        // height.
        boolean isShowAd = mBookBrowserFragment.isShowChapterAd();
        if (PluginRely.isDebuggable())
            LOG.I("chapter_footer", "isShowAd:" + isShowAd + ", chapterIndex:" + (chapterIndex + 1));
        if (isShowAd) {
            JNIAdItem adChapterFooterAd = new JNIAdItem();
            adChapterFooterAd.adId = 1017;
            adChapterFooterAd.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), mBookBrowserFragment.getAdViewHeight());
            tmpList.add(adChapterFooterAd);
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "注入：章尾兑换奖励 - 特权");

        }
    }

    private void logEvent(String redenvelopestask, String 向引擎添加了章尾红包配置) {
    }

    /**
     * Reports whether the summer task has already been exposed 10 times today. A count stored on
     * an earlier day does not count, so the limit resets at the first check on a new day.
     */
    public boolean isSummerTaskExhausted() {
        long lastTime = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0L);
        if (PluginRely.isDebuggable())
            LOG.D("chapter_footer", "暑期活动上次曝光时间：" + Util.getyyyy_MM_dd_HH_mm_ss(lastTime));
        // The day is judged with server time when available, so this matches
        // recordSummerTaskExposure.
        if (DATE.isSameDayOfMillis(lastTime, Util.getServerTimeOrPhoneTime())) {
            int todayCount = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
            if (PluginRely.isDebuggable())
                LOG.D("chapter_footer", "暑期活动今天曝光次数：" + todayCount);
            return todayCount >= 10;
        }
        return false;
    }

    /**
     * @return 已达到阅读时长的任务金币合计及下一档任务信息，没有可展示的任务时返回 null
     */
    public GoldChapterEndBean getChapterEndReward(long nowReadDuration, boolean isUpdateData) {
        // Sums the coins of every eligible reading-task tier already reached, remembers the
        // longest reached tier, and picks the shortest tier not yet reached as the next goal.
        ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("reading_task");
        if (readGoldTask == null || Util.isEmpty(readGoldTask.getConfigs())) {
            return null;
        }
        List<ConfigItem> configs = readGoldTask.getConfigs();
        ConfigItem temp = null;
        int finishCoin = 0;
        ConfigItem next = null;
        for (ConfigItem config : configs) {
            // Tiers with no-ad time, coin-to-cash tiers, tiers already shown and tiers with status
            // 1 take no part in either sum.
            if (config.getNoAdTime() > 0) continue;
            if (config.getCoin2Cash() == 1) continue;
            if (config == null || config.isHasShow()) continue;
            if (config.getStatus() == 1) continue;
            // Tier time is in seconds and read duration in milliseconds. For example, tiers of 300
            // s (10 coins), 600 s (20 coins) and 1800 s (50 coins) with a read time of 700000 ms
            // give a total of 30, a reached time of 600 and a next tier of 50 coins at 1800.
            // Status 2 counts as reached whatever the time.
            if (config.getStatus() == 2
                    || config.getTime() * 1000L <= nowReadDuration) {
                // With true, each reached tier is marked shown, and later calls leave it out.
                if (isUpdateData) {
                    config.setHasShow(true);
                }
                finishCoin += config.getCoin();
                if (temp == null || config.getTime() >= temp.getTime()) {
                    temp = config;
                }
            } else {
                if (next == null || config.getTime() <= next.getTime()) {
                    next = config;
                }
            }
        }
        // Null means no tier has been reached, so the caller moves on to the next footer option.
        if (temp == null || finishCoin <= 0) {
            return null;
        }
        GoldChapterEndBean endBean = new GoldChapterEndBean();
        endBean.finishGoldCount = finishCoin;
        endBean.finishReadTime = temp.getTime();
        // When every remaining tier is reached, both next fields are 0.
        endBean.nextGoldCount = next == null ? 0 : next.getCoin();
        endBean.nextReadDuration = next == null ? 0 : next.getTime();
        return endBean;
    }

    /**
     * 章节缓存文件过多时清理（每7天最多检查一次）
     */
    public void cleanChapterCacheIfStale() {
        long lastChapCheckTime = SPHelper.getInstance().getLong("chap_dir_checked_time", 0L);
        long currTime = System.currentTimeMillis();
        // The interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int.
        // The check time is stored before scanning, so a slow or failed scan is not retried within
        // the week.
        if ((currTime - lastChapCheckTime) > (7 * 24 * 60 * 60 * 1000)) {
            SPHelper.getInstance().setLong("chap_dir_checked_time", currTime);
            int count = ScanTool.getFileCountInDir(PATH.getChapDir());
            if (count > MAX_CHAPTER_CACHE_FILES) {
                // The whole directory is cleared, not just the oldest files.
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    /**
     * Records one summer-task exposure for the limit checked in isSummerTaskExhausted.
     */
    public void recordSummerTaskExposure() {
        long lastTime = SPHelperTemp.getInstance().getLong("sp_key_summer_task_time", 0L);
        // The new time is written before the old one is compared. The comparison uses the value
        // read above, so the order of these two lines is safe.
        SPHelperTemp.getInstance().setLong("sp_key_summer_task_time", Util.getServerTimeOrPhoneTime());
        if (DATE.isSameDayOfMillis(lastTime, Util.getServerTimeOrPhoneTime())) {
            int todayCount = SPHelperTemp.getInstance().getInt("sp_key_summer_task_count", 0);
            SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", todayCount + 1);
        } else {
            // The first exposure on a new day resets the count to 1 instead of adding to
            // yesterday's total.
            SPHelperTemp.getInstance().setInt("sp_key_summer_task_count", 1);
        }
    }

    public void setFragment(BookBrowserFragment fragment) {
        this.mBookBrowserFragment = fragment;
    }

    /**
     * Drops the view cache and both reader references. After this, methods that use the fragment
     * without a null check must not be called until setFragment runs again.
     */
    public void release() {
        clearViewCache();
        mBookBrowserFragment = null;
        layoutCore = null;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    /**
     * Does nothing until the comment manager exists.
     */
    public void bindChapterEndBar(int position, ChapterEndBar chapterEndBar) {
        if (commentManager != null) {
            commentManager.bindViewCount(position, chapterEndBar);
        }
    }

    /**
     * Returns 0 when there is no manager yet, the same as a chapter with no comments.
     */
    public int getCommentCount(int chapterIndex) {
        if (commentManager != null) {
            return commentManager.getCommentCount(chapterIndex);
        }
        return 0;
    }

    /**
     * Positions with no cached view are ignored.
     */
    public void setChapterFooterVisible(int position, boolean visible) {
        View view = viewCache.get(position);
        if(view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null when nothing is to be shown. The caller must handle null as well as an array.
     */
    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapterIndex) {
        JNIAdItem[] chapterFooterAdItems = null;
        boolean isNotFromEbk = isBookNotFromEbk();
        // && binds tighter than ||. Ordinary books accept any index from 0; not-from-ebk books
        // skip chapter 0 and start at 1. Negative indices always give null.
        if (!isNotFromEbk && chapterIndex >= 0 || isNotFromEbk && chapterIndex >= 1) {
            // Nothing is injected while text-to-speech reading is active.
            if (mBookBrowserFragment.isInTtsMode()) {
                return null;
            }
            ArrayList<JNIAdItem> tmpList = new ArrayList<>();

            // The call order fixes the order of items in the returned array: comment, author
            // reward, task slot, then full page.
            addCommentAd(chapterIndex, tmpList);

            addAuthorRewardAd(chapterIndex, tmpList);

            addTaskItems(chapterIndex, tmpList);

            addFullPageAd(chapterIndex, tmpList);


            // An empty list gives null rather than a zero-length array.
            int size = tmpList.size();
            if (size > 0) {
                chapterFooterAdItems = new JNIAdItem[size];
                for (int idx = 0; idx < size; idx++) {
                    chapterFooterAdItems[idx] = tmpList.get(idx);
                }
            }

        }
        return chapterFooterAdItems;
    }


}
