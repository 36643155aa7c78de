/*
 * Passes the new-user request's outcome to the shared RecommendGuideManager instance: a failure or
 * a null result counts as false, otherwise the result's show flag is passed on.
 */
package com.vellelor.cata.zyts.recommend

import com.vellelor.cata.zyts.booklist.BookListResult
import com.vellelor.cata.zyts.request.NewUserRequest

internal class GuideFetchCallback : NewUserRequest.RequestCallback<BookListResult> {
    override fun onFail(code: Int, msg: String?) {
        RecommendGuideManager.dispatchResult(RecommendGuideManager.instance, false)
    }

    override fun onSuccess(data: BookListResult?) {
        RecommendGuideManager.dispatchResult(RecommendGuideManager.instance, data?.show ?: false)
    }
}
