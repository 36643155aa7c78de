/*
 * Reads the A/B flow version to decide whether the recommendation feature is on and whether the
 * guide should show, logging each decision.
 */
package com.vellelor.cata.zyts.recommend

import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG

internal class GuideStrategy {
    companion object {
        fun isRecommendEnabled(): Boolean {
            val abTest = ABTestUtil.getFlowVersion()
            // Only flow1 and flow2 enable the feature; any other value, null included, gives
            // false.
            when (abTest) {
                "flow1", "flow2" -> {
                    LOG.I("book_recommend_guide", "启用用户首次推荐功能，$abTest")
                    return true
                }

                else -> {
                    LOG.I("book_recommend_guide", "未启用用户首次推荐功能，$abTest")
                    return false
                }
            }
        }

        fun shouldShowGuide(): Boolean {
            // When the manager's isRunning reports a run today, true is returned before the flow
            // version is read.
            if (RecommendGuideManager.instance.isRunning()) {
                LOG.I("book_recommend_guide", "已完成当日引导任务")
                return true
            }

            val guideKey = ABTestUtil.getFlowVersion()
            // null, default and flow2 give true; flow1 and any other value give false.
            when (guideKey) {
                "default", null -> {
                    LOG.I("book_recommend_guide", "总开关未配置，不启用推荐功能，默认策略" + guideKey)
                    return true
                }

                "flow1" -> {
                    return false
                }

                "flow2" -> {
                    LOG.I("book_recommend_guide", "没有引导入口，策略2")
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    }

}
