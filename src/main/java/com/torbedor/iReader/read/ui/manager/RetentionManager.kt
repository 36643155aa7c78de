/*
 * Tracks retention state for the reader: it counts in persisted preferences how often the current
 * user has opened a book, and classifies reading time against thresholds from the jump-page
 * config. It also holds a recommended book list and a chapter, both fetched asynchronously. Each
 * fetch method stores its callback result in a field that the matching getter returns later, so
 * callers fetch first and read afterwards. Until a fetch succeeds, and after one fails, the getter
 * gives null. The config is read once, when the instance is built.
 */
package com.torbedor.iReader.read.ui.manager

import android.text.TextUtils
import com.vellelor.cata.zyts.bean.Chapter
import com.vellelor.cata.zyts.bean.ConfigBean
import com.vellelor.cata.zyts.bean.RecommendBookBean2
import com.vellelor.cata.zyts.retention.RetentionContentFetcher
import com.vellelor.cata.zyts.retention.RetentionRecommendFetcher
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.tools.LOG

class RetentionManager {
    
    private var bookInfo: Chapter? = null
    private var bookData: RecommendBookBean2? = null
    /**
     * Guards recordOpen so the stored count rises at most once per instance, whatever bookId is
     * passed.
     */
    private var openCountRecorded = false
    private var disabled = false
    private val config: ConfigBean? = JumpPageDataManager.getPageData()

    private fun currentUserName(): String = Account.getInstance().getUserName()

    private fun log(msg: String) {
        LOG.D(TAG, msg)
    }

    /**
     * Keys are scoped by user and book, so user "u1" and book 42 give "retention_open_book_u1_42".
     */
    private fun buildBookKey(bookId: Int): String =
        BOOK_KEY_PREFIX + "_" + currentUserName() + "_" + bookId

    fun getBookData(): RecommendBookBean2? = bookData

    fun isValidBookInfo(info: Chapter?): Boolean {
        return info != null && !TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(
            info.content
        )
    }

    fun hasEnoughPages(data: RecommendBookBean2?, minNeed: Int): Boolean {
        // A null bean and a null books list both count as zero pages, so any minNeed above zero
        // then fails.
        val size = if (data != null) data.books?.size ?: 0 else 0
        return size >= minNeed
    }

    fun getRetentionState(readTimeMs: Long, readCount: Long): JumpOutState? {
        log("config:$config, 用户阅读时长：$readTimeMs,本书阅读次数：$readCount")
        // Without config no state is computed, and callers get null.
        if (config == null) return null
        // Config bounds are in seconds. With lower 10 and upper 30, 0 to 9999 ms is Idle, 10000 to
        // 29999 ms is Active, and 30000 ms or more is Done.
        val lowerMs = config.readTimeLower.toLong() * 1000L
        val upperMs = config.readTimeUpper.toLong() * 1000L
        // Once the book has been opened readTimes times or more, the state is Done whatever the
        // reading time.
        if (readCount < config.readTimes) {
            return when {
                readTimeMs < lowerMs -> JumpOutState.JumpOutStateIdle
                readTimeMs in lowerMs until upperMs -> JumpOutState.JumpOutStateActive
                else -> JumpOutState.JumpOutStateDone
            }
        } else {
            return JumpOutState.JumpOutStateDone
        }
    }

    fun isDisabled(): Boolean = disabled

    fun hasConfig(): Boolean = config != null

    fun getOpenCount(bookId: Int): Long {
        val count =
            SPHelperTemp.getInstance().getLong(buildBookKey(bookId), 0L)
        log("查询开书次数，id:${bookId},已开书次数：$count")
        return count;
    }

    fun recordOpen(bookId: Int) {
        if (openCountRecorded) return
        openCountRecorded = true
        val key = buildBookKey(bookId)
        // The previous count is read through the same key, so a missing entry starts at 0 and the
        // first open stores 1.
        val current = getOpenCount(bookId)
        SPHelperTemp.getInstance().setLong(key, current + 1L)
    }

    fun fetchBookData(currentBookId: String, isChange: Boolean) {
        RetentionRecommendFetcher(object : RetentionRecommendFetcher.Callback2 {
            override fun onSuccess(data: RecommendBookBean2) {
                bookData = data
            }

            // A failure clears data left by an earlier success, so getBookData reflects only the
            // latest completed request.
            override fun onFail() {
                bookData = null
            }
        }).fetchRecommendBooks(currentBookId, isChange)
    }

    fun disable() {
        disabled = true
    }

    fun getBookInfo(): Chapter? = bookInfo

    fun fetchBookInfo(bookID: String, path: String?) {
        // A null path is passed as an empty string. The result handling mirrors fetchBookData: the
        // chapter is stored on success and cleared on failure.
        RetentionContentFetcher(object : RetentionContentFetcher.Callback2 {
            override fun onSuccess(data: Chapter) {
                bookInfo = data
            }

            override fun onFail() {
                bookInfo = null
            }
        }).addBookToShelf(bookID, path ?: "")
    }

    companion object {
        const val TAG = "RetentionManager"
        private const val BOOK_KEY_PREFIX: String = "retention_open_book"
    }
}
