/*
 * Wraps a raw JSON response string and parses code, msg and body lazily on first access. getBody
 * and getBodyOrNull release the body only when code equals SUCCESS_CODE, unless ignoreCode is set.
 */
package com.torbedor.app.net.api

import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

/**
 * 接口返回结果，按需解析 json 中的 code、msg、body
 */
class GenericResult<Body>(
    val origin: String?,
    private val type: Type
) {
    companion object {
        const val SUCCESS_CODE: Int = 0
        const val ERROR_CODE: Int = -1
    }

    val json: JSONObject by lazy {
        try {
            // A null or malformed origin yields an empty JSONObject, so code then falls back to
            // ERROR_CODE and msg to an empty string.
            JSONObject(origin ?: "")
        } catch (ignore: JSONException) {
            JSONObject()
        }
    }

    val code: Int by lazy {
        json.optInt("code", ERROR_CODE)
    }

    val msg: String by lazy {
        json.optString("msg")
    }

    val body: Body? by lazy {
        try {
            http().parseBody(json.optString("body"), type)
        } catch (ignore: HttpParseException) {
            // Kept so that getBody can rethrow the real parse failure; it stays null until the
            // body lazy has been evaluated.
            parseError = ignore
            null
        }
    }

    private var parseError: HttpParseException? = null

    @Throws(HttpParseException::class)
    fun getBody(
        ignoreCode: Boolean = false
    ): Body {
        if (ignoreCode || code == SUCCESS_CODE) {
            // body is read before parseError, so the lazy parse has already run and any parse
            // failure is rethrown instead of the generic "body == null" error.
            return body ?: throw parseError ?: HttpParseException(code, "body == null")
        } else {
            throw HttpParseException(code, msg)
        }
    }

    fun getBodyOrNull(
        ignoreCode: Boolean = false
    ): Body? {
        return if (ignoreCode || code == SUCCESS_CODE) body else null
    }
}
