/*
 * Hosts one fragment per Channel on the bookshelf without going through a FragmentManager. It
 * keeps each fragment in its channel's FragmentClient, calls the fragment lifecycle methods by
 * hand and attaches the fragment's view to an InterceptScrollViewPager. instantiateItem reuses or
 * builds a fragment, and destroyItem either tears down a recyclable fragment after saving its
 * state or only detaches the view of one that cannot be recycled. setPrimaryItem pauses and stops
 * the previous visible fragment, then starts and resumes the new one. The container must be an
 * InterceptScrollViewPager, because attaching and detaching views cast it to that type.
 */
package com.torbedor.iReader.bookshelf.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentHostCallback
import androidx.viewpager.widget.PagerAdapter
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookLibrary.model.Channel
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment
import com.torbedor.iReader.online.ui.OnlineCoverView
import com.torbedor.iReader.online.ui.ProgressWebView
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.ZYViewPager
import com.torbedor.iReader.ui.fragment.WebFragment
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout
import com.torbedor.iReader.ui.view.InterceptScrollViewPager

import com.torbedor.iReader.ui.fragment.base.FragmentClient

/**
 * 书架容器
 * 各个Channel须通过 PagerAdapter 实现
 */
class BookShelfContainerPagerAdapter(
    fragment: BookShelfContainerFragment,
    mViewPager: ZYViewPager,
    channelList: List<Channel>
) : PagerAdapter() {

    private var mParentFragment: BaseFragment<*>? = null
    private var mChannelList: List<Channel>? = null
    /**
     * The fragment of the current page. Only setPrimaryItem changes it, so it is null until the
     * pager first picks a page.
     */
    var primaryFragment: BaseFragment<*>? = null
        private set

    fun getCurrentFragment(): BaseFragment<*>? = primaryFragment

    /**
     * Both fields must be assigned before the eager instantiateItem call, which reads the channel
     * list and uses the parent fragment's context. The channel list therefore must not be empty.
     */
    init {
        mParentFragment = fragment
        mChannelList = channelList
        // 默认先创建第一页
        instantiateItem(mViewPager, 0)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are keyed by the View that instantiateItem returns, so the match is by identity of
        // that view.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Views whose container no longer holds them were already handled and are skipped by the
        // next check.
        if (`object` !is View) return

        val view: View = `object`

        //如果已经移除，就直接返回
        if (container.indexOfChild(view) == -1) return
        // An attached view is handled only if its position has a channel whose client still holds
        // a fragment. Otherwise nothing happens.
        if (view.parent != null) {
            if (mChannelList != null && mChannelList!!.size > position) {
                val channel = mChannelList!![position]
                val fragmentC: FragmentClient? = channel.mFragmentClient
                if (fragmentC != null && fragmentC.getFragment() != null) {
                    val fragment = channel.mFragmentClient.getFragment()
                    // A recyclable fragment loses its view and runs its teardown callbacks. A
                    // fragment that cannot be recycled keeps everything and only has its view
                    // detached.
                    if (fragment.canRecyle()) {
                        container.removeView(view)

                        if (fragment.canRecyle()) {
                            if (fragment is WebFragment) {
                                val webFragment: WebFragment = fragment
                                if (webFragment.getWebView() != null) webFragment.getWebView().clearScrollContainersListener()
                            }
                            // State is saved before the teardown callbacks run, so the bundle
                            // reflects the live fragment. instantiateItem later reads it through
                            // getSavedState.
                            channel.mFragmentClient.saveState(fragment)
                            fragment.onDetach()
                            fragment.onPause()
                            fragment.onStop()
                            fragment.onDestroyView()
                            fragment.onDestroy()
                        }

                        // Clearing the fragment makes the next instantiateItem for this channel
                        // create a new fragment and initialise it with the saved bundle.
                        channel.mFragmentClient.setFragment(null)
                    } else {
                        // 不可回收的fragment只把视图从容器分离
                        container.clearChildFocus(view)
                        (container as InterceptScrollViewPager).detachViewFromParent(view)
                        // Invalidating both views redraws the pager after the detach, since
                        // detachViewFromParent does not trigger a redraw.
                        ViewCompat.postInvalidateOnAnimation(container)
                        ViewCompat.postInvalidateOnAnimation(view)
                    }
                }
            }
        } else {
            // A view with no parent is only detached; its fragment is left untouched.
            container.clearChildFocus(view)
            (container as InterceptScrollViewPager).detachViewFromParent(view)
            ViewCompat.postInvalidateOnAnimation(container)
            ViewCompat.postInvalidateOnAnimation(view)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (mChannelList != null && mChannelList!!.size > position) {
            return mChannelList!![position].name
        }
        // Positions past the end of the list get an empty title instead of throwing.
        return ""
    }

    override fun getCount(): Int {
        return if (mChannelList == null) 0 else mChannelList!!.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return if (mChannelList != null) {
            if (mChannelList!!.contains(`object`)) {
                super.getItemPosition(`object`)
            } else {
                POSITION_NONE
            }
        } else POSITION_NONE
    }

    /**
     * 优先复用Channel中保存的fragment，没有时才新建并初始化，
     * 然后把fragment的View挂到容器上
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The position must be within the list, and the list must be non-null, or this throws.
        val channel = mChannelList!![position]
        val fragmentC: FragmentClient? = channel.mFragmentClient
        var fragment = if (fragmentC == null) null else fragmentC.getFragment()
        var bundle = if (fragmentC == null) null else fragmentC.getSavedState()
        // Only new fragments are initialised. A reused fragment keeps its existing view and state.
        if (fragment == null) {
            fragment = createFragment(channel)
            initFragment(fragment, bundle)
            channel.mFragmentClient = FragmentClient(fragment)
        }

        val view = getFragmentView(fragment)
        val parent = view.parent
        // The view may still belong to another parent, and adding a view that already has a parent
        // throws, so it is removed first.
        if (parent != null) {
            (parent as ViewGroup).removeView(view)
        }
        // The refresh indicator starts below the title bar, plus the status bar when that is
        // transparent. For example, a 120 px title bar and a 60 px status bar give a start of 180
        // and an end of 180 + dipToPixel2(20).
        if (view is ProgressWebView) {
            val refreshLayout = view
            var offset: Int =
                PluginRely.getDimen(R.dimen.bookshelf_titlebar_height)
            if ((mParentFragment?.activity as ActivityBase).isTransparentStatusBarAble) {
                offset += Util.getStatusBarHeight()
            }
            refreshLayout.setProgressViewOffset(true, offset, offset + Util.dipToPixel2(20))
        }
        // A view with no pending layout keeps its earlier measurement and is only reattached.
        // Otherwise it is added normally and may be laid out by hand from saved state.
        if (!view.isLayoutRequested) {
            (container as InterceptScrollViewPager).attachViewToParent(view, -1, view.layoutParams)
            ViewCompat.postInvalidateOnAnimation(container)
            ViewCompat.postInvalidateOnAnimation(view)
        } else {
            container.addView(view)
            layoutFragmentView(fragment, container, bundle)
        }
        return view
    }

    /**
     * 只有Fragment对应的View在没有添加到容器前才会进入到这里。
     * 如果View初始化完成，就不在执行这里了
     */
    private fun initFragment(fragment: BaseFragment<*>?, bundle: Bundle?) {
        // Connects the fragment to a host and to the parent fragment through Util helpers, then
        // runs onAttach, onCreate, onCreateView, onViewCreated and onActivityCreated in that
        // order. The parent fragment and its context must be non-null.
        val coverFragmentManager = mParentFragment?.coverFragmentManager
        fragment?.coverFragmentManager = coverFragmentManager
        val context = mParentFragment?.context
        val handler = Handler(Looper.getMainLooper())

        // 手动挂接宿主和父fragment，不经过FragmentManager
        val host = object : FragmentHostCallback<Any?>(context!!, handler, 0) {
            // There is no host object; only starting activities is forwarded.
            override fun onGetHost(): Any? = null
            // Activities are started on behalf of the parent fragment, so results are routed to
            // it.
            override fun onStartActivityFromFragment(f: Fragment, intent: Intent, requestCode: Int, options: Bundle?) =
                (context as FragmentActivity).startActivityFromFragment(mParentFragment!!, intent, requestCode, options)
        }
        // The host is set on both the fragment and its child manager before any lifecycle call, so
        // child fragments can resolve a context.
        Util.setField(fragment, "mHost", host)
        Util.setField(fragment?.childFragmentManager, "mHost", host)
        Util.setFragmentManagerViewModel(fragment?.childFragmentManager)
        Util.setFragmentAdded(fragment!!)
        Util.setField(fragment, "mParentFragment", mParentFragment)

        fragment?.onAttach(coverFragmentManager?.context as Activity)
        fragment?.onCreate(bundle)

        var view: View? =
            fragment?.onCreateView(LayoutInflater.from(coverFragmentManager?.context), null, null)

        // For a WebFragment, its progressWebView is used as the page view instead of the view that
        // onCreateView returned. It is removed from any parent so it can be wrapped.
        if (fragment is WebFragment) {
            view = fragment.progressWebView
            val parent = view.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(view)
            }
        }

        // An OnlineCoverView is replaced the same way by its inner progressWebView.
        if (view is OnlineCoverView) {
            view = view.progressWebView
            val parent = view.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(view)
            }
        }

        view!!.setBackgroundDrawable(null)

        // The wrapped view is stored as mView, so later reads of fragment.view return the wrapper.
        val wrapNoSaveStateFrameLayout = WrapNoSaveStateFrameLayout.wrap(view)
        Util.setField(fragment, "mView", wrapNoSaveStateFrameLayout)

        fragment?.onViewCreated(wrapNoSaveStateFrameLayout, bundle)
        fragment?.onActivityCreated(bundle)

        // Gives the fragment a link back to the bookshelf container fragment.
        fragment?.setParentCallbak(mParentFragment)
    }

    private fun layoutFragmentView(fragment: BaseFragment<*>?, container: ViewGroup, bundle: Bundle?) {
        // Without saved state, the view waits for the container's normal layout pass.
        if (bundle == null) return
        try {
            //否则需要对FragmentView重新布局measure
            val width = container.measuredWidth
            val height = container.measuredHeight
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            val layoutParams = ViewPager.LayoutParams()
            val fragmentView = getFragmentView(fragment)
            fragmentView.layoutParams = layoutParams
            fragmentView.measure(widthSpec, heightSpec)
            fragmentView.layout(0, 0, fragmentView.measuredWidth, fragmentView.measuredHeight)
            fragment?.onViewStateRestored(bundle)
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Resolves the page view the same way initFragment chose it. A missing view throws
     * NullPointerException through !!.
     */
    private fun getFragmentView(fragment: BaseFragment<*>?): View {
        var view: View? = null
        if (fragment is WebFragment) {
            view = fragment.progressWebView
        } else {
            view = if (fragment == null) null else fragment.view
            if (view is OnlineCoverView) {
                view = view.progressWebView
            }
        }
        return view!!
    }

    /**
     * Only the first channel holding oldFragment is changed, and the new fragment starts without
     * saved state. oldFragment gets no teardown callbacks here. If no channel matches, nothing
     * happens.
     */
    fun replaceFragment(oldFragment: BaseFragment<*>, fragment: BaseFragment<*>?) {
        if (mChannelList == null) return
        for (channel in mChannelList!!) {
            val fragmentC: FragmentClient? = channel.mFragmentClient
            if (fragmentC != null && fragmentC.getFragment() == oldFragment) {
                channel.mFragmentClient.setFragment(fragment)
                initFragment(fragment, null)
                notifyDataSetChanged()
                return
            }
        }
    }

    //销毁后再重建请注意！
    private fun createFragment(channel: Channel): BaseFragment<*>? {
        val bundle = Bundle()
        var fragment: BaseFragment<*>? = null
        // sortIndex 0 is the bookshelf and 1 is reading history with the title bar hidden. Any
        // other index becomes a WebFragment loading the channel's url.
        when (channel.sortIndex) {
            0 -> {
                fragment = BookShelfFragment()
            }

            1 -> {
                bundle.putBoolean(HIDE_TITLE_BAR_STYLE, true)
                bundle.putString("source", "bookshelf")
                bundle.putString("page_type", "readingrecords")
                bundle.putString("page", "阅读记录")
                fragment = ReadHistoryFragment.newInstance(bundle)
            }

            else -> {
                bundle.putString(WebFragment.URL_KEY, channel.url)
            }
        }
        // Only the else branch leaves fragment null, so every other sortIndex becomes a
        // WebFragment for the channel's url.
        return fragment ?: WebFragment.newInstance(bundle)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        //相当于PagerAdapter.setPrimaryItem
        var nextFragment: BaseFragment<*>? = null
        // A ProgressWebView page names its own fragment through its holder. Otherwise the fragment
        // comes from the channel at that position.
        if (`object` is ProgressWebView && `object`.getFragmentHolder() != null) {
            nextFragment = `object`.getFragmentHolder().fragment
        } else if (mChannelList != null && !mChannelList!!.isEmpty() && mChannelList!![position] != null && mChannelList!![position].mFragmentClient != null) {
            nextFragment = mChannelList!![position].mFragmentClient.getFragment()
        }
        // Returning early avoids running pause and resume again for a page that is already
        // primary.
        if (nextFragment == primaryFragment) {
            return
        }
        // Lifecycle calls run only while the pager is visible. When it is hidden, primaryFragment
        // still changes without any callbacks.
        if (primaryFragment != null && container.isShown) {
            primaryFragment!!.onPause()
            primaryFragment!!.onStop()
        }
        if (nextFragment != null && container.isShown) {
            nextFragment.onStart()
            nextFragment.onResume()
        }
        primaryFragment = nextFragment
        // Drops views still running removal animations so detached pages stop drawing.
        container.clearDisappearingChildren()
    }

    companion object {
        /**
         * Bundle key that tells ReadHistoryFragment to hide its title bar.
         */
        const val HIDE_TITLE_BAR_STYLE = "hideTitleBarStyle" //隐藏标题
    }
}
