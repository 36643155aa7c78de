/*
 * Requests the chapter-end reading configuration from the server and reports the outcome to an
 * optional callback. fetch builds a signed URL and registers an HTTP listener. The listener parses
 * the response envelope, checks its code, converts the body into a ReadingConfig and routes the
 * result through dispatchSuccess or dispatchFail, and both of those post to the UI thread. With a
 * null callback the request still runs, but the result is dropped.
 */
package com.torbedor.iReader.ui.fetcher

import com.alibaba.fastjson.JSON
import com.vellelor.cata.zyts.config.ReadingConfig
import com.vellelor.cata.zyts.util.UrlParamUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 获取章末配置接口
 */
class ChapterEndConfigFetcher(private val listener: ConfigCallback?) {

    companion object {
        private const val TAG = "ChapterEndConfigFetcher"
    }

    interface ConfigCallback {
        fun onSuccess(config: ReadingConfig)
        fun onFail()
    }

    private fun dispatchSuccess(config: ReadingConfig) {
        PluginRely.runOnUiThread {
            listener?.onSuccess(config)
        }
    }

    private fun dispatchFail() {
        PluginRely.runOnUiThread {
            listener?.onFail()
        }
    }

    fun fetch() {

        // LinkedHashMap keeps insertion order, so the entries added during signing are joined in
        // the order they were added.
        val mapParams = LinkedHashMap<String, String>()
        val url = PluginRely.appendURLParam(URL.URL_CHAPTER_END_CONFIG)
        PluginRely.addSignParam(url, mapParams)
        val urlStr = PluginRely.appendURLParam(url + "&" + UrlParamUtil.joinParams(mapParams, ""))
        // This local listener shadows the constructor property, but the dispatch helpers still
        // reach the property because they are class members.
        val listener = object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(i: Int, o: Any?, vararg args: Any) {
                // Event codes other than 0 and 5 are ignored, so neither callback fires for them.
                when (i) {
                    // 请求出错
                    0 -> {
                        dispatchFail()
                    }

                    // 收到数据
                    5 -> {
                        val dataStr = o.toString()
                        try {
                            val json = JSONObject(dataStr)
                            LOG.D(TAG, json.toString())


                            val code = json.optInt("code", -1)
                            // Any code other than 0 fails, including the -1 used when the field is
                            // missing. The return leaves onHttpEvent, so only one callback fires
                            // for the response.
                            if (code != 0) {
                                dispatchFail()
                                LOG.D(TAG, "ChapterEndConfigFetcher code is $code")
                                return
                            }
                            val dataBody = json.optJSONObject("body") ?: ""
                            val data = JSON.parseObject(dataBody.toString(), ReadingConfig::class.java)
                            if (data == null) {
                                dispatchFail()
                                LOG.D(TAG, "ChapterEndConfigFetcher parse data,data == null ")
                                return
                            }
                            dispatchSuccess(data)
                        } catch (e: JSONException) {
                            dispatchFail()
                            LOG.D(TAG, "ChapterEndConfigFetcher parse data exception,$e")
                        } catch (e: com.alibaba.fastjson.JSONException) {
                            dispatchFail()
                            LOG.D(TAG, "ChapterEndConfigFetcher parse data exception,$e")
                        }
                    }
                }
            }
        }

        PluginRely.getUrlString<PluginRely.IPluginHttpListener>(false, PluginRely.appendURLParam(
            urlStr), listener, null)
    }

}
