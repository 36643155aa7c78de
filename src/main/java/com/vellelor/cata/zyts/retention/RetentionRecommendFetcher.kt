/*
 * Loads recommended books for a given book and returns the reply body as a RecommendBookBean2.
 * fetchRecommendBooks collects the user name, the book id and an optional change flag, then
 * hash-signs them. It builds the URL with Util.getUrledParamStr and sends it through PluginRely.
 * The listener parses replies of type 0 or 5 into one failure or success call on the UI thread,
 * and logs every non-null book before success is delivered.
 */
package com.vellelor.cata.zyts.retention

import com.alibaba.fastjson.JSON
import com.vellelor.cata.zyts.bean.RecommendBookBean2
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONException
import org.json.JSONObject

class RetentionRecommendFetcher(private val callback: Callback2?) {

    interface Callback2 {
        fun onSuccess(data: RecommendBookBean2)
        fun onFail()
    }

    fun fetchRecommendBooks(bookId: String, isChange: Boolean) {
        val params = linkedMapOf<String, String>()
        // The user name comes from the current Account instance at call time.
        params.put("usr", Account.getInstance().userName)
        params.put("book_id", bookId)
        // is_change is only sent when isChange is true; false leaves the key out entirely rather
        // than sending "0".
        if (isChange) {
            params["is_change"] = "1"
        }
        // Signing runs after every parameter has been put, just before the URL is built.
        BaseAccountHandler.addHashSignature(params)
        val url =
            URL.appendURLParam(URL.URL_RETENTION_RECOMMEND_BOOK + Util.getUrledParamStr(params, "usr"))
        PluginRely.getUrlString(false, url, object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(msgType: Int, result: Any?, vararg objects: Any?) {
                when (msgType) {
                    0 -> {
                        deliverFailure()
                    }
                    5 -> {
                        try {
                            val jsonStr = result.toString()
                            val jsonObj = JSONObject(jsonStr)
                            LOG.D(TAG, jsonObj.toString())
                            // Any code other than 0, including the -1 default for a missing code,
                            // ends in onFail.
                            val code = jsonObj.optInt("code", -1)
                            if (code != 0) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG code is $code")
                                return
                            }
                            val data = JSON.parseObject(
                                jsonObj.optJSONObject("body")?.toString() ?: "",
                                RecommendBookBean2::class.java
                            )
                            if (data == null) {
                                deliverFailure()
                                LOG.D(TAG, "$TAG parse data,data == null ")
                            } else {
                                // Items are logged before delivery, so the log shows what the
                                // callback received.
                                logItems(data)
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

    private fun deliverData(data: RecommendBookBean2) {
        PluginRely.runOnUiThread { callback?.onSuccess(data) }
    }

    private fun deliverFailure() {
        PluginRely.runOnUiThread { callback?.onFail() }
    }

    private fun logItems(data: RecommendBookBean2?) {
        // Null entries are skipped, but indexes still count them: books [a, null, b] logs index 0
        // and index 2.
        data?.books?.forEachIndexed { index, item ->
            item?.let {
                LOG.D(TAG, "$TAG item:index:$index,bookBean:${item}")
            }

        }
    }

    companion object {

        private const val TAG = "RetentionRecommendFetcher"
    }
}
