/*
 * Hosts the bookshelf's tabbed pages in a ZYViewPager, fed by a BookShelfContainerPagerAdapter
 * built from the presenter's channel list, with a TabStripView that supplies titles and turns tab
 * clicks into page changes. Lifecycle calls (start, resume, pause, stop), back presses, handler
 * lookups and fragment results are passed on to the adapter's current fragment. Page 0 shows the
 * search and more buttons, and any other page shows the read-history edit button and posts a
 * delayed history refresh on mHelper's handler. A sign and read-time view is laid over the root
 * FrameLayout, and edit mode hides it and locks both paging and tab clicks. The lateinit views are
 * bound in onViewCreated, so any method that touches them must run after that call.
 */
package com.torbedor.iReader.bookshelf.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vellelor.cata.zyts.R
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.rec.bean.ShelfGuideData
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.sign.ReadTimeLayout
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.ZYViewPager
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import presenter.BookShelfContainerPresenter
import com.torbedor.iReader.sign.ReadTimeHelper
import com.torbedor.iReader.ui.view.booklibrary.TabStripView
import java.lang.reflect.InvocationTargetException

class BookShelfContainerFragment : BaseBKShelfContainerFragment<BookShelfContainerPresenter>() {
    private lateinit var mRootView: FrameLayout // 根布局

    private lateinit var mViewPager: ZYViewPager  // 切页容器

    private lateinit var mTopHeaderLayout: LinearLayout

    private var mTabStripView: TabStripView? = null

    private lateinit var mViewTitleBarBg: View   // titlebar 背景

    private var mPagerAdapter: BookShelfContainerPagerAdapter? = null

    private lateinit var mReadHistoryEditLayout: TextView

    private lateinit var mSearchLayout: LinearLayout

    private var mReadTimeLayout: ReadTimeLayout? = null

    private lateinit var mMoreLayout: LinearLayout

    private var mUserSignAndReadTimeView: UserSignAndReadTimeView? = null

    /**
     * Height in pixels of the sign view. It is used as that view's layout height and is also
     * subtracted when computing its top margin.
     */
    private val mUserSignHeight = PluginRely.getDimen(R.dimen.bookshelf_user_sign_height)

    init {
        // The presenter is created at construction, so it already exists when onViewCreated asks
        // it for the channel list.
        setPresenter(BookShelfContainerPresenter(this))
    }

    override fun getCurrentChildFragment(): BaseFragment<*>? = mPagerAdapter?.getCurrentFragment()

    /**
     * Uses the current page's handler and falls back to the base fragment's handler only when
     * there is no adapter or no current page. Back presses below follow the same rule.
     */
    override fun getHandler(): Handler? = if (mPagerAdapter?.getCurrentFragment() != null) mPagerAdapter!!.getCurrentFragment()!!.getHandler() else super.getHandler()
    override fun onBackPress(): Boolean = if (mPagerAdapter?.getCurrentFragment() != null) mPagerAdapter!!.getCurrentFragment()!!.onBackPress() else super.onBackPress()

    override fun replaceFragment(oldFragment: BaseFragment<*>?, newFragment: BaseFragment<*>?) {
        super.replaceFragment(oldFragment, newFragment)
        // Whenever an adapter exists, oldFragment must be non-null here, because the !! throws
        // otherwise.
        mPagerAdapter?.replaceFragment(oldFragment!!, newFragment)
    }

    /**
     * Creates the sign view only on the first call and adds it to mRootView. Every call, including
     * repeats, fetches its ReadTimeLayout again and refreshes it. Without an attached activity,
     * nothing happens.
     */
    private fun addUserSignView() {
        if (activity == null) return
        if (mUserSignAndReadTimeView == null) {
            mUserSignAndReadTimeView = UserSignAndReadTimeView(activity)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mUserSignHeight)

            // The margin places the view's bottom edge relative to the top background. See
            // computeUserSignTopMargin.
            params.topMargin = computeUserSignTopMargin()
            params.leftMargin = Util.dipToPixel2(16)
            params.rightMargin = Util.dipToPixel2(16)
            mRootView.addView(mUserSignAndReadTimeView, params)
        }

