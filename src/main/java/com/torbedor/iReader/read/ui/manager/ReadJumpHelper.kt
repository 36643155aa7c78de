/*
 * Static helpers used by the reader. Two of them open a URL in ActivityContainer, either as a
 * transparent overlay with no transition or as a normal page. Both run on the UI thread of the
 * given activity or, when none is given, the current one. Another appends the book and chapter
 * position to a URL as query parameters. The last sends a click tracking event with the same book
 * and chapter fields.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.activity.ActivityContainer
import org.json.JSONObject

/**
 * 阅读器中跳转工具类。
 */
class ReadJumpHelper {

    companion object {

        /**
         * 打开 web 页（透明背景）
         * @param activity null 则从 APP layer 中取 Activity
         * @param url 要打开的 url
         */
        fun openWebTransparent(activity: Activity?, url: String) {
            // When both the given activity and the current activity are null, nothing is opened
            // and no error is raised.
            val topActivity = activity ?: APP.getCurrActivity()
            topActivity ?: return
            // runOnUiThread lets callers use this from any thread, because startActivity then runs
            // on the main thread.
            topActivity.runOnUiThread { startWebActivityTransparent(topActivity, url) }
        }

        /**
         * 打开 web 页
         * @param activity null 则从 APP layer 中取 Activity
         * @param url 要打开的 url
         */
        fun openWebPage(activity: Activity?, url: String) {
            val topActivity = activity ?: APP.getCurrActivity() ?: return
            topActivity.runOnUiThread { startWebActivity(topActivity, url) }
        }

        /**
         * 拼接当前阅读位置信息到 url，返回拼接后的 url
         */
        fun buildJumpUrl(
            url: String,
            bookId: String,
            bookName: String?,
            chapterId: String,
            chapterName: String?,
        ): String {
            // A linked map keeps insertion order, so the parameters are appended as book_id,
            // book_name, chapter_id and then chapter_name.
            val paramMap = linkedMapOf<String, String?>()
            paramMap["book_id"] = bookId
            paramMap["book_name"] = bookName
            paramMap["chapter_id"] = chapterId
            paramMap["chapter_name"] = chapterName
            val urlSuffix = getUrlSeparator(url)
            return if (!TextUtils.isEmpty(urlSuffix)) {
                url + urlSuffix + Util.getUrledParamStr(paramMap, "")
            } else {
                url + Util.getUrledParamStr(paramMap, "")
            }
        }

        /** 透明悬浮容器启动 web */
        private fun startWebActivityTransparent(context: Activity, url: String) {
            // These flags open the container with a transparent background, no title, no
            // pull-to-refresh and no exit animation.
            val intent = Intent(context, ActivityContainer::class.java).apply {
                putExtra("url", url)
                putExtra("isTransparentContainer", true)
                putExtra("isShowPullToRefresh", false)
                putExtra("needHandleImmersive", false)
                putExtra("isShowTitle", false)
                putExtra("disable_exit_anim", true)
            }
            context.startActivity(intent)
            // Zero enter and exit animations make the overlay appear without a visible transition.
            Util.overridePendingTransition(context, 0, 0)
        }

        /** 普通方式启动 web */
        private fun startWebActivity(context: Activity, url: String) {
            val intent = Intent(context, ActivityContainer::class.java)
            intent.putExtra("url", url)
            intent.putExtra("needHandleImmersive", false)
            intent.putExtra("isShowTitle", false)
            intent.putExtra("disable_exit_anim", true)
            context.startActivity(intent)
            // Unlike the transparent variant, this one uses the app's standard activity
            // transition.
            Util.setStartActivitTransition(context)
        }

        /**
         * 判断要跳转的 url 需要用 & 还是 ? 拼接；为 null 时表示 url 已结尾无需再拼接。
         */
        private fun getUrlSeparator(url: String): String? {
            return when {
                // A URL ending in "&" returns null even when it has no "?", so the parameters are
                // appended directly after the "&".
                url.endsWith("?") || url.endsWith("&") -> null
                url.contains("?") -> "&"
                else -> "?"
            }
        }

        /** 阅读器点击跳转埋点 */
        fun sendClickReadContent(
            bookId: String,
            bookName: String?,
            chapterId: String,
            chapterName: String?,
            position: String,
            content: String,
        ) {
            // Any exception while building or sending the event is swallowed, so tracking can
            // never break the caller's jump. book_name and cid_name are added only when they are
            // non-empty, and all other fields are always sent.
            try {
                val jsonObject = JSONObject()
                jsonObject.put("page", "阅读器")
                jsonObject.put("page_type", "read")
                jsonObject.put("book_id", bookId)
                if (!TextUtils.isEmpty(bookName)) {
                    jsonObject.put("book_name", bookName)
                }
                jsonObject.put("cid", chapterId)
                if (!TextUtils.isEmpty(chapterName)) {
                    jsonObject.put("cid_name", chapterName)
                }
                jsonObject.put("position", position)
                jsonObject.put("content", content)
                MineRely.sensorsTrack("click_read_content", jsonObject)
            } catch (_: Exception) {
            }
        }
    }

}
