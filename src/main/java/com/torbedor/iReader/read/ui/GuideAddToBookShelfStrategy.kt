/*
 * Tracks how long the user has been reading and, once the configured number of minutes is reached,
 * adds a floating add-to-bookshelf bar to the bottom of the given root view. It reports exposure
 * and click statistics and removes the bar after a delay. All state lives in this singleton: the
 * pending show job, the last resume timestamp, the accumulated reading time, and a flag that
 * limits the bar to one show per reader session. The expected call order is tryAddToBookShelfDelay
 * on each resume, pause on each pause, and leaveReader when leaving the reader. The GuideDialog
 * callback is told when the bar appears and when add is tapped.
 */
package com.torbedor.iReader.read.ui

import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.vellelor.cata.zyts.R
import com.vellelor.cata.zyts.jjBjNjNBj.ExposeClickEvent
import com.vellelor.cata.zyts.jjBjNjNBj.StatEvent
import com.torbedor.iReader.adThird.SensorsTracker
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 阅读页底部加书架引导策略
 */
object GuideAddToBookShelfStrategy {
    const val TAG = "引导加书架"
    /**
     * Holds the coroutine that will show the bar; it is non-null and active only while a show is
     * scheduled.
     */
    private var dismissJob : Job? = null
    /**
     * Holds the elapsedRealtime of the last resume; pause subtracts it to get the time just read.
     */
    private var resumeTime = 0L
    /**
     * Holds the milliseconds read across resume/pause cycles; only leaveReader resets it.
     */
    private var readDuration = 0L
    /**
     * Set when the scheduled show fires, and it blocks any further scheduling until leaveReader.
     */
    private var guideShown = false


    /**
     * 开始计时，按配置时长延迟展示加书架引导
     */
    fun tryAddToBookShelfDelay(rootView: ViewGroup, dialog: GuideDialog?) {
        // The timestamp is recorded before the early returns, so the next pause counts this span
        // even when nothing gets scheduled.
        resumeTime = SystemClock.elapsedRealtime()
        if (dismissJob?.isActive == true || guideShown) {
            return
        }
        var configTime = ABTestUtil.getConfigValue("f_38AC07513AD34B388FA999475FF80121")
        LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   配置时间:${configTime}分钟")
        // When the config value is null, nothing is scheduled and no stat event is sent.
        configTime ?: return
        var delayTime = parseDelayMinutes(configTime)
        // Unparsable or non-positive values, such as "abc" giving -1 or "0" giving 0, report the
        // raw value and schedule nothing.
        if (delayTime <= 0) {
            logStrategyEvent(configTime)
            return
        }
        // 在指定时间后，显示加书架弹窗
        val remainderTime = delayTime - readDuration
        LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   弹窗展示剩余时间：${remainderTime}")
        // Example: a config of "2" gives 120000 ms; with 30000 ms already read, the bar shows
        // after 90000 ms. If reading already exceeds the delay, the remainder is negative and
        // delay returns at once.
        dismissJob = CoroutineScope(Dispatchers.Main).launch {
            delay(remainderTime)
            // The flag is set before showing, so a resume after this point will not schedule the
            // bar again.
            guideShown = true
            showGuideDialog(rootView, dialog)
        }
    }

    /**
     * 暂停任务检测，累计阅读时长
     */
    fun pause() {
        // Cancelling drops the pending show, and the next resume recomputes the remaining time
        // from readDuration.
        dismissJob?.cancel()
        dismissJob = null
        readDuration += (SystemClock.elapsedRealtime() - resumeTime)
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   暂停，阅读时长:${readDuration}")
    }

    /**
     * 退出阅读页，重置计时
     */
    fun leaveReader() {
        dismissJob?.cancel()
        dismissJob = null
        // Clearing both values lets the next reader session start counting from zero and show the
        // bar again.
        readDuration = 0
        guideShown = false
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   退出阅读页")
    }


