/*
 * Sealed base for network errors that carry a code; stage maps each of the four subclasses to the
 * phase in which the error arose.
 */
package com.torbedor.app.net.api

import kotlin.jvm.JvmOverloads

/**
 * 网络异常基类
 */
sealed class HttpException @JvmOverloads protected constructor(
    val code: Int,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    companion object {
        const val STAGE_BUILD = 1
        const val STAGE_REQUEST = 2
        const val STAGE_RESPONSE = 3
        const val STAGE_PARSE = 4
    }

    /**
     * Computed in the base constructor from the runtime subclass, so the stage of an instance
     * never changes.
     */
    val stage: Int = when (this) {
        is HttpBuildException -> STAGE_BUILD
        is HttpRequestException -> STAGE_REQUEST
        is HttpResponseException -> STAGE_RESPONSE
        is HttpParseException -> STAGE_PARSE
    }

}
