/*
 * Caches one AuthorThankBean per instance and answers display checks from it, so every check is
 * false and every getter null until a fetch succeeds. fetchRewards loads the config once through
 * GiftConfigFetcher, while per-scene guide flags are stored apart in SPHelperTemp under keys built
 * from the scene name.
 */
package com.torbedor.iReader.read.ui.manager

import android.text.TextUtils
import com.vellelor.cata.zyts.retention.GiftConfigFetcher
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.read.ui.bean.AuthorThankBean

class GiftRewardsManager {
    /**
     * Set only by a successful fetch and never cleared here, so later fetches keep the first
     * config received.
     */
    private var mConfig: AuthorThankBean? = null

    enum class GuideScene {
        MORE,
        MORE_REWARDS
    }

    companion object {
        const val TAG = "GiftRewardsManager"
        private const val SCENE_KEY_PREFIX = "gift_rewards_guide_scene_of_"
    }

    /**
     * Key example: scene MORE is stored under gift_rewards_guide_scene_of_MORE.
     */
    fun setGuideShown(scene: GuideScene, shown: Boolean) {
        SPHelperTemp.getInstance().setBoolean("$SCENE_KEY_PREFIX${scene.name}", shown)
    }

    fun isGuideShown(scene: GuideScene): Boolean {
        return SPHelperTemp.getInstance().getBoolean("$SCENE_KEY_PREFIX${scene.name}", false)
    }

    fun isReadyToShow(): Boolean {
        val config = mConfig
        return config != null && config.show && !TextUtils.isEmpty(config.url)
    }

    fun isEnabled(): Boolean {
        val config = mConfig
        return config != null && config.targetBook && !config.showAuthorThank
    }

    private fun hasValidConfig(): Boolean {
        return !TextUtils.isEmpty(mConfig?.authorThankContent)
                && !TextUtils.isEmpty(mConfig?.authorThankUrl)
    }

    fun shouldShowGuide(): Boolean {
        val config = mConfig
        // Needs showAuthorThank to be true, the reverse of what isEnabled requires, plus non-empty
        // thank content and URL.
        return config != null && config.showAuthorThank && hasValidConfig()
    }

    fun getTargetUrl(): String? = mConfig?.url

    fun getConfig(): AuthorThankBean? = mConfig

    fun fetchRewards(
        curBookPos: Int,
        curChapterIndex: Int,
        callback: GiftConfigFetcher.Callback?
    ) {
        // Non-positive positions return without ever calling the callback.
        if (curBookPos <= 0) {
            return
        }
        if (mConfig == null) {
            GiftConfigFetcher(object : GiftConfigFetcher.Callback {
                override fun onSuccess(config: AuthorThankBean) {
                    mConfig = config
                    callback?.onSuccess(config)
                }
                override fun onFail() {
                    callback?.onFail()
                }
            }).fetch(curBookPos, curChapterIndex)
        } else {
            // A cached config is returned at once, whatever book or chapter is passed.
            callback?.onSuccess(mConfig!!)
        }
    }

    fun getSubtitle(): String? = mConfig?.authorThankUrl
}
