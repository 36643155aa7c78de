/*
 * Measures how long each reader page stays on screen and reports the timings in batches. Page
 * state callbacks open a PageStay record when a page appears and close it when it disappears.
 * Closing a record moves it onto pageStack and passes its stay time to the listener. The stack is
 * sent to SensorsTracker as one page_stay_time event when it reaches MAX_STACK_SIZE, when the
 * chapter changes, and on pause or destroy. bindCore supplies the LayoutCore that page numbers,
 * progress and ad type are read from, and onResume and onPause repair records whose reopen or
 * close callback was missed.
 */
package com.torbedor.iReader.task

import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.adThird.SensorsTracker
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.JsonParamWriter
import org.json.JSONObject

class PageDurationEvent {

    companion object {
        private const val TAG = "PageDurationEvent"

        // 上报时机
        private const val MAX_STACK_SIZE = 10

        /**
         * These values track a PageStay's pageState: NONE before it opens, VISIBLE while it is
         * being timed, and REPORTED once it is closed and queued.
         */
        const val STATE_NONE = 0
        const val STATE_VISIBLE = 1
        const val STATE_REPORTED = 2
    }

    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class PageState

    private var bookId: Int = 0
    private var listener: EndChapterRecommendedManager? = null
    /**
     * This is the sequence for PageStay ids. Every flush resets it to 0, so the first record
     * opened after a flush gets id 1, and the ids become the key suffixes in sendToServer.
     */
    private var recordSeq: Int = 0
    private var layoutCore: LayoutCore? = null
    private var currentRecord: PageStay? = null
    private val pageStack: MutableList<PageStay> = mutableListOf()
    /**
     * This is the chapter whose records sit in pageStack. It starts at 1 and is sent as cid.
     */
    private var curChapterId: Int = 1

    fun setListener(listener: EndChapterRecommendedManager?) {
        this.listener = listener
    }

    /**
     * Records queued for the previous book are dropped without being sent.
     */
    fun bindCore(bookID: Int, core: LayoutCore) {
        pageStack.clear() // 先清空数据，后更新参数
        this.bookId = bookID
        layoutCore = core
    }

    fun onResume() {
        log( "onResume ... ")
        fixReportedRecord()
    }

    fun onPause() {
        log("onPause ... ")
        fixVisibleRecord()
        reportStack()
    }

    fun onDestroy() {
        log("onDestroy ... ")
        fixVisibleRecord()
        reportStack()
        curChapterId = 1
        layoutCore = null
        bookId = 0
        currentRecord = null
    }

    /**
     * STATE_NONE opens a record and STATE_VISIBLE closes the current one; any other value,
     * including STATE_REPORTED, is ignored.
     */
    fun onPageStateChanged(@PageState state: Int, pageIndex: Int, chapterId: Int) {
        when (state) {
            STATE_NONE -> {
                onPageVisible(pageIndex, chapterId)
            }
            STATE_VISIBLE -> {
                onPageInvisible()
            }
        }
    }

    private fun onPageVisible(pageNum: Int, chapterId: Int) {
        // 上一页发生了切章时，上报上一页数据
        if (chapterId > 0 && curChapterId != chapterId) {
            log( "onPageVisible : 页面可见，当前已发生切章，上报阅读时长，curChapterId ：$curChapterId")
            // Flushing before curChapterId changes makes the batch carry the chapter its pages
            // belong to as cid.
            reportStack()
            curChapterId = chapterId
        }


        val pageProgress = layoutCore?.getPageEndCatalogProgress()?.percent ?: 0F
        // 开始当前页阅读时长统计
        val curStay = PageStay(++recordSeq).apply {
            this.chapterId = chapterId
            // *** 特殊处理页码 ****
            pageNumber = if (ConfigMgr.getInstance().readConfig.mCustomReadProgStyle == 0) {
                pageNum
            } else {
                layoutCore?.pageIndexCur ?: 0
            }

            percent = pageProgress
            startTime = System.currentTimeMillis()

            if (layoutCore?.isPatchPageCur == true) {
                // 商业化广告页面
                readDisplayType = "商业化广告页面"
                // 当前页是否为书详广告
                if (chapterId > 0) {
                    val isBookDetailVisible = layoutCore?.curtPageAdList?.let {
                        it.firstOrNull()?.adId == 1008
                    } ?: false
                    if (isBookDetailVisible) {
                        readDisplayType = "书详页面"
                    }
                }
            }
            pageState = STATE_VISIBLE
        }
        currentRecord = curStay

        log("onPageVisible 当前页可见 : $currentRecord")
    }

