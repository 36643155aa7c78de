/*
 * Shows a full-page list of recommended books loaded through RecommendPresenter and rendered by
 * OneListAdapter, where a tap opens the book and sends a click event. The collapsing toolbar is
 * pinned while the page loads. onListShown lets it scroll, and the title appears only once the app
 * bar is fully collapsed. Back press and the close icon both go through exitPage, which opens the
 * bookstore first when the page was opened from the user guide, then finishes the activity.
 * onResume fills mPage and mPageType, which both tracking helpers send with their events.
 */
package com.torbedor.iReader.recommend.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vellelor.cata.zyts.R
import com.vellelor.cata.zyts.booklist.BookListResult
import com.vellelor.cata.zyts.booklist.RecommendFormatter
import com.vellelor.cata.zyts.loadmore.LoadMoreFooter as ErrorView
import com.vellelor.cata.zyts.recommend.GuideStrategy
import com.vellelor.cata.zyts.recommend.RecommendGuideManager
import com.vellelor.cata.zyts.recommend.RecommendPresenter
import com.google.android.material.appbar.AppBarLayout
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.bookshelf.ui.ShelfDialogs
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.ui.fragment.ListFragment
import com.torbedor.iReader.ui.view.LoadingFooterView
import org.json.JSONObject

class NovelRecommendFragment : ListFragment<BookListResult, RecommendPresenter>() {

    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var appBarLayout: AppBarLayout? = null

    init {
        setPresenter(RecommendPresenter(this))
    }

    /**
     * Builds the click event from the page fields set in onResume; the book name and id are added
     * only when non-null, and any Exception is swallowed so a tracking failure cannot break the
     * click.
     */
    private fun trackContentClick(bookId: String?, bookName: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("pointId", "7734")
            jsonObject.put("page", mPage)
            jsonObject.put("position", "推荐书籍")
            jsonObject.put("page_type", mPageType)
            if (bookName != null) {
                jsonObject.put("book_name", bookName)
            }
            if (bookId != null) {
                jsonObject.put("book_id", bookId)
            }
            MineRely.sensorsTrack("click_watchingrecommend_content", jsonObject)
        } catch (th: Exception) {
        }
    }

    /**
     * Shared by back press and the toolbar close icon. The bookstore is opened only for the
     * user-guide entry, but the hosting activity is finished in every case.
     */
    private fun exitPage() {
        if (isFromUserGuide()) {
            openBookstore()
        }
        activity?.finish()
    }

    private fun trackPageEnter() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("pointId", "7520")
            jsonObject.put("page", mPage)
            jsonObject.put("page_type", mPageType)
            MineRely.sensorsTrack("enter_watchingrecommend_page", jsonObject)
        } catch (th: Exception) {
        }
    }

    private fun openBookstore() {
        activity?.let { context ->
            ShelfDialogs.openPage(context, "bookstore")
        }
    }

    /**
     * Expects the collapsing layout to be the first child of the AppBarLayout, and returns
     * silently if it or its AppBarLayout.LayoutParams are absent. A flags value of 0 pins the
     * header.
     */
    private fun setToolbarScrollEnabled(enable: Boolean) {
        val appBarLayout = appBarLayout ?: return
        val collapsingToolbarLayout = appBarLayout.getChildAt(0) ?: return
        val layoutParams = collapsingToolbarLayout.layoutParams as? AppBarLayout.LayoutParams ?: return
        if (enable) {
            layoutParams.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        } else {
            layoutParams.scrollFlags = 0
        }
        // The params must be reassigned so the view picks up the changed flags; mutating them
        // alone does not relayout.
        collapsingToolbarLayout.layoutParams = layoutParams
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // Clicks arriving after the fragment has detached are dropped. The book id comes from the
        // RecommendFormatter extension and is null when the book is null.
        return OneListAdapter { book ->
            if (activity == null) {
                return@OneListAdapter
            }
            BookOpener.open(book?.url, null)
            trackContentClick(book?.let { with(RecommendFormatter) { it.getBookId() } }, book?.name)
        }
    }

    override fun createErrorView(): ErrorView {
        // activity!! throws if the error view is created while the fragment is detached.
        return LoadingFooterView(activity!!).apply {
            setRetryListener {
                reloadData()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            // Unlike exitPage, this path opens the bookstore without checking isFromUserGuide.
            setReadyListener {
                openBookstore()
                activity?.finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    fun isFromUserGuide(): Boolean {
        // Missing arguments or a missing key both yield false.
        return arguments?.getBoolean("is_from_user_guide", false) ?: false
    }

    override fun loadMore() {
        mPresenter.loadIfAttached()
    }

    override fun onBackPress(): Boolean {
        exitPage()
        // Returning true consumes the back press, so exitPage alone decides how the page closes.
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_novel_recommend, container, false)
    }

    /**
     * isFirstPage and isStart are ignored, so each result replaces the adapter's list instead of
     * being appended.
     */
    override fun onDataLoaded(result: BookListResult?, isFirstPage: Boolean, isStart: Boolean) {
        (mAdapter as? OneListAdapter)?.setPageData(result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cached guide result is cleared only when the recommend strategy is on and the page
        // came from the user guide.
        if (GuideStrategy.isRecommendEnabled() && isFromUserGuide()) {
            RecommendGuideManager.clearCachedResult()
        }
    }

    override fun onContentViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        toolbar = view?.findViewById(R.id.toolbar)
        appBarLayout = view?.findViewById(R.id.appBarLayout)
        toolbarTitle = view?.findViewById(R.id.toolbar_title)

        toolbar?.setNavigationIcon(R.drawable.ic_close_white)
        toolbar?.setNavigationOnClickListener {
            exitPage()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // verticalOffset runs from 0 (expanded) down to -totalScrollRange (collapsed). With a
        // range of 300, an offset of -300 shows the title and -150 hides it.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.totalScrollRange
            if (kotlin.math.abs(
                    verticalOffset
                ) == totalScrollRange
            ) {
                toolbarTitle?.visibility = View.VISIBLE
            } else {
                toolbarTitle?.visibility = View.GONE
            }
        })

        // Toolbar scrolling stays off here until onListShown turns it on.
        mLoadingState.setLoadingEnabled(true)
        setToolbarScrollEnabled(false)
    }

    override fun onListShown() {
        super.onListShown()
        setToolbarScrollEnabled(true)
    }

    override fun onLoadEmpty() {
    }

    override fun onLoadError() {
    }

    override fun onResume() {
        // Both fields are set before super.onResume() and trackPageEnter(), because the enter and
        // click events read them.
        mPageType = "watchingrecommend"
        mPage = "大家都在看页"
        super.onResume()
        trackPageEnter()
    }

    /**
     * A refresh reloads from the start, whereas loadMore asks the presenter for the next load.
     */
    override fun reloadData() {
        mPresenter.refreshIfAttached()
    }
}
