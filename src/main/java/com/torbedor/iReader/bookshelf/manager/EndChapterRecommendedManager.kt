/*
 * Decides when to fetch and when to show an end-of-chapter book recommendation. It uses a remote
 * ReadingConfig, a store of daily display records and a store of per-page reading times. Show
 * events from the reader pass through onReadEvent to tryShowRecommend, which checks the config,
 * the chapter range and the quota, then starts at most one fetch at a time; a returned group with
 * books is kept for getRecommendBean. shouldShowRecommend repeats these checks against the stores
 * and then compares recent page reading time with the rest of today's. Both paths read bookId and
 * lastChapterIndex, so setBookId and setLastChapterIndex should be called first.
 */
package com.torbedor.iReader.bookshelf.manager

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.vellelor.cata.zyts.account.ChapterInfo
import com.vellelor.cata.zyts.account.LoginState
import com.vellelor.cata.zyts.account.RecommendDatabase
import com.vellelor.cata.zyts.account.UserInfo
import com.vellelor.cata.zyts.account.UserReadingInfo
import com.vellelor.cata.zyts.config.BookGroup
import com.vellelor.cata.zyts.config.ReadingConfig
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.threadpool.ThreadPoolManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fetcher.ChapterEndRecommendFetcher
import java.io.IOException
import kotlin.math.max

/**
 * 章尾推荐
 * 在展示事件时检测是否需要请求章尾推荐接口
 */
class EndChapterRecommendedManager {

    /**
     * Per-page reading durations, used only by the speed comparison in shouldShowRecommend.
     */
    private val readTimeStore = LoginState.getInstance(IreaderApplication.getInstance())
    /**
     * Chapter-end display records, used for the already-shown check and the daily count.
     */
    private val dailyRecordStore = RecommendDatabase.getInstance(IreaderApplication.getInstance())
    /**
     * Kept until reset clears it or a later non-empty result replaces it.
     */
    private var recommendBean: BookGroup? = null
    private var bookId = 0
    private var lastChapterIndex = 0
    /**
     * Chapter of the last fetch that was started; the same chapter is not fetched again until
     * reset sets this back to 0.
     */
    private var lastRecommendChapter = 0
    /**
     * Set before a fetch and cleared by either callback, so only one request is in flight at a
     * time.
     */
    private var fetching = false
    /**
     * Only shouldShowRecommend sets this to false, and nothing here sets it back to true, so once
     * the daily limit is hit both paths stop for the life of this instance. It is volatile because
     * a worker thread writes it and the main thread reads it.
     */
    @Volatile
    private var hasQuota = true

    private val recommendFetcher = ChapterEndRecommendFetcher(object : ChapterEndRecommendFetcher.RecommendCallback {
        override fun onSuccess(bookGroup: BookGroup) {
            // An empty group leaves any earlier recommendBean in place.
            if (bookGroup.hasBooks) {
                recommendBean = bookGroup
            }
            fetching = false
        }

        override fun onFail() {
            fetching = false
        }
    })

    /**
     * Read once at construction; when it is null, neither path ever fetches or shows.
     */
    private val recommendConfig: ReadingConfig? = EndChapterConfigManager.getRecommendConfig()


    //启动处理
    init {
        //删除7天以前的记录
        ThreadPoolManager.execute2 {
            readTimeStore.deleteRecordsOlderThan(7)
            dailyRecordStore.deleteRecordsOlderThan(7)
        }
    }

    /**
     * Integer mean, so the remainder is dropped: durations 1000, 1500 and 2001 give 4501 / 3 =
     * 1500.
     */
    private fun averageReadTime(list: List<UserReadingInfo>): Long {
        if (list.isEmpty()) {
            return 0L
        }
        var total = 0L
        for (info in list) {
            total += info.readingDuration
        }
        return total / list.size
    }

    private fun getUserName2(): String? {
        return Account.getInstance().userName
    }

