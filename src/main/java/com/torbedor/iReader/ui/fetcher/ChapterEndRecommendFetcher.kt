/*
 * Requests book recommendations for the end of a chapter and delivers a BookGroup or a failure to
 * an optional callback on the UI thread. fetch collects the user, book, chapter and refresh flag
 * into a map, signs it, appends it to the recommend endpoint and registers an HTTP listener. That
 * listener checks the response code and parses the body. Each event of code 0 or 5 leads to at
 * most one callback.
 */
package com.torbedor.iReader.ui.fetcher

import com.alibaba.fastjson.JSON
import com.vellelor.cata.zyts.config.BookGroup
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 获取书籍推荐
 */
class ChapterEndRecommendFetcher(private val listener: RecommendCallback?) {

    companion object {
        private const val TAG = "ChapterEndRecommendFetcher"
    }

    interface RecommendCallback {
        fun onSuccess(bookGroup: BookGroup)
        fun onFail()
    }

    private fun dispatchSuccess(config: BookGroup) {
        PluginRely.runOnUiThread {
            listener?.onSuccess(config)
        }
    }

    private fun dispatchFail() {
        PluginRely.runOnUiThread {
            listener?.onFail()
        }
    }

    /**
     * isChange marks a refresh request; for example, isChange = true sends is_change=1 and false
     * sends 0.
     */
    fun fetch(bookId: String, chapterId: String, isChange: Boolean) {
        val mapParams: MutableMap<String, String> = HashMap()
        mapParams["usr"] = Account.getInstance().userName
        mapParams["book_id"] = bookId
        mapParams["chapter_id"] = chapterId //章节id
        mapParams["is_change"] = if (isChange) "1" else "0" //是否是换一换
        // Signing runs after all four entries are set, so any change to the map must happen before
        // this call.
        BaseAccountHandler.addHashSignature(mapParams)
        val url = URL.appendURLParam(URL.URL_CHAPTER_END_RECOMMEND + Util.getUrledParamStr(mapParams, "usr"))
        val listener = object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(i: Int, o: Any?, vararg args: Any) {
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
                            if (code != 0) {
                                dispatchFail()
                                LOG.D(TAG, "ChapterEndRecommendFetcher code is $code")
                                return
                            }
                            // When body is absent, the fallback string is parsed instead, and a
                            // null parse result is treated as failure below.
                            val dataBody = json.optJSONObject("body") ?: ""
                            val data = JSON.parseObject(dataBody.toString(), BookGroup::class.java)
                            if (data == null) {
                                dispatchFail()
                                LOG.D(TAG, "ChapterEndRecommendFetcher parse data,data == null ")
                                return
                            }
                            dispatchSuccess(data)
                        } catch (e: JSONException) {
                            dispatchFail()
                            LOG.D(TAG, "ChapterEndRecommendFetcher parse data exception,$e")
                        } catch (e: com.alibaba.fastjson.JSONException) {
                            dispatchFail()
                            LOG.D(TAG, "ChapterEndRecommendFetcher parse data exception,$e")
                        }
                    }
                }
            }
        }

        // The request is started only here, and the listener above runs once the HTTP layer
        // reports an event.
        PluginRely.getUrlString<PluginRely.IPluginHttpListener>(false, PluginRely.appendURLParam(url), listener, null)
    }
}
