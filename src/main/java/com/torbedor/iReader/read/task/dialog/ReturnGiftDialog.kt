/*
 * Shows the return-gift variant of the task dialog. showTaskData stores the task and starts the
 * icon pulse, and show() raises a global dialog flag and records a shared-preference flag. Tapping
 * the card opens the welfare tab, logging in first when needed. Exposure and clicks are reported
 * as pop_window and click_window events, but only once taskData is set. Dismissing clears the
 * global flag and calls completeIfNotDone on RecommendGuideManager.
 */
package com.torbedor.iReader.read.task.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.vellelor.cata.zyts.recommend.RecommendGuideManager
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.adThird.SensorsTracker
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import org.json.JSONObject

class ReturnGiftDialog(context: Context) : BaseTaskDialog(context), View.OnClickListener {
    var taskData: ThirtyTaskData? = null
    /**
     * The amount text is the literal "10" for any info, and runCatching swallows failures from
     * setting the text or starting the animator. If the dialog is not yet showing when the first
     * 400 ms shrink ends, grow is not started, so the pulse runs once.
     */
    fun showTaskData(info: ThirtyTaskData) {
        taskData = info
        runCatching {
            coinCountView.text = "10"
            shrinkAnimator.start()
        }
    }

    override fun onExposed() {
        // If show() runs before showTaskData, nothing is reported; JSON and tracker exceptions are
        // ignored.
        if (taskData == null) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "书城页回归礼弹窗")
            // from_book_id is added only when eventBookId is non-null.
            taskData?.eventBookId?.let {
                jsonObject.put("from_book_id", taskData!!.eventBookId)
            }
            SensorsTracker.track2("pop_window", jsonObject)
            LOG.D("UserThirtyTask_dialog", "回流弹窗曝光事件：${jsonObject}")

        } catch (e: Exception) {
        }
    }

    override fun onButtonClick(btn: String) {
        if (taskData == null) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("window_name", "书城页回归礼弹窗")
            taskData?.eventBookId?.let {
                jsonObject.put("from_book_id", taskData!!.eventBookId)
            }
            // content carries the button label, "关闭" or "开".
            jsonObject.put("content", btn)
            SensorsTracker.track2("click_window", jsonObject)
            LOG.D("UserThirtyTask_dialog", "回流弹窗点击事件：${jsonObject}")

        } catch (e: Exception) {
        }
    }

    /**
     * Closes the dialog and logs any failure, then opens the main page on the welfare tab. It also
     * sends a local broadcast carrying the same extra under the same key.
     */
    private fun jumpToWelfarePage() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            LOG.e(e)
        }
        val h5Bundle = Bundle()
        h5Bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore")
        PluginRely.jumpToMainPage(
            APP.getCurrActivity(),
            h5Bundle,
            MineRely.parseTabIndex("welfare")
        )
        val intent = Intent()
        intent.action = "dj.action.welfare.showpop"
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore")
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A rapid repeat click is still tracked but triggers no action.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        when (v) {
            closeView -> {
                // Reporting after dismiss still works, because onButtonClick depends only on
                // taskData.
                dismiss()
                onButtonClick("关闭")
            }

            contentLayout -> {
                if (PluginRely.isLoginSuccess()) {
                    jumpToWelfarePage()
                } else {
                    val bundle = Bundle()
                    bundle.putString("loginTriggerPosition", "拉活任务关书弹窗")
                    MineRely.login(APP.getCurrActivity(), bundle, {
                        jumpToWelfarePage()
                    }, null)
                }
                // "开" is reported at once, even while login is still pending.
                onButtonClick("开")
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeView.setOnClickListener(this)
        contentLayout.setOnClickListener(this)
        Util.showViews(titleView, coinCountView, coinUnitView, coinTagView)
        Util.invisibleView(subtitleView, descriptionView)
        // This clears the flag that show() sets to true.
        setOnDismissListener {
            GlobalFieldRely.isShowingGlobalDialog = false
            RecommendGuideManager.instance.completeIfNotDone()
        }
    }

    override fun show() {
        super.show()
        GlobalFieldRely.isShowingGlobalDialog = true
        // This is written on every show, marking that this dialog has been displayed.
        PluginRely.setSPBoolean(
            "sp_key_usr_improve_active_task_has_show", true
        )
    }
}
