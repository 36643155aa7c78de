/*
 * Builds a white bottom edit bar for the read-history screen by inflating a layout that holds a
 * delete label and a select-all label. Both labels forward their clicks to one listener registered
 * through setEditOnClickListener. The bar's height comes from a dimension resource, plus the
 * status bar height when the hosting activity reports a transparent status bar. Callers switch the
 * delete label between an enabled state that shows a count and a dimmed, disabled state.
 */
package com.torbedor.iReader.history.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.tools.Util

class ReadHistoryBottomLayout(context: Context) : FrameLayout(context) {
    lateinit var deleteView: TextView
    /**
     * Pixel height worked out once in init and used as this view's own layout height.
     */
    var barHeight = 0
    lateinit var selectAllView: TextView

    private var editClickListener: OnClickListener? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        setBackgroundColor(0xFFFFFFFF.toInt())

        // The cast requires an ActivityBase context, and any other Context throws
        // ClassCastException during construction; with a 48px bar dimension and a 24px status bar
        // the height is 72.
        barHeight = if ((context as ActivityBase).isTransparentStatusBarAble) {
            resources.getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight()
        } else {
            context.resources.getDimensionPixelSize(R.dimen.bookshelf_editbar_height)
        }

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, barHeight)
        val inflater = context.layoutInflater

        // Inflated without a parent, so the root's XML layout params are dropped and addView gives
        // it default FrameLayout params.
        val layout = inflater.inflate(R.layout.read_history_bottom_layout, null) as LinearLayout
        deleteView = layout.findViewById<View>(R.id.tv_delete) as TextView
        selectAllView = layout.findViewById<View>(R.id.tv_select_all) as TextView
        deleteView.setOnClickListener(::dispatchDeleteClick)
        selectAllView.setOnClickListener(::dispatchSelectAllClick)

        addView(layout)
    }

    /**
     * Both dispatchers share one listener, so the receiver tells them apart by the view id; clicks
     * made before a listener is set are ignored.
     */
    private fun dispatchDeleteClick(view: View) {
        editClickListener?.onClick(view)
    }

    private fun dispatchSelectAllClick(view: View) {
        editClickListener?.onClick(view)
    }

    fun setDeleteCount(count: Int) {
        deleteView.text = "删除（$count）"
        deleteView.alpha = 1.0f
        deleteView.isEnabled = true
    }

    /**
     * The count argument is not used; the label loses its number and the view stops accepting
     * clicks.
     */
    fun disableDelete(count: Int) {
        deleteView.text = "删除"
        deleteView.alpha = 0.75f
        deleteView.isEnabled = false
    }

    fun setSelectAllText(text: String) {
        selectAllView.text = text
    }

    fun setEditOnClickListener(onClickListener: OnClickListener) {
        editClickListener = onClickListener
    }
}
