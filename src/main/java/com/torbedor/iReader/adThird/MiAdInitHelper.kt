/*
 * Initializes the Mimo ad SDK and sets a volatile flag so later calls skip it. init() returns
 * early when the application has no context. Otherwise it continues only if the config switch
 * allows ad init, the flag is still false, and AdUtil approves the channel name from
 * getChannelName(). The SDK gets a controller that refuses location access but allows Wi-Fi state,
 * and a callback that only logs the result.
 */
package com.torbedor.iReader.adThird

import com.vellelor.cata.zyts.config.ConfigSwitch
import com.miui.zeus.mimo.sdk.MimoCustomController
import com.miui.zeus.mimo.sdk.MimoLocation
import com.miui.zeus.mimo.sdk.MimoSdk
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.tools.LOG

/**
 * 描述：小米 Mimo 广告 SDK 初始化，只初始化一次
 */
object MiAdInitHelper {

    private const val initLogTag = "ad_SdkInit_MiAd"

    @Volatile
    private var initialized: Boolean = false

    fun init() {
        if (IreaderApplication.getInstance().getContext() == null) {
            return
        }
        // The checks short-circuit left to right, so AdUtil.canInitAdSdk is consulted only when
        // the switch allows init and the flag is still false.
        val adinitEnable = ConfigSwitch.isAdInitAllowed() && !initialized && AdUtil.canInitAdSdk(getChannelName())
        if (adinitEnable) {
            MimoSdk.init(IreaderApplication.getInstance().getContext(), MiAdCustomController(), MiAdInitCallback())
            MimoSdk.setDebugOn(false)
            // The flag is set once MimoSdk.init returns, not in the success callback, so a failed
            // init still blocks later attempts.
            initialized = true
        }
    }

    fun getChannelName(): String {
        return "XIAOMI"
    }

    class MiAdInitCallback : MimoSdk.InitCallback {
        override fun fail(code: Int, msg: String) {
            LOG.E(initLogTag, "MimoSdk init fail, code=$code,msg=$msg")
        }

        override fun success() {
            LOG.E(initLogTag, "MimoSdk init success")
        }
    }

    class MiAdCustomController : MimoCustomController() {
        override fun isCanUseLocation(): Boolean {
            return false
        }

        override fun getMimoLocation(): MimoLocation? {
            return null
        }

        override fun alist(): Boolean {
            return true
        }

        override fun isCanUseWifiState(): Boolean {
            return true
        }
    }
}
