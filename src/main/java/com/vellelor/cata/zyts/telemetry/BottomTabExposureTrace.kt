package com.vellelor.cata.zyts.telemetry

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.BaseTrace

/**
 * 曝光底部tab
 */
class BottomTabExposureTrace(

    /**
     * 名称
     */
    @SerializedName("publish") val name: String,

    /**
     * 底部tab id
     */
    @SerializedName("bottom_id") val id: String

) : BaseTrace("exposure_bottom_tab")
