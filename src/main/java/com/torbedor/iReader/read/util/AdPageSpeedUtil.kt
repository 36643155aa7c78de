/*
 * Process-wide timer that measures how long each page of the current book is read and averages
 * those times. openBook resets the samples when the book changes and sets the page start time.
 * recordPageReadTime then adds the time elapsed since that start to an entry keyed by chapter and
 * page, and computeAverageReadTime turns the entries into avgReadTime. recordPageReadTime does not
 * move pageStartTime, so callers must update it between pages.
 */
package com.torbedor.iReader.read.util

object AdPageSpeedUtil {

    private var pageStartTime: Long = 0L

    const val TAG: String = "AdPageSpeedUtil"
    const val MAX_READ_TIME_MS: Long = 25000

    private val pageReadTimes = HashMap<String, Long>()

    //上一个阅读时间
    var lastReadTime: Long = 0L


    var avgReadTime: Long = 0L

    //当前阅读的书籍
    var currentBookId = ""


    //计算平均阅读时长
    fun computeAverageReadTime() {

        if (pageReadTimes.size == 0) {

            log("没有符合要求时长的阅读页面")

            return
        }

        // This is an integer mean over distinct pages: entries of 25000 and 5000 give 15000. Each
        // entry is already capped, so the average cannot exceed 25000.
        avgReadTime = pageReadTimes.values.sum() / pageReadTimes.size


        log(
            "平均阅读时长: " + avgReadTime + ", bookId: " + currentBookId + ", 阅读时间统计： " + pageReadTimes
        )
    }


    fun getPageStartTime(): Long = pageStartTime


    /**
     * 设置开始阅读时间
     */
    fun setPageStartTime(time: Long) {
        pageStartTime = time;
    }


    /**
     * 进入页面记录开始阅读时间
     * @param chapID 章节的index
     * @param startTime 阅读时间
     */
    fun openBook(bookId: String, chapID: Int, startTime: Long) {

        //这里需要清空下当前书籍的阅读时间，判断是否变更
        if (currentBookId != bookId) {

            currentBookId = bookId

            // Switching book drops both the page samples and the average, so figures from two
            // books are not mixed.
            clearData(true, "切换书籍")
        }

        // A chapID of -1 leaves the previous start time in place.
        if (chapID != -1) {

            //阅读时间
            pageStartTime = startTime


        }
    }


    /**
     * 统计细节阅读时间
     */
    fun recordPageReadTime(chapId: Int, pageIndex: Int, nowTime: Long) {

        if (pageIndex != -1) {
            val key = buildKey(chapId, pageIndex)

            val readTime = nowTime - pageStartTime


            log("当前页面阅读key: " + key + ", 阅读时长: " + readTime)

            // Revisits add to the same key but the total stays capped, so reads of 20000 ms and
            // then 10000 ms store 25000.
            pageReadTimes[key] = minOf((pageReadTimes.get(key) ?: 0L) + readTime, MAX_READ_TIME_MS)
        }
    }

    private fun buildKey(chapId: Int, pageIndex: Int): String {

        return chapId.toString() + "_" + pageIndex
    }


    /**
     * 清除数据
     * @param clearAverage 是否清理当前平均阅读时长
     * @param source 清理场景
     */
    fun clearData(clearAverage: Boolean, source: String) {


        log("清除数据 called with: 是否清理当前平均阅读时长 = " + clearAverage + ", 清理场景 = " + source)

        if (clearAverage) {
            avgReadTime = 0L
        }

        pageReadTimes.clear()
    }

    // 日志输出已关闭
    private fun log(msg: String) {}
}
