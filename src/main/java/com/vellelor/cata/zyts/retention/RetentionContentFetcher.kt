/*
 * Asks the server to add a book to the shelf and returns the reply body parsed as a Chapter.
 * addBookToShelf signs bookId and bookName, appends them as the query, and sends the request
 * through PluginRely. The listener maps each reply of type 0 or 5 to one success or failure call.
 * deliverData and deliverFailure post that call to the UI thread, and with a null callback nothing
 * is reported.
 */
package com.vellelor.cata.zyts.retention

import com.alibaba.fastjson.JSON
import com.vellelor.cata.zyts.bean.Chapter
import com.vellelor.cata.zyts.util.UrlParamUtil
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONException
import org.json.JSONObject

class RetentionContentFetcher(private val callback: Callback2?) {

    interface Callback2 {
        fun onSuccess(data: Chapter)
        fun onFail()
    }

    fun addBookToShelf(bookId: String, bookName: String) {
        // Both values go in unencoded here, and the linked map fixes their order in the query as
        // bookId, then bookName.
        val params = linkedMapOf<String, String>().apply {
            this["bookId"] = bookId
            this["bookName"] = bookName
        }
        val signUrl = PluginRely.appendURLParam(URL.URL_RETENTION_ADD_BOOK_SELF)
        PluginRely.addSignParam(signUrl, params)
        val requestUrl = PluginRely.appendURLParam("$signUrl&${UrlParamUtil.toQueryString(params, "")}")
        PluginRely.getUrlString(false, requestUrl, object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(msgType: Int, result: Any?, vararg objects: Any?) {
                // Type 0 means failure and type 5 carries the reply text; other types trigger no
                // callback.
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
                            // A missing code defaults to -1, so only an explicit 0 reaches
                            // parsing.
                            if (code != 0) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG code is $code")
                                return
                            }
                            // A null result, for example from an absent body, is turned into
                            // onFail rather than passed on.
                            val data = JSON.parseObject(
                                jsonObj.optJSONObject("body")?.toString() ?: "",
                                Chapter::class.java
                            )
                            if (data == null) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG parse data,data == null ")
                            } else {
                                deliverData(data)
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

    private fun deliverData(data: Chapter) {
        // Posting keeps the callback on the UI thread regardless of where the listener runs.
        PluginRely.runOnUiThread { callback?.onSuccess(data) }
    }

    private fun deliverFailure() {
        PluginRely.runOnUiThread { callback?.onFail() }
    }

    companion object {
        private const val TAG = "RetentionContentFetcher"
    }
}
