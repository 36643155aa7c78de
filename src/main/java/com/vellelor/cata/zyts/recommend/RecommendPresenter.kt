/*
 * Loads the new-user book list for a NovelRecommendFragment and passes it to the view.
 * onViewCreated starts the first load; refresh, refreshIfAttached, loadIfAttached and both request
 * replies return early when the view is no longer attached.
 */
package com.vellelor.cata.zyts.recommend

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.vellelor.cata.zyts.booklist.BookListResult
import com.vellelor.cata.zyts.request.NewUserRequest
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.ui.presenter.FragmentPresenter

class RecommendPresenter(view: NovelRecommendFragment) : FragmentPresenter<NovelRecommendFragment>(view) {

    private val mDataSource = NewUserRequest()
    /**
     * Always true, so onViewCreated and refreshIfAttached show the loading state before each
     * request.
     */
    private val refreshOnAttach = true
    
    fun getActivity(): Activity? {
        return if (isViewAttached) getView()?.getActivity() else null
    }
    
    fun refreshIfAttached() {
        if (!isViewAttached) {
            return
        }
        refresh(refreshOnAttach)
    }

    fun loadRecommendations() {
        mDataSource.requestNewUser(object : NewUserRequest.RequestCallback<BookListResult> {
            override fun onSuccess(data: BookListResult?) {
                if (!isViewAttached) {
                    return
                }
                // If isNewStyleByKeyB holds, the fragment came from the user guide, and this user
                // name has no stored flag yet, the first listed book is opened. The flag is set
                // even when that book has no url, so this happens at most once per user name.
                val opened = SPHelper.getInstance().getBoolean("hasOpenBookFromGuide_" + Account.getInstance().userName, false)
                val key = ABTestUtil.isNewStyleByKeyB() && getView().isFromUserGuide()
                if (key && !opened) {
                    val firstBook = data?.books?.getOrNull(0)
                    firstBook?.url?.let {
                        BookOpener.openBook(it, null)
                    }
                    SPHelper.getInstance().setBoolean("hasOpenBookFromGuide_" + Account.getInstance().userName, true)
                }

                view?.onDataLoaded(data, false, false)
                lastResult = data
            }

            override fun onFail(code: Int, msg: String?) {
                if (!isViewAttached) {
                    return
                }
                // A failure only stops the refresh indicator, and the view keeps the data it
                // already had.
                view?.setRefreshing(false)
            }
        })
    }
    
    fun loadIfAttached() {
        if (!isViewAttached) {
            return
        }
        loadRecommendations()
    }
    
    fun refresh(showLoading: Boolean) {
        if (!isViewAttached) {
            return
        }
        if (showLoading) view?.showLoading()
        loadRecommendations()
    }
    
    private var lastResult: BookListResult? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh(refreshOnAttach)
    }
}
