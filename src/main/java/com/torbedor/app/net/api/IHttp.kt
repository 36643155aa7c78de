/*
 * Declares the HTTP client contract: URL building from a Host tag and a path, conversion of
 * parameter maps to query strings with optional encoding and signing, and typed body parsing,
 * which GenericResult uses.
 */
package com.torbedor.app.net.api

import java.lang.reflect.Type

/**
 * Http 客户端
 */
interface IHttp {

    companion object {
        const val basePath: String = "/main/net/http"
        const val netSegment: String = "net"
    }

    /**
     * 域名标记
     */
    enum class Host {
        /**
         * getHostPath uses PHP when it is called with no Host.
         */
        PHP, UC, H5, READ, EVA
    }

    fun notifyUrlParams()

    /**
     * The default body forwards to notifyUrlParams, so implementers only need to supply the new
     * name.
     */
    @Deprecated("重命名为notifyUrlParams")
    fun notifyUrlParamsLegacy() = notifyUrlParams()

    /**
     * 将 [body] 字符串按 [type] 解析
     */
    @Throws(HttpParseException::class)
    fun <T> parseBody(body: String?, type: Type): T?

    /**
     * 获取host
     */
    fun getHostPath(host: Host = Host.PHP): String

    fun buildUrl(host: String, path: String): String

    /**
     * path -> url
     */
    fun resolveUrl(path: String): String?

    fun appendUrlParams(identity: String? = null, params: Map<String, String>? = null): String?

    /**
     * 将 [params] 转换为链接后面的参数
     */
    fun convertParamsToUrl(params: Map<String, String>?, encode: Boolean = true, sign: Boolean = true): String?

    @Deprecated("使用 convertParamsToUrl 替代")
    fun convertParamsSimple(params: Map<String, String>?): String? = convertParamsToUrl(params, encode = true, sign = true)

}