    private fun onPageInvisible() {
        val curPageTime = System.currentTimeMillis()
        // currentRecord is kept after closing so fixReportedRecord can reopen the same page on
        // resume.
        currentRecord?.apply {
            // 结束当前页统计，存入待上报列表
            endTime = curPageTime
            pageState = STATE_REPORTED
            pageStack.add(this)
            listener?.recordPageReadTime(bookId, curChapterId, pageNumber, stayTime)
        }

        // For example, the tenth closed page makes the size 10, which triggers a flush.
        if (pageStack.size >= MAX_STACK_SIZE) {
            reportStack()
        }
        log("onPageInvisible 当前页不可见 stack.size: ${pageStack.size}")

    }

    /**
     * 发送数据到服务端
     */
    private fun reportStack() {
        log("reportData : 上报时长 stack : ${pageStack.size}")
        recordSeq = 0
        val temp = pageStack.take(MAX_STACK_SIZE) // 拿前 MAX_STACK_SIZE 条数据
        pageStack.removeAll(temp) // 移除正在上报的数据，但不影响后续数据产生新的 stack
        with(temp) {
            if (isNotEmpty()) {
                sendToServer(this)
            } else {
                log("reportData : stack is empty, 不上报")
            }
        }
    }

    /**
     * All records go into one JSON event, and per-page fields are keyed with the record id, so id
     * 3 gives page_number3, progress3, stay_time3 and read_display_type3. A failure is only
     * logged, and the batch, already removed from pageStack, is not sent again.
     */
    private fun sendToServer(stack: List<PageStay>) {
        try {
            val jsonObject = JSONObject().apply {
                put("book_id", "$bookId")
                put("present_point_sign", System.currentTimeMillis())
                put("presentread_progress_model", if (ConfigMgr.getInstance().readConfig.mCustomReadProgStyle == 0) "进度" else "页码")
                put("page", "阅读器")
                put("cid", "$curChapterId")
            }
            stack.forEach { pv ->
                with(pv) {
                    JsonParamWriter.putParam(jsonObject, "page_number$id", "$pageNumber")
                    jsonObject.put("progress$id", percent)
                    jsonObject.put("stay_time$id", stayTime)
                    JsonParamWriter.putParam(jsonObject, "read_display_type$id", readDisplayType)
                }
            }
            log("sendData2Server : $jsonObject")
            SensorsTracker.track2("page_stay_time", jsonObject)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    fun log(msg: String) {
    }

    /**
     * 修复上次页面数据已上传的 bug，恢复上报状态，用于 onResume 后才修复
     */
    private fun fixReportedRecord() {
        // Runs on resume: if the last page was closed on pause, a new record is opened for the
        // same page and chapter so its time keeps counting.
        currentRecord?.apply {
            if (pageState == STATE_REPORTED) {
                log("fixEntityAttributesOnPageInvisible，存在本页数据已上报，本页再次可见，生成本页数据")
                onPageVisible(pageNumber, chapterId)
            }
        }
    }

    /**
     * 修复本页面可见，但未回调导致数据停止记录的 bug，用于 onPause、上传前
     */
    private fun fixVisibleRecord() {
        // Closes a record that is still open so that pause and destroy send its time instead of
        // leaving it open.
        currentRecord?.apply {
            if (pageState == STATE_VISIBLE) {
                log("fixEntityAttributesOnPageInvisible，存在已展示，未回调隐藏的数据，尝试补全数据")
                onPageInvisible()
            }

        }
    }
}