        mReadTimeLayout = mUserSignAndReadTimeView?.getReadTimeLayout()
        mReadTimeLayout?.let { ReadTimeHelper.update(it) }
    }

    private fun computeUserSignTopMargin(): Int {
        // With a transparent status bar, the margin is the background height minus the sign
        // height, so the view's bottom meets the background's bottom. Otherwise the status bar
        // height is subtracted as well. Example: a 200px background, 60px sign height and 24px
        // status bar give 140 or 116.
        return if ((activity as ActivityBase).isTransparentStatusBarAble) resources.getDimensionPixelSize(R.dimen.bookshelf_top_bg_height) - mUserSignHeight
        else resources.getDimensionPixelSize(R.dimen.bookshelf_top_bg_height) - Util.getStatusBarHeight() - mUserSignHeight
    }

    /**
     * Returns null when there is no adapter or when the current page is not a BookShelfFragment.
     */
    fun getCurrentBookShelfFragment(): BookShelfFragment? = if (mPagerAdapter?.getCurrentFragment() is BookShelfFragment) mPagerAdapter?.getCurrentFragment() as BookShelfFragment else null

    fun refreshBookShelfFragment() {
        getCurrentBookShelfFragment()?.let {
            it.refreshShelf()
        }
    }

    /**
     * Returns null instead of false when the current page is not a bookshelf, so callers can tell
     * "not applicable" apart from "not loaded".
     */
    fun isBookShelfLoaded(): Boolean? {
        getCurrentBookShelfFragment()?.let {
            return it.isBookShelfLoaded()
        }
        return null
    }

    /**
     * 控制 titlebar 和 内容 编辑状态
     */
    fun setBookShelfEditMode(editMode: Boolean) {
        // The history edit button is only toggled while the history page is current, so the
        // bookshelf page never shows it.
        if (mPagerAdapter?.getCurrentFragment() is ReadHistoryFragment) {
            mReadHistoryEditLayout.visibility = if (editMode) View.GONE else View.VISIBLE
        }
        // When editMode is true, the sign view is hidden and both swiping and tab clicks are
        // locked.
        mUserSignAndReadTimeView?.visibility = if (editMode) View.GONE else View.VISIBLE
        mViewPager.setCanScroll(!editMode)
        mTabStripView?.setTabIsClick(!editMode)
    }

    /**
     * ReadTimeLayout的显示隐藏的状态更新一下
     */
    fun refreshReadTime() {
        // Re-applies ReadTimeHelper to the layout, then lets the sign view decide whether the
        // read-time area is visible.
        mReadTimeLayout?.let {
            ReadTimeHelper.update(it)
        }

        mUserSignAndReadTimeView?.setReadTimeVisibility()
    }

    fun updateGuideData(data: ShelfGuideData?) {
        // A null data value is passed straight to updateSignState. Visibility is recomputed
        // afterwards because the sign state may change it.
        mUserSignAndReadTimeView?.updateSignState(data)
        mUserSignAndReadTimeView?.setReadTimeVisibility()
    }

    /**
     * 更新 书架顶部个人中心打卡
     */
    fun updateUserSign() {
        // A user who is not logged in gets the no-login state and never reaches the daily-benefit
        // display.
        if (!PluginRely.isLoginSuccess()) {
            mUserSignAndReadTimeView?.setNoLoginSuccess()
            return
        }
        mUserSignAndReadTimeView?.showDailyBenefit()
    }

    fun showReadTimeLayout() {
        mReadTimeLayout?.let {
            it.visibility = View.VISIBLE
            // Fades the layout in from fully transparent to opaque over 300 ms.
            val alpha = AlphaAnimation(0.0f, 1.0f)
            alpha.duration = 300
            alpha.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // This is checked again when the animation ends, because the user may have
                    // swiped to another page during the fade.
                    if (mPagerAdapter?.getCurrentFragment() is BookShelfFragment) {
                        getCurrentBookShelfFragment()?.let {
                            it.onReadTimeLayoutShown()
                        }
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            it.startAnimation(alpha)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated root must be a FrameLayout. Otherwise the cast yields null and !! throws.
        mRootView = (inflater?.inflate(R.layout.fragment_bookshelf_wrapper, container, false) as FrameLayout?)!!
        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any history refresh still pending from onPageSelected, so it cannot run after
        // the fragment is destroyed.
        if (mHelper != null) {
            val handler = mHelper.getHandler()
            if (handler != null) {
                handler.removeCallbacks(mRefreshRunnable)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment = mPagerAdapter?.getCurrentFragment()
        if (fragment != null) {
            // Looks up BaseFragment's onFragmentResult(Int, Int, Intent) by reflection and invokes
            // it on the current page. Failures are logged, and the container's own super call
            // still runs afterwards.
            val method = Util.getMethod(
                    BaseFragment::class.java,
                    "onFragmentResult",
                    *arrayOf(Int::class.java, Int::class.java, Intent::class.java))
            try {
                method.invoke(fragment, requestCode, resultCode, data)
            } catch (e: IllegalAccessException) {
                LOG.E("log", e.message)
            } catch (e: InvocationTargetException) {
                LOG.E("log", e.message)
            }

        }
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        mPagerAdapter?.getCurrentFragment()?.onPause()
    }

    override fun onResume() {
        // The presenter refreshes before the base resume and before the child page is resumed.
        mPresenter?.refreshOnResume()
        super.onResume()
        mPagerAdapter?.getCurrentFragment()?.onResume()
        // DATE.isLightTime picks between the yellow and black title bar backgrounds on every
        // resume.
        mViewTitleBarBg.setBackgroundResource(if (DATE.isLightTime()) R.drawable.bg_bookshelf_yellow else R.drawable.bg_bookshelf_black)
        mUserSignAndReadTimeView?.reportTopBarClick()

        PluginRely.showAdPendant(activity);
    }

    /**
     * Runs 200 ms after a page switch. It refreshes the history only if the history page is still
     * current, and it swallows any exception it throws.
     */
    private val mRefreshRunnable = Runnable {
        try {
            if (mPagerAdapter?.getCurrentFragment() is ReadHistoryFragment) {
                (mPagerAdapter?.getCurrentFragment() as ReadHistoryFragment?)?.refreshHistory()
            }
        } catch (ignored: Exception) {

        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mTabStripView != null && outState != null) {
            // Saves the tab strip's horizontal scroll under "TabStripScrollX". onViewStateRestored
            // reads it back.
            outState.putInt("TabStripScrollX", mTabStripView!!.getTabScrollX())
        }
    }

    override fun onStart() {
        super.onStart()
        mPagerAdapter?.getCurrentFragment()?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mPagerAdapter?.getCurrentFragment()?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewPager = findViewById(R.id.book_shelf_container_viewpager) as ZYViewPager
        mTopHeaderLayout = findViewById(R.id.book_shelf_toolbar_layout) as LinearLayout
        mTabStripView = findViewById(R.id.book_shelf_tabstripview) as TabStripView
        mViewTitleBarBg = findViewById(R.id.bookshelf_top_bg) as View
        mReadHistoryEditLayout = findViewById(R.id.tv_read_history_edit) as TextView
        mSearchLayout = findViewById(R.id.actionbar_bookshelf_search) as LinearLayout
        mMoreLayout = findViewById(R.id.actionbar_bookshelf_plus) as LinearLayout

        // Runs after the views are bound, because it adds the sign view to mRootView.
        addUserSignView()

        val params = mTopHeaderLayout.layoutParams as RelativeLayout.LayoutParams
        // With a transparent status bar, the header is pushed down by the status bar height plus
        // 18dp. Example: 24px + 18dp at density 2 gives 24 + 36 = 60px. Otherwise only the 18dp is
        // applied.
        if ((activity as ActivityBase).isTransparentStatusBarAble) {
            params.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(22 - 4)
        } else {
            params.topMargin = Util.dipToPixel(activity, 22 - 4)
        }
        mTopHeaderLayout.layoutParams = params

        if (mPresenter != null) {
            // The channel list decides which pages the adapter creates and in what order.
            val channelList = mPresenter!!.getChannelList()
            mPagerAdapter = BookShelfContainerPagerAdapter(this, mViewPager, channelList)
        }
        mViewPager.adapter = mPagerAdapter
        // Opens on the first page without animation, before the tab strip is attached.
        mViewPager.setCurrentItem(0, false)
        // Tab titles come from the adapter's page titles, taken as strings.
        mTabStripView?.setTabProvider { position ->
            mPagerAdapter!!.getPageTitle(position).toString()
        }
        mTabStripView?.setViewPager(mViewPager)
        mTabStripView?.setOnTabClickListener { tabStripView, position ->
            mViewPager.setCurrentItem(position, true)
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 shows search and more and hides the history edit button. Every other
                // position reverses this.
                if (position == 0) {
                    mSearchLayout.visibility = View.VISIBLE
                    mMoreLayout.visibility = View.VISIBLE
                    mReadHistoryEditLayout.visibility = View.GONE
                } else {
                    mSearchLayout.visibility = View.GONE
                    mMoreLayout.visibility = View.GONE
                    mReadHistoryEditLayout.visibility = View.VISIBLE
                    //选择切换的时候，刷新“阅读历史”的UI
                    if (mHelper != null) {
                        val handler = mHelper.getHandler()
                        // The 200 ms delay leaves time for the page switch to settle before the
                        // history refresh runs.
                        handler?.postDelayed(mRefreshRunnable, 200)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        mReadHistoryEditLayout.setOnClickListener {
            // The edit button hides itself and opens the history page's manage mode with an empty
            // string argument. Exceptions are ignored.
            mReadHistoryEditLayout.visibility = View.GONE
            try {
                if (mPagerAdapter?.getCurrentFragment() is ReadHistoryFragment) {
                    (mPagerAdapter?.getCurrentFragment() as ReadHistoryFragment?)?.enterManageMode("")
                }
            } catch (ignored: Exception) {

            }
        }

        mSearchLayout.setOnClickListener {
            // Search and more only act when the current page is a BookShelfFragment, and do
            // nothing otherwise.
            getCurrentBookShelfFragment()?.onSearchClick()
        }
        mMoreLayout.setOnClickListener {
            getCurrentBookShelfFragment()?.onMoreClick()
        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (mTabStripView != null && savedInstanceState != null) {
            var scrollPos = mTabStripView!!.getTabScrollX()
            // Keeps the current scroll when the saved key is absent. Example: current scroll 0
            // with no saved value stays 0.
            scrollPos = savedInstanceState.getInt("TabStripScrollX", scrollPos)
            mTabStripView!!.setMScrollX(scrollPos)
        }
    }
}
