/*
 * Requests the retention configuration from the server and reports the result to a FetchCallback
 * on the UI thread. fetch builds a signed URL through PluginRely and issues the request. The HTTP
 * listener then turns event 5 responses into a ConfigBean and treats event 0 as failure. A
 * response succeeds only when its code is 0 and its body parses to a non-null bean; every other
 * outcome goes through postFailure.
 */
package com.vellelor.cata.zyts.retention

import com.alibaba.fastjson.JSON
import com.vellelor.cata.zyts.bean.ConfigBean
import com.vellelor.cata.zyts.util.UrlParamUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener may be null, in which case results are dropped without notice.
 */
class RetentionConfigFetcher(private val listener: FetchCallback?) {

    companion object {
        private const val TAG = "RetentionConfigFetcher"
    }

    interface FetchCallback {
        fun onSuccess(data: ConfigBean)
        fun onFail()
    }

    /**
     * Callbacks are posted to the UI thread, so the listener can update views directly.
     */
    private fun postSuccess(data: ConfigBean) {
        PluginRely.runOnUiThread {
            listener?.onSuccess(data)
        }
    }

    private fun postFailure() {
        PluginRely.runOnUiThread {
            listener?.onFail()
        }
    }

    fun fetch() {
        val params = mutableMapOf<String, String>()
        // The params map starts empty and is filled by addSignParam. It is then joined onto the
        // URL after "&", and the result passes through appendURLParam a second time.
        val baseUrl = PluginRely.appendURLParam(URL.URL_RETENTION_CONFIG)

        PluginRely.addSignParam(baseUrl, params)
        val url = "$baseUrl&${UrlParamUtil.joinParams(params, "")}"
        PluginRely.getUrlString(
            false,
            PluginRely.appendURLParam(url),
            object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(
                    event: Int,
                    msg: Any?,
                    vararg args: Any?
                ) {
                    // 事件 5 表示收到响应数据，事件 0 表示请求失败，其余事件忽略
                    when (event) {
                        5 -> {
                            val resultStr = msg.toString()
                            try {
                                val json = JSONObject(resultStr)
                                LOG.D(TAG, json.toString())

                                // A missing code defaults to -1, so only an explicit 0 moves on to
                                // parsing.
                                val code = json.optInt("code", -1)
                                if (code != 0) {
                                    postFailure()
                                    LOG.D(TAG, "RetentionConfigFetcher code is $code")
                                    return
                                }

                                // 处理 body 数据，转换成 ConfigBean 对象
                                val body = (json.optJSONObject("body") ?: "").toString()

                                val data = JSON.parseObject<ConfigBean>(
                                    body,
                                    ConfigBean::class.java
                                )
                                // A null parse result is reported as failure rather than passed to
                                // onSuccess.
                                if (data == null) {
                                    postFailure()
                                    LOG.D(
                                        TAG,
                                        "RetentionConfigFetcher parse data,data == null "
                                    )
                                    return
                                }

                                // 调用 postSuccess 回调给接口方
                                postSuccess(data)
                            } catch (e: JSONException) {
                                postFailure()
                                LOG.D(TAG, "RetentionConfigFetcher parse data exception,$e")
                            }
                        }

                        0 -> {
                            // 请求失败，通知失败
                            postFailure()
                        }
                    }
                }
            },
            null
        )
    }

}
