/*
 * Builds the top edit bar of the read-history screen in code, with a bold centered count label, a
 * title at the left edge and a label at the right edge. All three use 14sp text in the same color.
 * The left and right labels forward clicks to one listener set through setEditOnClickListener,
 * while the centered label has no click handling. Each label's text is replaced whole through its
 * setter, so callers switch between edit and normal states by pushing new strings. The setters
 * rely on the lateinit views that init assigns during construction.
 */
package com.torbedor.iReader.history.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.tools.Util

class ReadHistoryTopLayout : FrameLayout {
    lateinit var cancelView: TextView
    lateinit var choiceNumberView: TextView
    lateinit var leftTitleView: TextView

    private var editClickListener: OnClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Every constructor ends here, so init runs both when the view is inflated from XML and when
     * it is built in code.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context?) {
        // An early return leaves all three lateinit views unassigned, and any setter called
        // afterwards throws UninitializedPropertyAccessException.
        if (context == null) {
            return
        }

        choiceNumberView = TextView(context)
        choiceNumberView.text = "已选0本"
        // Fake bold thickens the glyph strokes through the paint instead of switching to a bold
        // typeface.
        choiceNumberView.paint.isFakeBoldText = true
        choiceNumberView.textSize = 14.0f
        choiceNumberView.setTextColor(context.resources.getColor(R.color.color_D9000000))

        var params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        addView(choiceNumberView, params)

        leftTitleView = TextView(context)
        // These ids let the shared click listener tell the left title apart from the right label.
        leftTitleView.id = R.id.read_history_top_left_title
        leftTitleView.text = "全选"
        leftTitleView.textSize = 14.0f
        leftTitleView.setTextColor(context.resources.getColor(R.color.color_D9000000))

        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        params.leftMargin = Util.dipToPixel2(16)
        // Horizontal padding widens the left title's touch area without moving its vertical
        // centering.
        val leftPadding = Util.dipToPixel2(10)
        leftTitleView.setPadding(leftPadding, 0, leftPadding, 0)
        leftTitleView.setOnClickListener(::noOpClick)
        addView(leftTitleView, params)

        cancelView = TextView(context)
        cancelView.id = R.id.read_history_top_right_title

        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.rightMargin = Util.dipToPixel2(16)
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        cancelView.textSize = 14.0f
        cancelView.text = "编辑"
        cancelView.setTextColor(context.resources.getColor(R.color.color_D9000000))
        cancelView.setOnClickListener(::dispatchCancelClick)
        // This listener is set after cancelView's, and both of them reach the same
        // editClickListener.
        leftTitleView.setOnClickListener(::dispatchLeftTitleClick)
        addView(cancelView, params)
    }

    /**
     * A click made while no listener is registered is silently ignored.
     */
    private fun dispatchCancelClick(view: View) {
        editClickListener?.onClick(view)
    }

    private fun dispatchLeftTitleClick(view: View) {
        editClickListener?.onClick(view)
    }

    fun setCancelText(text: String) {
        cancelView.text = text
    }

    /**
     * Replaces the whole centered label, so the caller must pass the full text, including the
     * number.
     */
    fun setChoiceNum(text: String) {
        choiceNumberView.text = text
    }

    fun setEditOnClickListener(onClickListener: OnClickListener) {
        editClickListener = onClickListener
    }

    fun setLeftTitle(text: String) {
        leftTitleView.text = text
    }

    private fun noOpClick(view: View?) {
    }
}
