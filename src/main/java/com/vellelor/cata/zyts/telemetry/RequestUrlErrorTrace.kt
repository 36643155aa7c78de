package com.vellelor.cata.zyts.telemetry

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.BaseTrace

/**
 * 请求 url 缺少参数
 */
class RequestUrlErrorTrace(

    /**
     * 出错的位置
     */
    @SerializedName("error_location") val error_location: String,

    /**
     * 参数
     */
    @SerializedName("parameters_ext") val params: String,

) : BaseTrace("request_url_has_no_parameters")