    /**
     * Example: lastChapterIndex 100 and fixedChapter 3 give start 98, so chapters 98 and 99 match
     * but 100 does not. When start is 0 or less, only the interval rule can match.
     */
    private fun isInRange(config: ReadingConfig, chapter: Int): Boolean {
        //固定展示章节时
        val start = lastChapterIndex - config.fixedChapter + 1
        if (config.fixedChapter > 0 && start > 0) {
            if (chapter >= start && chapter != lastChapterIndex) {
                log("在固定展示章节中，当前章节：$chapter,固定展示章节：$start ~ $lastChapterIndex")
                return true
            }
        } else {
            log("不是固定展示章节：" + config.fixedChapter)
        }
        //间隔展示章节
        if (isAtInterval(config.firstChapter, config.chapterInterval, chapter)) {
            log("在展示间隔章节中，当前章节：$chapter，起始章节：" + config.firstChapter + ",间隔：" + config.chapterInterval)
            return true
        }
        return false
    }

    /**
     * The distance >= 0 check is needed because Kotlin's % keeps the dividend's sign: start 5,
     * interval 3, chapter 2 gives -3 % 3 == 0. An interval of 0 or less never matches.
     */
    private fun isAtInterval(start: Int, interval: Int, chapter: Int): Boolean {
        val distance = chapter - start
        return interval > 0 && distance % interval == 0 && distance >= 0
    }

    private fun log(content: String) {
        LOG.D(TAG, content)
    }

    /**
     * 记录章尾推荐
     * @param bookId 书籍id
     * @param chapterId 章节id
     */
    @WorkerThread
    fun recordChapterEnd(bookId: Int, chapterId: Int) {
        // With no logged-in user name nothing is recorded, and later checks return false for lack
        // of a user.
        val username = getUserName2() ?: return
        if (chapterId < 0) return
        // The insert runs on the pool, so the record may not exist yet when this method returns.
        ThreadPoolManager.execute2 {
            val chapterInfo = ChapterInfo(username, bookId, chapterId, System.currentTimeMillis(), true)
            log("添加章尾推荐：$chapterInfo")
            dailyRecordStore.insertRecord(chapterInfo)
        }
    }

    fun getRecommendBean() = recommendBean

    @WorkerThread
    @Throws(IOException::class)
    fun shouldShowRecommend(chapter: Int): Boolean {
        val config = recommendConfig ?: return false
        log("配置信息：$config，当前章节：$chapter,最大章节：$lastChapterIndex")
        //1. 是否配置了章尾推荐
        if (!config.hasDailyLimit()) {
            log("未配置章尾推荐：" + config.maxShowPerDay)
            return false
        }
        val username = getUserName2() ?: return false
        //2. 当天是否用完
        //2.1当前章节是否推荐过
        if (dailyRecordStore.isChapterRecommended(RecommendRequest(username, this, chapter))) {
            log("当日已展示过当前章节，无脑展示")
            return true
        }
        if (!hasQuota) {
            log("当日展示次数已经用完")
            return false
        }
        // Counts today's records for the bookId currently set on this manager, not for a chapter.
        val todayCount: Int = dailyRecordStore.countRecommendedChapters(username, bookId, System.currentTimeMillis())
        log("书籍id:$bookId,配置最大展示次数：${config.maxShowPerDay},当日展示次数：$todayCount")
        if (todayCount >= config.maxShowPerDay) {
            hasQuota = false
            log("当日展示次数已经用完")
            return false
        }
        //3. 当前章节是否在配置范围内，与当前章节，总章节，结束章节有关
        if (!isInRange(config, chapter)) {
            log("不在配置章节中，当前章节：${chapter}，起始章节：${config.firstChapter},间隔：${config.chapterInterval}，固定章节：${config.fixedChapter}")
            return false
        }

        //4. 阅读速度错误
        val readSpeed = config.readSpeed
        if (readSpeed <= 0f) {
            log("配置异常：阅读速度为0")
            return false
        }
        //5. 最近若干页与当日其余页面的平均阅读速度对比
        val recentPages = max(config.speedRangePage, 0)
        if (0 == recentPages) {
            log("配置异常：最近0页")
            return false
        }
        val recentList = readTimeStore.getRecentPages(username, bookId, recentPages)
        // Per its log, these are today's pages other than the most recent ones; both lists must be
        // non-empty to compare.
        val todayList = readTimeStore.getRecentPagesAt(username, bookId, System.currentTimeMillis(), recentPages)
        if (recentList.isEmpty() || todayList.isEmpty()) {
            log("阅读记录异常：配置最近${recentPages}页,结果：${recentList.size}；配置当日阅读减去最近${recentPages}页，结果：${todayList.size}")
            return false
        }
        val recentMean = averageReadTime(recentList).toFloat()
        val baseMean = averageReadTime(todayList).toFloat()
        // A ratio of mean page times: recent 3000 and base 2000 give 1.5, which fails a readSpeed
        // of 1.2. A base mean of 0 yields 0, which always passes because readSpeed is positive by
        // now.
        val avg = if (baseMean > 0f) recentMean / baseMean else 0f
        log("阅读速度,配置阅读速度：${config.readSpeed}，当前平均速度$avg。最近${recentPages}页平均值：${recentMean},当日减去最近${recentPages}页平均值：${baseMean}")
        return readSpeed >= avg
    }

