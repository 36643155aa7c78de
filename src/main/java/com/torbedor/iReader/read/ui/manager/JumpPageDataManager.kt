/*
 * Caches the config from RetentionConfigFetcher. loadPageData starts a fetch whose callback stores
 * the result on success or clears it on failure, and getPageData returns whatever is currently
 * cached, which is null until a fetch succeeds.
 */
package com.torbedor.iReader.read.ui.manager

import com.vellelor.cata.zyts.bean.ConfigBean
import com.vellelor.cata.zyts.retention.RetentionConfigFetcher

object JumpPageDataManager {


    private var pageData: ConfigBean? = null

    fun getPageData(): ConfigBean? {
        return pageData
    }

    fun loadPageData() {
        RetentionConfigFetcher(PageDataCallback()).fetch()
    }

    private class PageDataCallback : RetentionConfigFetcher.FetchCallback {

        override fun onSuccess(data: ConfigBean) {
            pageData = data
        }

        override fun onFail() {
            pageData = null
        }
    }
}
