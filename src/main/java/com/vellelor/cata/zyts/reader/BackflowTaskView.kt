/*
 * Manages a chapter-end banner that shows a coin total and, when tapped, opens a welfare page,
 * logging the user in first if needed. getOrCreateView inflates it through bindView on first use,
 * and release clears the root so the next call inflates again. setCoinData stores the amount and
 * URL, while updateCoinText pushes the amount into the label and applies the night alpha. Tracking
 * events from bindBook and clicks fire only while the entry layout is visible.
 */
package com.vellelor.cata.zyts.reader

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.cata.zyts.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.DynPluginLauncher
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.tools.NetworkUtil
import org.json.JSONObject

class BackflowTaskView : View.OnClickListener {
    private var rootView: FrameLayout? = null
    private var entryLayout: ConstraintLayout? = null
    private var coinCountView: TextView? = null
    private var activity: Activity? = null
    /**
     * Stays empty until setCoinData. When it is null or empty, openWelfarePage falls back to the
     * default welfare URL.
     */
    private var taskUrl: String? = ""
    private var coinAmount: String? = ""
    private var bookId: String? = null

    fun bindView(activity: Activity) {
        this.activity = activity
        rootView = FrameLayout(activity)
        // Inflates into the new FrameLayout, so rootView wraps the inflated layout rather than
        // being it.
        View.inflate(activity, R.layout.improve_active_usr_cpend_layout, rootView)
        entryLayout = rootView!!.findViewById(R.id.Id_approve_active_task_layout)
        if (entryLayout != null) {
            entryLayout!!.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel4(35f), Color.parseColor("#FA514B"))
        }
        val button = rootView!!.findViewById<TextView>(R.id.Id_active_cpend_btn)
        button.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel4(15f), Color.parseColor("#FFFFFF"))
        coinCountView = rootView!!.findViewById(R.id.Id_active_cpend_coin_count)
        entryLayout!!.setOnClickListener(this)
        // Coin data set before binding shows at once. Later setCoinData calls need another
        // updateCoinText to show.
        updateCoinText()
    }

    fun onContentClick() {
        trackEvent("click_read_content")
    }

    /**
     * 书籍信息
     */
    fun bindBook(bookId: String) {
        this.bookId = bookId
        trackEvent("get_read_content")
        // Each bindBook also adds one exposure to ReadTaskManager, whether or not the tracking
        // event fires.
        ReadTaskManager.getInstance().incImproveExposeCount()
    }

    fun applyNightAlpha(night: Boolean) {
        entryLayout?.alpha = if (night) 0.55f else 1f
    }

    fun release() {
        // With rootView null, the next getOrCreateView builds a fresh view hierarchy.
        rootView = null
        activity = null
    }

    fun getOrCreateView(activity: Activity): View {
        if (rootView == null) {
            bindView(activity)
        }
        return rootView as FrameLayout
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (v === entryLayout) {
            // When offline, a toast is shown and the method returns before any content event,
            // login or navigation.
            if (NetworkUtil.isNetworkUnavailable()) {
                APP.showToast(R.string.net_error_tips)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            onContentClick()
            if (PluginRely.isLoginSuccess()) {
                // Logged-in users go straight to the page. Otherwise login starts with a
                // trigger-position tag, and the page opens only from the lambda handed to login.
                openWelfarePage()
            } else {
                val bundle = Bundle()
                bundle.putString("loginTriggerPosition", "拉活任务章尾")
                MineRely.login(
                    APP.getCurrActivity(), bundle,
                    { openWelfarePage() },
                    null
                )
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun trackEvent(event: String) {
        // Skipped when the banner is not bound or not visible, so events reflect only a banner the
        // user can see.
        if (entryLayout == null || entryLayout!!.visibility != View.VISIBLE) return
        try {
            val params = JSONObject()
            params.put("position", "阅读页章尾回归礼banner入口")
            params.put("book_id", bookId)
            LOG.D("UserThirtyTask_event", "回流任务-章尾-->触发布点：" + event + "--》" + params)
            MineRely.sensorsTrack(event, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openWelfarePage() {
        val bundle = Bundle()
        bundle.putBoolean("newActivity", true)
        bundle.putString("event_parameter_page", "福利")

        val url = StringBuilder().apply {
            if (taskUrl.isNullOrEmpty()) {
                append(URL.URL_WELFARE_DEFAULT)
            } else {
                append(taskUrl)
            }
            // The suffix always starts with "&". For example, taskUrl "T" gives "T&" + welfare
            // params + "&page_origin=reader".
            append("&").append(MainTabConfig.getWelfareParams()).append("&page_origin=reader")
        }.toString()
        // Uses the stored activity, which is null after release or setActivity(null).
        DynPluginLauncher.openPluginPage(true, activity, url, bundle, 12296, true)
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Only stores the values. The label changes on the next updateCoinText, and the URL is read at
     * click time.
     */
    fun setCoinData(amount: String, url: String?) {
        coinAmount = amount
        taskUrl = url
    }

    fun updateCoinText() {
        applyNightAlpha(PluginRely.getEnableNight())
        if (coinCountView != null) {
            coinCountView!!.text = "共" + coinAmount + "金币"
        }
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun setRootView(rootView: FrameLayout?) {
        this.rootView = rootView
    }

    fun getRootView(): FrameLayout? {
        return rootView
    }

    fun getCoinAmount(): String? {
        return coinAmount
    }

    fun setCoinAmount(amount: String?) {
        coinAmount = amount
    }

    fun getTaskUrl(): String? {
        return taskUrl
    }

    fun setTaskUrl(url: String?) {
        taskUrl = url
    }
}
