/*
 * Decides whether to offer a floating window after the user is sent outside the app, then hands
 * the display work to FloatWindowLauncher. tryShowFloatWindow first reports an attempt event, then
 * asks the ad proxy for a daily maximum show count, and stops when that count is zero or less.
 * Otherwise it passes the launcher six callbacks: one records a permission-tips display, one gates
 * those tips, and four send exposure and click analytics. The record and gate callbacks share
 * three SPHelperTemp keys: a timestamp, a same-day count and a lifetime count.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Activity
import android.os.Bundle
import android.text.format.DateUtils
import com.vellelor.cata.zyts.jjBjNjNBj.ExposeClickEvent
import com.vellelor.cata.zyts.conditional.ExecutedElseResult
import com.vellelor.cata.zyts.conditional.NoOpElseResult
import com.vellelor.cata.zyts.lifecycle.FloatWindowLauncher
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.adThird.SensorsTracker
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.Proxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

/**
 * Jump to app outside, float window
 */
object JumpAppOutFloatWindowMgr {

    const val TAG = "JumpAppOutFloatWindowMgr"
    private const val TOTAL_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TOTAL_COUNT"
    /**
     * Time of the last recorded tips display; the same-day count is only trusted while this
     * timestamp falls on today.
     */
    private const val TM_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TM"
    private const val TODAY_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TODAY_COUNT"

    private const val FLOAT_WINDOW_TYPE = 1
    private const val DEFAULT_WINDOW_TYPE = 1
    private const val TRY_SHOW_SCENE = "try_show_float_window"
    /**
     * Once the stored total reaches 3, canShowFloatWindowPermissionTips returns false.
     */
    private const val MAX_TIPS_TOTAL_COUNT = 3

    /**
     * Called when the permission tips are shown. If the stored timestamp is not today, the day
     * count restarts, so a stale day count of 2 becomes 1 while the total still rises, for example
     * from 1 to 2. The timestamp then moves to now.
     */
    private val recordFloatWindowTips: () -> Unit = {
        val sp = SPHelperTemp.getInstance()
        val todayCount = if (DateUtils.isToday(sp.getLong(TM_KEY, 0L))) sp.getInt(TODAY_COUNT_KEY, 0) else 0
        sp.setInt(TODAY_COUNT_KEY, todayCount + 1)
        sp.setInt(TOTAL_COUNT_KEY, sp.getInt(TOTAL_COUNT_KEY, 0) + 1)
        sp.setLong(TM_KEY, System.currentTimeMillis())
    }

    /**
     * Exposure analytics for the floating window: one SensorsTracker pop_window event, a log line,
     * and an ExposeClickEvent tagged float_window_show under the shared scene.
     */
    private val floatWindowShow: () -> Unit = {
        val popWindowJsonObject = JSONObject()
        popWindowJsonObject.put("page", "端外页面")
        popWindowJsonObject.put("position", "悬浮窗")
        popWindowJsonObject.put("page_type", "outsidepage")
        popWindowJsonObject.put("window_name", "返回阅读悬浮窗")
        popWindowJsonObject.put("isNotReplacePage___", true)

        SensorsTracker.track2(
            "pop_window",
            popWindowJsonObject
        )
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#floatWindowShow" + "   悬浮窗曝光埋点:" + popWindowJsonObject)

        ExposeClickEvent(
            "ad_jump_out_app",
            TRY_SHOW_SCENE, "float_window_show"
        ).report(false)
    }

    /**
     * The String argument from the launcher is recorded as content in both the SensorsTracker
     * payload and the ExposeClickEvent.
     */
    private val clickFloatWindow: (String) -> Unit = {
        val click_WindowJsonObject = JSONObject()
        click_WindowJsonObject.put("page", "端外页面")
        click_WindowJsonObject.put("position", "悬浮窗")
        click_WindowJsonObject.put("page_type", "outsidepage")
        click_WindowJsonObject.put("window_name", "返回阅读悬浮窗")
        click_WindowJsonObject.put("content", it)
        click_WindowJsonObject.put("isNotReplacePage___", true)

        SensorsTracker.track2(
            "click_Window",
            click_WindowJsonObject
        )
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#clickFloatWindow" + "   悬浮窗点击埋点:" + click_WindowJsonObject)

        ExposeClickEvent(
            "ad_jump_out_app",
            TRY_SHOW_SCENE, "float_window_click", it
        ).report(false)
    }

