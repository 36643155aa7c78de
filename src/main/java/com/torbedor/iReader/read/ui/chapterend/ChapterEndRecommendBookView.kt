/*
 * A chapter-end panel for the reader that shows a list of books recommended for the current book.
 * It also offers a button that swaps in a new list, a link to the bookstore tab, and an
 * add-to-shelf action on each row. Data comes either from the host through onRecommendData or from
 * ChapterEndRecommendFetcher, and both paths end in handleRecommendData, which switches between
 * the list and the EmptyUI states. Call setMainBook before any load, because the fetch and the
 * tracking events read mainBookId, mainBookName and mainBookType. onShow and onHide toggle
 * pageVisible, which controls whether exposure events are sent.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellelor.cata.zyts.R
import com.vellelor.cata.zyts.config.BookGroup
import com.dj.api.api.IMgr
import com.dj.api.component.ui.EmptyUI
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.adThird.SensorsTracker
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fetcher.ChapterEndRecommendFetcher
import com.torbedor.iReader.ui.window.Listener_Flying

import org.json.JSONObject

class ChapterEndRecommendBookView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private lateinit var contentContainer: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var listContainer: FrameLayout
    private lateinit var recyclerWrapper: CustomTouchFrameLayout
    private lateinit var recyclerView: CustomTouchRecyclerView
    private lateinit var dividingLine: View
    private lateinit var exchangeLayout: LinearLayout
    private lateinit var exchangeIcon: ImageView
    private lateinit var exchangeText: TextView
    private lateinit var moreLayout: LinearLayout
    private lateinit var moreText: TextView
    private lateinit var moreIcon: ImageView
    private lateinit var stateContainer: FrameLayout
    private lateinit var rootContainer: FrameLayout

    /**
     * Both callbacks clear loading before they touch the UI, so a later retry or swap click can
     * start a new request. A successful response with no books still ends in the empty state.
     */
    private val bookFetcher = ChapterEndRecommendFetcher(object : ChapterEndRecommendFetcher.RecommendCallback {
        override fun onSuccess(recommendBean: BookGroup) {
            loading = false
            handleRecommendData(recommendBean)
        }

        override fun onFail() {
            loading = false
            showError()
        }
    })
    /**
     * Holds the ids passed to addToShelf whose result has not yet come back, with no duplicates.
     * onBookAddResult ignores any id that is not in this list, so adds started elsewhere produce
     * no flash or toast.
     */
    private val addedBookIds = ArrayList<Int>()

    private var mainBookId: Int = 0
    private var mainBookType: Int = 0
    private var mainBookName: String? = null
    private var adapter: ChapterEndRecommendListAdapter? = null
    private var layoutCore: LayoutCore? = null
    private var emptyView: EmptyUI? = null
    private var pageVisible = false
    /**
     * Sent as the third fetch argument. It is set by a swap click and reset only in
     * onRecommendData, so a retry after a failed swap still asks for a swap.
     */
    private var exchangeRequested = false

    /**
     * Guards against overlapping fetches. It is checked and then set in loadRecommend without a
     * lock.
     */
    @Volatile
    private var loading = false

    /**
     * The order matters: the views must be bound before createEmptyPage reads stateContainer.
     * initRecyclerView ends with applyTheme, which touches every bound view.
     */
    init {
        val root = LayoutInflater.from(context).inflate(R.layout.chapter_end_recommend, this)
        bindViews(root)
        emptyView = createEmptyPage(stateContainer)
        setupListeners()
        initRecyclerView()
    }

    fun setMainBook(bookId: Int, bookName: String?, bookType: Int) {
        mainBookId = bookId
        mainBookName = bookName
        mainBookType = bookType
    }

    fun setLayoutCore(core: LayoutCore) {
        layoutCore = core
    }

    /**
     * A group that is null or has no books triggers a network fetch, which is marked as a normal
     * load rather than a swap.
     */
    fun onRecommendData(recommendBean: BookGroup?) {
        exchangeRequested = false
        if (recommendBean?.hasBooks() == true) {
            handleRecommendData(recommendBean)
        } else {
            loadRecommend()
        }
    }

    /**
     * The page-enter event is sent on every show. Button exposures and the row refresh happen only
     * when the list is showing, not during the loading, error or empty state.
     */
    fun onShow() {
        pageVisible = true
        trackPageEnter(mainBookId.toString(), mainBookName)
        if (contentContainer.visibility == VISIBLE) {
            trackButtonClicks()
            adapter?.notifyDataSetChanged()
        }
    }

    fun onHide() {
        pageVisible = false
    }

    /**
     * Returns without changes when no theme config is available. The background and divider use
     * different colours for night and day mode.
     */
    fun applyTheme() {
        val themeConfig = PluginRely.getCurrentReadThemeConfig() ?: return
        adapter?.setThemeConfig(themeConfig)
        val fontColor = themeConfig.fontColor
        val isNight = themeConfig.isNightMode

        titleView.setTextColor(fontColor)
        val bgRadius = Util.dipToPixel(context, 8f).toFloat()
        listContainer.background = Util.getShapeRoundBg(
            0,
            0,
            bgRadius,
            if (isNight) 0xFF1B1B1B.toInt() else 0x0D333333,
        )
        dividingLine.setBackgroundColor(if (isNight) 0x1AFFFFFF else 0x0D333333)

        // Both icons are loaded again and tinted with the font colour on each call, so they follow
        // the current theme.
        val exchangeDrawable = resources.getDrawable(R.drawable.ic_chapter_end_recommend_exchange)
        exchangeDrawable.setTint(fontColor)
        exchangeIcon.background = exchangeDrawable
        exchangeText.setTextColor(fontColor)

        moreText.alpha = 0.5f
        moreText.setTextColor(fontColor)
        val moreDrawable = resources.getDrawable(R.drawable.ic_chapter_end_recommend_more)
        moreDrawable.setTint(fontColor)
        moreIcon.background = moreDrawable
    }

    private fun bindViews(root: View) {
        rootContainer = root.findViewById(R.id.root)
        contentContainer = root.findViewById(R.id.content_container)
        titleView = root.findViewById(R.id.tv_title)
        listContainer = root.findViewById(R.id.list_container)
        recyclerWrapper = root.findViewById(R.id.recycler_wrapper)
        recyclerView = root.findViewById(R.id.recycler_view)
        dividingLine = root.findViewById(R.id.dividing_line)
        exchangeLayout = root.findViewById(R.id.ll_exchange)
        exchangeIcon = root.findViewById(R.id.iv_exchange)
        exchangeText = root.findViewById(R.id.tv_exchange)
        moreLayout = root.findViewById(R.id.ll_more)
        moreText = root.findViewById(R.id.tv_more)
        moreIcon = root.findViewById(R.id.iv_more)
        stateContainer = root.findViewById(R.id.state_container)
    }

    private fun setupListeners() {
        // The event is reported even when a load is already running, and in that case
        // loadRecommend makes no new request. The flag is set first so that the fetch is marked as
        // a swap.
        exchangeLayout.setOnClickListener { view ->
            if (Util.inQuickClick()) return@setOnClickListener
            exchangeRequested = true
            reportClickContent("换书按钮", "换一换", null, null)
            loadRecommend()
        }
        // Opens the main page on the tab index returned for "bookstore".
        moreLayout.setOnClickListener { view ->
            if (Util.inQuickClick()) return@setOnClickListener
            reportClickContent("找更多免费小说", null, null, null)
            PluginRely.jumpToMainPage(
                PluginRely.getCurrActivity(),
                MineRely.parseTabIndex("bookstore"),
            )
        }
        // Horizontal flings on the list are passed to LayoutCore as page turns: left goes to the
        // next page and right to the previous one. They do nothing until setLayoutCore has been
        // called.
        recyclerView.setFlyingListener(object : Listener_Flying {
            override fun onFlyingLeft() {
                layoutCore?.onNextPage(0, 0)
            }

            override fun onFlyingRight() {
                layoutCore?.onPrevPage(0, 0)
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChapterEndRecommendListAdapter()
        adapter?.setItemListener(object : ChapterEndRecommendListAdapter.ItemListener<BookGroup.Book> {
            // Exposures are dropped while the page is hidden. Rows bound before onShow are
            // therefore not counted until the adapter reports them again.
            override fun onItemShown(position: Int, book: BookGroup.Book?) {
                book ?: return
                if (!pageVisible) {
                    return
                }
                reportGetContent("章尾页推荐书籍", null, book.bookId.toString(), book.name)
            }

            // A book without a url is neither opened nor reported.
            override fun onItemClick(position: Int, book: BookGroup.Book?) {
                if (Util.inQuickClick()) {
                    return
                }
                val item = book ?: return
                val url = item.url
                if (url.isNullOrEmpty()) {
                    return
                }
                reportClickContent("章尾页推荐书籍", "点击书籍", item.bookId.toString(), item.name)
                BookOpener.openUrl(url, null)
            }

            // Shelf membership is checked when the button is clicked. For a book already on the
            // shelf the toast is shown at once. For a new book the success toast comes later, from
            // onBookAddResult.
            override fun onActionClick(position: Int, book: BookGroup.Book?) {
                if (Util.inQuickClick()) {
                    return
                }
                book ?: return
                val content = if (isBookInShelf(book.bookId)) {
                    APP.showToast("已加入书架")
                    "点击“已加入书架”按钮"
                } else {
                    addToShelf(book.bookId)
                    "点击“加入书架”按钮"
                }
                reportClickContent("章尾页推荐书籍", content, book.bookId.toString(), book.name)
            }
        })
        recyclerView.adapter = adapter
        // Runs after the adapter exists so that the adapter also receives the theme config.
        applyTheme()
    }

    /**
     * Returns null when there is no container or no EmptyUI.Factory is registered. In that case
     * the show* methods still hide the list but show no state view. The error button starts a new
     * load through retry.
     */
    private fun createEmptyPage(container: ViewGroup?): EmptyUI? {
        container ?: return null
        val factory = IMgr.getMgr().get(EmptyUI.Factory::class.java) ?: return null
        return factory.create(container).apply {
            setNoneTipText("网络出错，请检查网络连接")
            setErrorBtnText("重新连接")
            onErrorClick { retry() }
        }
    }

    private fun showLoading() {
        emptyView?.onLoading()
        Util.hideView(contentContainer)
    }

    private fun showError() {
        emptyView?.onError()
        Util.hideView(contentContainer)
    }

    private fun showNone() {
        emptyView?.onNone()
        Util.hideView(contentContainer)
    }

    private fun showContent() {
        emptyView?.hide()
        Util.showViews(contentContainer)
    }

    /**
     * Calls made while a request is pending are dropped. Otherwise the list is hidden behind the
     * loading state until the fetcher calls back.
     */
    private fun loadRecommend() {
        if (loading) {
            return
        }
        loading = true
        showLoading()
        bookFetcher.fetch(mainBookId.toString(), mainBookType.toString(), exchangeRequested)
    }

    private fun retry() {
        loadRecommend()
    }

    private fun handleRecommendData(recommendBean: BookGroup) {
        if (recommendBean.hasBooks()) {
            showContent()
            showRecommendData(recommendBean)
            return
        }
        showNone()
    }

    /**
     * The list scrolls back to the top so that a swapped list starts at its first book. Button
     * exposures are reported only if the page is visible; otherwise onShow reports them.
     */
    private fun showRecommendData(recommendBean: BookGroup) {
        titleView.text = recommendBean.title
        if (recommendBean.hasBooks()) {
            recyclerView.scrollToPosition(0)
        }
        adapter?.setItems(recommendBean.books)
        if (pageVisible) {
            trackButtonClicks()
        }
    }

    /**
     * An empty Bundle is stored under a key built from the id (for id 42:
     * "42_read_end_recommend_add_bookshelf") before the add is requested.
     */
    private fun addToShelf(bookId: Int) {
        if (!addedBookIds.contains(bookId)) {
            addedBookIds.add(bookId)
        }
        PluginRely.putRecommendInfo(buildAddShelfKey(bookId.toString()), Bundle())
        PluginRely.addToBookShelf(bookId)
    }

    private fun buildAddShelfKey(bookId: String): String = "${bookId}_read_end_recommend_add_bookshelf"

    private fun isBookInShelf(bookId: Int): Boolean = PluginRely.isExistInBookshelf(bookId)

    /**
     * The id is removed from the pending list whether or not the add succeeded, so a duplicate
     * result is ignored. The toast appears only if the row is found and flashing it does not
     * throw.
     */
    fun onBookAddResult(bookId: Int, success: Boolean) {
        if (!addedBookIds.contains(bookId)) {
            return
        }
        addedBookIds.remove(bookId)
        if (!success) {
            return
        }
        val currentAdapter = adapter ?: return
        val position = currentAdapter.findPositionById(bookId) ?: return
        if (position < 0) {
            return
        }
        runCatching {
            currentAdapter.flashPosition(position, this)
        }.onSuccess {
            APP.showToast("已加入书架")
        }
    }

    private fun getPageName(): String = "章尾推荐页"

    private fun getPageType(): String = "chapterendrecommend"

    /**
     * Despite the name, this sends exposure events (get_chapterendrecommend_content) for the swap
     * button and the bookstore link, not click events.
     */
    private fun trackButtonClicks() {
        reportGetContent("换书按钮", "换一换", null, null)
        reportGetContent("找更多免费小说", null, null, null)
    }

    /**
     * Null or empty arguments are left out of the event. main_book_id is always present because an
     * Int never prints as empty; for example, an unset id gives "0". Any exception is swallowed,
     * so tracking cannot break the UI.
     */
    private fun reportGetContent(positionKey: String?, valueKey: String?, bookIdKey: String?, bookNameKey: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("page_type", getPageType())
            jsonObject.put("page", getPageName())
            if (!TextUtils.isEmpty(positionKey)) {
                jsonObject.put("position", positionKey)
            }
            if (!TextUtils.isEmpty(bookNameKey)) {
                jsonObject.put("book_name", bookNameKey)
            }
            if (!TextUtils.isEmpty(bookIdKey)) {
                jsonObject.put("book_id", bookIdKey)
            }
            if (!TextUtils.isEmpty(valueKey)) {
                jsonObject.put("content", valueKey)
            }
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                jsonObject.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                jsonObject.put("main_book_name", mainBookName)
            }
            SensorsTracker.track2("get_chapterendrecommend_content", jsonObject)
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the same keys and rules as reportGetContent but sends a click event.
     */
    private fun reportClickContent(positionKey: String?, valueKey: String?, bookIdKey: String?, bookNameKey: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("page_type", getPageType())
            jsonObject.put("page", getPageName())
            if (!TextUtils.isEmpty(positionKey)) {
                jsonObject.put("position", positionKey)
            }
            if (!TextUtils.isEmpty(valueKey)) {
                jsonObject.put("content", valueKey)
            }
            if (!TextUtils.isEmpty(bookNameKey)) {
                jsonObject.put("book_name", bookNameKey)
            }
            if (!TextUtils.isEmpty(bookIdKey)) {
                jsonObject.put("book_id", bookIdKey)
            }
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                jsonObject.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                jsonObject.put("main_book_name", mainBookName)
            }
            SensorsTracker.track2("click_chapterendrecommend_content", jsonObject)
        } catch (e: Exception) {
        }
    }

    /**
     * The position value is fixed, and no main_book_* keys are added. onShow passes the main
     * book's id and name here as book_id and book_name.
     */
    private fun trackPageEnter(bookIdKey: String?, bookNameKey: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("position", "章尾推荐页")
            jsonObject.put("page_type", getPageType())
            jsonObject.put("page", getPageName())
            if (!TextUtils.isEmpty(bookNameKey)) {
                jsonObject.put("book_name", bookNameKey)
            }
            if (!TextUtils.isEmpty(bookIdKey)) {
                jsonObject.put("book_id", bookIdKey)
            }
            SensorsTracker.track2("enter_chapterendrecommend_page", jsonObject)
        } catch (e: Exception) {
        }
    }
}
