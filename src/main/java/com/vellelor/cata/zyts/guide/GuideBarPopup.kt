/*
 * Shows a popup built around a NovelRecommendTip, labelled "热门小说推荐" when fromSource is 1 and
 * "大家都在看这些书" otherwise. createView builds the tip once and reuses it, and the view binder styles
 * only that view. Both the close button and a root click send a click event and then dismiss; a
 * root click also opens NovelRecommendActivity with fromSource as "from_source". Showing the popup
 * sends an exposure event. pageInfo, if set before an event, adds "page" and "page_type".
 */
package com.vellelor.cata.zyts.guide

import android.content.Context
import android.content.Intent
import android.view.View
import com.vellelor.cata.zyts.recommend.RecommendGuideManager
import com.vellelor.cata.zyts.tip.NovelRecommendTip
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.recommend.NovelRecommendActivity
import org.json.JSONObject

class GuideBarPopup @JvmOverloads constructor(
    private val context: Context,
    private val fromSource: Int,
    delayMillis: Long = -1L
) : BasePopup(context, delayMillis) {

    private var recommendView: NovelRecommendTip? = null
    var pageInfo: Pair<String, String>? = null

    init {
        setViewBinder {
            // recommendView is null until createView has run, so the binder styles nothing before
            // then, and it skips any view that is not the tip's own.
            if (recommendView?.createView() == it) {
                recommendView?.apply {
                    applyDarkTheme()
                    if (fromSource == 1) {
                        setLabelText("热门小说推荐")
                    } else {
                        setLabelText("大家都在看这些书")
                    }
                    setCloseListener {
                        trackClick("关闭")
                        dismiss()
                    }
                    setRootClickListener {
                        trackClick("去看看")
                        val intent = Intent(context, NovelRecommendActivity::class.java)
                        intent.putExtra("from_source", fromSource)
                        context.startActivity(intent)
                        dismiss()
                    }
                }
            }
        }

        setVisibilityListener(object : BasePopup.VisibilityListener {
            override fun onShow() {
                trackExpose()
            }

            override fun onHide() {}
        })
    }

    override fun createView(): View {
        // The first call creates and caches the tip, so later calls return the same view the
        // binder compares against.
        return recommendView?.createView() ?: NovelRecommendTip(context).also {
            recommendView = it
        }.createView()
    }

    private fun trackClick(content: String) {
        // Any exception here is caught, so the dismiss call after trackClick still runs.
        try {
            val params = JSONObject()
            params.put("pointId", "7630")
            pageInfo?.first?.let { params.put("page", it) }
            pageInfo?.second?.let { params.put("page_type", it) }
            params.put("content", content)
            MineRely.sensorsTrack("click_mod_guidebar", params)
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun trackExpose() {
        try {
            val params = JSONObject()
            params.put("pointId", "7631")
            pageInfo?.first?.let { params.put("page", it) }
            pageInfo?.second?.let { params.put("page_type", it) }
            MineRely.sensorsTrack("get_mod_guidebar", params)
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun dismiss() {
        // Records the task state for this fromSource before hiding, on both close and root click.
        RecommendGuideManager.instance.setTaskState(fromSource)
        hide()
    }
}
