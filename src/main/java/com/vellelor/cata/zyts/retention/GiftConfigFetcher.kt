/*
 * Fetches the gift-reward configuration for one book chapter and returns it as an AuthorThankBean.
 * fetch builds a signed query from the book and chapter ids and sends it through PluginRely. The
 * listener turns a reply of type 0 or 5 into exactly one call to deliverConfig or deliverFailure,
 * and both post the callback onto the UI thread. With a null callback, results are dropped.
 */
package com.vellelor.cata.zyts.retention

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.ui.bean.AuthorThankBean
import com.torbedor.iReader.tools.LOG
import com.vellelor.cata.zyts.util.UrlParamUtil
import org.json.JSONException
import org.json.JSONObject

class GiftConfigFetcher(private val callback: Callback?) {

    interface Callback {
        fun onSuccess(config: AuthorThankBean)
        fun onFail()
    }

    fun fetch(bookId: Int, chapterId: Int) {
        // The ids are sent as decimal strings, and the linked map keeps book_id ahead of
        // chapter_id in the query.
        val params = linkedMapOf<String, String>().apply {
            this["book_id"] = bookId.toString()
            this["chapter_id"] = chapterId.toString()
        }
        val url = PluginRely.appendURLParam(URL.URL_GIFT_REWARDS_CONFIG)
        PluginRely.addSignParam(url, params)
        var requestUrl = PluginRely.appendURLParam("$url&${UrlParamUtil.toQueryString(params, "")}")
        PluginRely.getUrlString(false, PluginRely.appendURLParam(requestUrl), object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(msgType: Int, result: Any?, vararg objects: Any?) {
                // Type 0 is reported as a failure and type 5 carries the response text; any other
                // type is ignored, so no callback fires for it.
                when (msgType) {
                    0 -> {
                        deliverFailure()
                    }
                    5 -> {
                        try {
                            val jsonStr = result.toString()
                            val jsonObj = JSONObject(jsonStr)
                            LOG.D(TAG, jsonObj.toString())
                            val code = jsonObj.optInt("code", -1)
                            // A missing or non-numeric code reads as -1, so it fails just as any
                            // non-zero code does.
                            if (code != 0) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG code is $code")
                                return
                            }
                            // Only the body object is mapped onto the bean, and a null parse
                            // result is routed to onFail below.
                            val data = JSON.parseObject(
                                jsonObj.optJSONObject("body")?.toString() ?: "",
                                AuthorThankBean::class.java
                            )
                            if (data == null) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG parse data,data == null ")
                            } else {
                                deliverConfig(data)
                            }

                        } catch (ex: JSONException) {
                            deliverFailure()
                            LOG.D(TAG, "$TAG parse data exception,$ex")
                        }
                    }
                }
            }
        }, null)
    }

    private fun deliverConfig(config: AuthorThankBean) {
        // Callbacks run on the UI thread, whatever thread the HTTP listener fires on.
        PluginRely.runOnUiThread { callback?.onSuccess(config) }
    }

    private fun deliverFailure() {
        PluginRely.runOnUiThread { callback?.onFail() }
    }

    companion object {
        private const val TAG = "GiftConfigFetcher"
    }

}
