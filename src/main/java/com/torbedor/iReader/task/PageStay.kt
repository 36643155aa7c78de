/*
 * Holds one timed page visit: PageDurationEvent sets its fields when the page appears and
 * disappears, and reads stayTime for the listener and the report. Equality and hash use only id.
 */
package com.torbedor.iReader.task

data class PageStay(
        val id: Int
) {

    var chapterId = 0
    // 页面是否可见、是否已被上报
    var pageState = 0
    /**
     * stayTime is endTime minus startTime, capped at 60000 ms, so a 90-second stay reports 60000.
     */
    var endTime = 0L
    var percent = 0F
    var pageNumber = 0
    var startTime = 0L
    var readDisplayType = "正常小说页面"

    /**
     * 取得页面统计时间
     * 修正极端值，不能超过1分钟
     */
    val stayTime: Long
        get() = (endTime - startTime).coerceAtMost(60 * 1000L)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PageStay) {
            return false
        }
        return id == other.id
    }

    override fun hashCode(): Int = id

    override fun toString(): String {
        return "id : $id, cId : $chapterId, pageNumber : $pageNumber, percent : $percent, startTime : $startTime, endTime : $endTime, stayTime : $stayTime, readDisplayType : $readDisplayType, pageState : $pageState,"
    }
}