    private fun tryShowRecommend(first: Int, chapter: Int, last: Int) {
        val config = recommendConfig
        if (config == null) {
            log("没有章尾推书配置")
            return
        }
        if (chapter < 0) {//章节id异常
            log("章节id异常：$chapter")
            return
        }
        if (!hasQuota) {
            log("当日展示次数已经用完")
            return
        }
        log("配置信息：$config")
        //1. 是否配置了章尾推荐
        if (!config.hasDailyLimit()) {
            log("未配置章尾推荐：" + config.maxShowPerDay)
            return
        }
        //2. 当前章节是否在配置范围内，与当前章节，总章节，结束章节有关
        if (!isInRange(config, chapter)) {
            return
        }

        //3. 异步请求推荐数据
        if (fetching || lastRecommendChapter == chapter) {
            return
        }
        fetching = true
        lastRecommendChapter = chapter
        recommendFetcher.fetch(bookId.toString(), chapter.toString(), false)
    }

    /**
     * Leaves hasQuota and fetching untouched.
     */
    fun reset() {
        recommendBean = null
        lastRecommendChapter = 0
    }


    @WorkerThread
    fun recordPageReadTime(bookId: Int, chapterId: Int, currentChapterPage: Int, duration: Long) {
        val username = getUserName2() ?: return
        if (chapterId < 0) return
        // Durations below 0 or above 60000 are dropped as outliers before anything is stored.
        if (duration < 0 || duration > 60000L) return
        ThreadPoolManager.execute2 {
            val content = UserReadingInfo(username, bookId, chapterId, currentChapterPage, System.currentTimeMillis(), duration)
            log("添加页面阅读时长：$content")
            readTimeStore.insertRecord(content)
        }
    }

    @MainThread
    fun onReadEvent(type: Int, first: Int, chapter: Int, last: Int) {
        // Other event types are ignored.
        if (type == JNIEventCallback.EventType.EventTypeShow.value) {
            tryShowRecommend(first, chapter, last)
        }
    }

    fun setLastChapterIndex(lastChapter: Int) {
        lastChapterIndex = lastChapter
    }

    fun setBookId(bookId: Int) {
        this.bookId = bookId
    }


    /**
     * Passes the lookup key through UserInfo: the chapter, the manager's current bookId, and the
     * current time as the date.
     */
    class RecommendRequest(
        private val userId: String,
        private val manager: EndChapterRecommendedManager,
        private val chapter: Int
    ) : UserInfo {
        override fun getUserId(): String {
            return userId
        }

        override fun getChapterId(): Int {
            return chapter
        }

        /**
         * Reads the clock on each call, so the record's day is the day of the lookup.
         */
        override fun getDate(): Long {
            return System.currentTimeMillis()
        }

        /**
         * Reads the manager's bookId at call time, so a later setBookId changes the key.
         */
        override fun getBookId(): Int {
            return manager.bookId
        }
    }

    companion object {
        private const val TAG = "EndChapterRecommendedManager"
    }

}
