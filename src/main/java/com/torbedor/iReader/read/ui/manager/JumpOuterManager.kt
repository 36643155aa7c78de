/*
 * Detects when the user leaves the app from the TXT reader and reacts once the app goes to the
 * background. enterBookBrowser keeps a weak reference to the reader, starts the read session
 * monitor and registers a foreground/background listener. While the reader is entered,
 * checkJumpByIntent resolves each outgoing intent's target package and raises the hasJumpedOut
 * flag if it is another app. On the next background event with the flag set, the manager counts
 * the jump for today, sends a push and shows the float window. Any background or foreground event
 * clears the flag. exitBookBrowser stops the monitor and removes the listener.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import com.vellelor.cata.zyts.jjBjNjNBj.ExposeClickEvent
import com.vellelor.cata.zyts.session.ReadSessionMonitor
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.AppStateListener
import com.torbedor.iReader.app.AppStateMonitor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import java.lang.ref.WeakReference

object JumpOuterManager {

    const val TAG = "JumpOuterManager"
    const val AD_JUMP_OUT_APP_ID = "ad_jump_out_app" // 跳转外部的点击id
    private const val LAST_JUMP_TIME_KEY = "SP_KEY_JUMP_OUT_APP_TM"
    const val JUMP_COUNT_KEY = "SP_KEY_JUMP_OUT_APP_COUNT"
    /**
     * Only markJumpedOut sets this flag. Every background or foreground event and resetJumpState
     * clear it, so one outgoing intent triggers the background actions at most once.
     */
    private var hasJumpedOut = false
    private var inBookBrowser = false

    /** 阅读器页面引用 */
    private var bookBrowserRef: WeakReference<Activity_BookBrowser_TXT>? = null

    /**
     * Stays registered with AppStateMonitor only between enterBookBrowser and exitBookBrowser.
     */
    private val listener: AppStateListener = object : AppStateListener() {
        override fun onApplicationBackground() {
            LOG.I(TAG, "JumpAppOutManager#inBookBrowserActivity#onApplicationBackgroud   应用后台")
            // The record, push and float window run only when an intent to another package was
            // seen since the last app state change.
            if (hasJumpedOut) {
                recordJumpOut()
                pushJumpOutMessage()
                refreshFloatWindow()
            }
            // The flag is cleared even when nothing was done, so a later background with no new
            // outgoing intent stays silent.
            hasJumpedOut = false
        }

        override fun onApplicationForeground() {
            LOG.I(TAG, "JumpAppOutManager#inBookBrowserActivity#onApplicationForground   应用前台")
            hasJumpedOut = false
            JumpAppOutFloatWindowMgr.resetFloatWindow()
        }
    }

    /**
     * This getter and the ones below return null (or 0 for the count) when no reader was entered
     * or the activity has already been collected.
     */
    private fun getBrowserIdInteger(): Int? {
        return bookBrowserRef?.get()?.getCurrentBookId()
    }

    private fun getBrowserPageIndex(): Int? {
        return bookBrowserRef?.get()?.getCurrentPageIndex()
    }

    private fun getBrowserTitle(): String? {
        return bookBrowserRef?.get()?.getCurrentTitle()
    }

    private fun getBrowserCount(): Int {
        return bookBrowserRef?.get()?.getCurrentCount() ?: 0
    }

    private fun getBrowserBookName(): String? {
        return bookBrowserRef?.get()?.getCurrentBookName()
    }

    /** 标记已跳出应用 */
    private fun markJumpedOut() {
        hasJumpedOut = true
    }

    /**
     * 解析隐式 Intent 对应的目标包名。
     * 先从 Component 取，取不到则通过 PackageManager 查询。
     */
    private fun resolveTargetPackage(intent: Intent, application: Application): String? {
        val packageName: String? = intent.component?.packageName
        // Explicit intents carry the package in their component. Otherwise the first activity
        // matching MATCH_DEFAULT_ONLY is used, and the result is null when nothing matches.
        return if (packageName.isNullOrEmpty()) {
            val candidates = application.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (candidates.isNotEmpty()) candidates[0].activityInfo.packageName else null
        } else {
            packageName
        }
    }

    private fun refreshFloatWindow() {
        JumpAppOutFloatWindowMgr.tryShowFloatWindow(
            bookBrowserRef?.get(),
            getBrowserIdInteger(),
            getBrowserPageIndex(),
            getBrowserTitle()
        )
    }

    private fun pushJumpOutMessage() {
        JumpAppOutPushManager.sendPush(
            bookBrowserRef?.get(),
            getBrowserIdInteger(),
            getBrowserPageIndex(),
            getBrowserBookName(),
            getBrowserCount() + 1
        )
    }

    private fun recordJumpOut() {
        // Resets the daily count when the last stored jump time is not today, including the first
        // run, when the stored default is 0. Example: last jump yesterday with count 5, so the
        // count is set to 0 and then becomes 1 below.
        if (!DATE.isSameDayOfMillis(SPHelperTemp.getInstance().getLong(LAST_JUMP_TIME_KEY, 0), System.currentTimeMillis())) {
            SPHelperTemp.getInstance().setInt(JUMP_COUNT_KEY, 0)
        }
        val jumpCount = SPHelperTemp.getInstance().getInt(JUMP_COUNT_KEY, 0) + 1
        SPHelperTemp.getInstance().setInt(JUMP_COUNT_KEY, jumpCount)
        LOG.I(TAG, "JumpAppOutManager#recordJumpOut   今日跳出 app 次数:$jumpCount")
        // The time is written after the count so the next call compares against this jump's day.
        SPHelperTemp.getInstance().setLong(LAST_JUMP_TIME_KEY, System.currentTimeMillis())
        // Each recorded jump also reports a click event under AD_JUMP_OUT_APP_ID.
        ExposeClickEvent(
            AD_JUMP_OUT_APP_ID,
            "app_jump_out",
            ""
        ).report(false)
    }

    private fun isInBookBrowser(): Boolean = inBookBrowser

    /**
     * Should be paired with exitBookBrowser so the listener and session monitor do not outlive the
     * reader.
     */
    fun enterBookBrowser(activityBookBrowserTxt: Activity_BookBrowser_TXT) {
        inBookBrowser = true
        bookBrowserRef = WeakReference(activityBookBrowserTxt)
        ReadSessionMonitor.getInstance().start()
        AppStateMonitor.getInstance().addListener(listener)
    }

    fun resetJumpState() {
        hasJumpedOut = false
        JumpAppOutFloatWindowMgr.resetFloatWindow()
    }

    fun exitBookBrowser() {
        inBookBrowser = false
        ReadSessionMonitor.getInstance().stop()
        AppStateMonitor.getInstance().removeListener(listener)
    }

    fun checkJumpByIntent(intent: Intent?) {
        // Intents are ignored unless the reader is currently entered.
        if (!isInBookBrowser()) return
        intent ?: return
        val application = IreaderApplication.getInstance()
        val targetPackage = resolveTargetPackage(intent, application)
        LOG.I(TAG, "JumpOuterManager#parseIntent   跳转页面包名：$targetPackage")
        // A null target package also differs from the app's own package, so an intent that
        // resolves to nothing counts as leaving the app.
        if (targetPackage != IreaderApplication.getInstance().packageName) {
            LOG.I(TAG, "JumpOuterManager#parseIntent   跳出 app")
            markJumpedOut()
        } else {
            LOG.I(TAG, "JumpOuterManager#parseIntent   未跳出 app")
        }
    }
}