    private fun parseDelayMinutes(time : String) : Long {
        // toInt parses the minutes and they are converted to milliseconds; a parse failure becomes
        // -1, and negative minutes pass through to the caller's <= 0 check.
        val result = runCatching { time.toInt() * 60 * 1000L }
        val delayTime = result.getOrNull()
        if (delayTime == null) {
            LOG.E(TAG, "$time is invalid strategy")
            return -1
        }
        return delayTime
    }

    private fun removeChildView(rootView: ViewGroup, childView: View) {
        // The view is removed only while it is still a child, so a later removal by a click or the
        // timer does nothing.
        for (i in 0 until rootView.childCount) {
            if (rootView.getChildAt(i) == childView) {
                rootView.removeView(childView)
            }
        }
    }

    private fun logStrategyEvent(strategy : String?) {
        StatEvent("reading", "guide_add_to_bookshelf", strategy ?: "null", -1).report(false)
    }

    private fun logExposeEvent() {
        ExposeClickEvent("reading", "guide_add_to_bookshelf", "expose", "").report(false)
    }

    private fun logClickEvent(content : String) {
        ExposeClickEvent("reading", "guide_add_to_bookshelf", "click", content).report(false)
    }

    private fun dismissAfterDelay(rootView: ViewGroup, childView: View) {
        // This job is not stored in dismissJob, so pause and leaveReader do not cancel it; the bar
        // is removed after 5000 ms.
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            removeChildView(rootView, childView)
        }
    }

    private fun logWindowShow() {
        val jsonObject = JSONObject()
        jsonObject.put("pointId", "8250")
        jsonObject.put("page", APP.getString(R.string.bookbrowser_read_title))
        jsonObject.put("position", "阅读页底部")
        jsonObject.put("page_type", "reading")
        jsonObject.put("window_name", "阅读页底部加入书架提示")
        SensorsTracker.track2("pop_window", jsonObject)
    }

    private fun logWindowClick(content : String?) {
        val jsonObject = JSONObject()
        jsonObject.put("pointId", "8251")
        jsonObject.put("page", APP.getString(R.string.bookbrowser_read_title))
        jsonObject.put("position", "阅读页底部")
        jsonObject.put("page_type", "reading")
        jsonObject.put("content", content)
        jsonObject.put("window_name", "阅读页底部加入书架提示")
        SensorsTracker.track2("click_Window", jsonObject)
    }

    private fun showGuideDialog(rootView: ViewGroup, dialog: GuideDialog?) {
        // The view is inflated without a parent, and the params below place it full width, 60dp
        // tall, with 12dp side margins and 90dp above the bottom.
        val childView = LayoutInflater.from(rootView.context).inflate(R.layout.guide_add_to_book_shelf_float_view, null, false)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(60))
        layoutParams.leftMargin = Util.dipToPixel2(12)
        layoutParams.rightMargin = Util.dipToPixel2(12)
        layoutParams.bottomMargin = Util.dipToPixel2(90)
        layoutParams.gravity = Gravity.BOTTOM
        val addToShelfButton = childView.findViewById<TextView>(R.id.add_to_bookshelf)
        val closeButton = childView.findViewById<ImageView>(R.id.close)
        addToShelfButton.setOnClickListener {
            // The bar is removed first, then the callback runs, then the click is reported to both
            // stat channels.
            removeChildView(rootView, childView)
            dialog?.onAddToBookShelf()
            // 点击事件统计
            logWindowClick("加入书架")
            logClickEvent("加入书架")
        }
        closeButton.setOnClickListener {
            removeChildView(rootView, childView)
            // 点击事件统计
            logWindowClick("关闭")
            logClickEvent("关闭")
        }
        childView.layoutParams = layoutParams
        rootView.addView(childView)

        // 曝光事件统计
        logWindowShow()
        logExposeEvent()
        // The callback runs after the bar is added and the exposure is reported; a null dialog
        // skips it, as it does onAddToBookShelf.
        dialog?.show()

        LOG.I(TAG, "GuideAddToBookShelfStrategy#showGuideDialog   弹窗展示，3s后消失")
        dismissAfterDelay(rootView, childView)
    }


    interface GuideDialog {

        fun show()

        fun onAddToBookShelf()
    }
}
