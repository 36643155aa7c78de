package com.vellelor.cata.zyts.telemetry

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.BaseTrace

/**
 * 广告 SDK 初始化
 */
data class AdInitTrace(

    /**
     * 广告来源
     */
    @SerializedName("ad_from") val ad_from: String,

    /**
     * 类型
     */
    @SerializedName("type") val type: String,

) : BaseTrace("ad_init")