    /**
     * Follows the same pattern as floatWindowShow but is labelled as a reader-page permission
     * dialog and omits the isNotReplacePage___ flag.
     */
    private val permissionTipsShow: () -> Unit = {
        val popWindowJsonObject = JSONObject()
        popWindowJsonObject.put("page", "阅读器")
        popWindowJsonObject.put("position", "悬浮窗权限弹窗")
        popWindowJsonObject.put("page_type", "read")
        popWindowJsonObject.put("window_name", "悬浮窗权限弹窗")

        SensorsTracker.track2(
            "pop_window",
            popWindowJsonObject
        )
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#permissionTipsShow" + "   权限弹窗曝光埋点:" + popWindowJsonObject)

        ExposeClickEvent(
            "ad_jump_out_app",
            TRY_SHOW_SCENE, "permissions_tips_show"
        ).report(false)
    }

    private val permissionTipsClick: (String) -> Unit = {
        val click_WindowJsonObject = JSONObject()
        click_WindowJsonObject.put("page", "阅读器")
        click_WindowJsonObject.put("position", "悬浮窗权限弹窗")
        click_WindowJsonObject.put("page_type", "read")
        click_WindowJsonObject.put("window_name", "悬浮窗权限弹窗")

        click_WindowJsonObject.put("content", it)

        SensorsTracker.track2(
            "click_Window",
            click_WindowJsonObject
        )
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#permissionTipsClick" + "   权限弹窗点击埋点:" + click_WindowJsonObject)

        ExposeClickEvent(
            "ad_jump_out_app",
            TRY_SHOW_SCENE, "permissions_tips_click", it
        ).report(false)
    }

    // Permission tips: not shown again on the same day, and only a limited number of times in total
    private val canShowFloatWindowPermissionTips: () -> Boolean = {
        val sp = SPHelperTemp.getInstance()
        val todayCount = if (DateUtils.isToday(sp.getLong(TM_KEY, 0L))) sp.getInt(TODAY_COUNT_KEY, 0) else 0
        todayCount == 0 && sp.getInt(TOTAL_COUNT_KEY, 0) < MAX_TIPS_TOTAL_COUNT
    }

    /**
     * Queries the ad proxy through a Bundle command. With no proxy or a null result the maximum
     * stays 0, which counts as an invalid strategy and is reported before false is returned.
     */
    private fun canShowFloatWindow(): Boolean {
        val adProxy: Proxy? = ProxyFactory.createProxy(AdProxy::class.java)
        var maxShowNum = 0
        if (null != adProxy) {
            val bd = Bundle()
            bd.putString(
                "transact_command",
                "COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT"
            )
            bd.putInt("param_float_window_type", FLOAT_WINDOW_TYPE)
            // The transact callback is empty; only the returned Bundle is read.
            val result = adProxy.transact(bd) { _, _ -> }
            maxShowNum = result?.getInt("param_float_window_type", 0) ?: 0
        }

        LOG.I(TAG, "JumpAppOutManager#canShowFloatWindow" + "   【悬浮窗】每日最大展示次数:" + maxShowNum)

        val invalidStrategy = maxShowNum <= 0
        if (invalidStrategy) {
            ExposeClickEvent(
                "ad_jump_out_app",
                TRY_SHOW_SCENE, "invalid_strategy"
            ).report(false)
            NoOpElseResult(invalidStrategy)
        } else {
            ExecutedElseResult(invalidStrategy)
        }
        return maxShowNum > 0
    }

    /**
     * 重置悬浮窗状态
     * Reset Floating Window State
     */
    fun resetFloatWindow() {
        // Resets the launcher state under TAG, the same key that tryShowFloatWindow passes to
        // showFloatWindow.
        FloatWindowLauncher.reset(TAG)
    }

    /**
     * 尝试一次唤端，对后端返回的结果进行条件校验，看是否可以展示悬浮窗
     * Try to wake up the app once, and check the result returned by the back-end to see if the floating window can be displayed.
     */
    fun tryShowFloatWindow(
        activity: Activity?,
        pageFrom: Int?,
        mJumpType: Int?,
        actionId: String?
    ) {
        // Reported on every call, before the strategy check, so attempts are counted even when
        // nothing is shown.
        ExposeClickEvent(
            "ad_jump_out_app",
            TRY_SHOW_SCENE, "try_show_float_window"
        ).report(false)

        if (!canShowFloatWindow()) {
            return
        }

        // Null arguments fall back to 0 or an empty string before they reach the launcher, which
        // is handed all six callbacks.
        FloatWindowLauncher.showFloatWindow(
            activity,
            mJumpType ?: 0,
            pageFrom ?: 0,
            actionId ?: "",
            TAG,
            recordFloatWindowTips,
            canShowFloatWindowPermissionTips,
            floatWindowShow,
            clickFloatWindow,
            permissionTipsShow,
            permissionTipsClick
        )
    }
}
