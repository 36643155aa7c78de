/*
 * Draws text line by line, wrapping each newline-separated paragraph to the view width with
 * Paint.breakText, and tells an OnDrawListener whether all of it fitted in the view height. Line
 * height comes from the paint's font metrics plus padding above and below. That same measure
 * drives drawing, getMaxLines and adjustHeight, which resizes the layout params to the wrapped
 * text, capped at a given height. The setters update the shared paint and request layout and a
 * redraw, and the listener is dropped on detach.
 */
package com.torbedor.iReader.ui.view.quitread

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.floor

class CustomTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var text: String? = null
    private var textColor = Color.BLACK
    private var textSize = 50f
    /**
     * Space added above and below every line. init sets it to 2dp in pixels, while
     * setVerticalPadding stores a raw pixel value.
     */
    private var padding = 0f
    private var listener: OnDrawListener? = null

    init {
        textPaint.color = textColor
        textPaint.textSize = textSize
        padding = dpToPx(2F)
    }

    protected fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    fun getListener(): OnDrawListener? {
        return listener
    }

    fun setVerticalPadding(padding: Float) {
        this.padding = padding
        requestLayout()
        invalidate()
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        textPaint.color = textColor
        invalidate()
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        textPaint.textSize = textSize
        requestLayout()
        invalidate()
    }

    /**
     * 所有文字的高度
     */
    fun adjustHeight(maxHeight: Int) {
        // Wrapping uses the current width, so this is meaningful only once the view has been laid
        // out.
        val viewWidth = width

        val text = text ?: ""
        val paragraph = text.split("\n")

        val height = getLineHeight()

        var total = 0f
        var beyond = false
        for (element in paragraph) {
            // 一段文字是否超出允许的最大高度
            if (beyond) break
            var i = 0
            val len = element.length
            while (i < len) {
                val charPaintWidth = textPaint.breakText(
                        element,
                        i,
                        len,
                        true,
                        viewWidth.toFloat(),
                        null
                )
                // Each wrapped line adds one full line height. With 56px lines and maxHeight 150,
                // two lines fit (112), and the third (168) stops all counting.
                val next = total + height
                if (next > maxHeight) {
                    beyond = true
                    break
                }
                i += charPaintWidth
                total = next
            }
        }

        // Rounds half up, so 112.5 becomes 113, and nothing counted gives 0.
        val finalTotal = if (total <= 0f) 0 else floor(total + 0.5f).toInt()

        val layoutParams = layoutParams
        if (layoutParams != null) {
            layoutParams.height = finalTotal
            setLayoutParams(layoutParams)
            requestLayout()
        }
    }

    fun setText(text: String?) {
        this.text = text
        requestLayout()
        invalidate()
    }

    fun setListener(listener: OnDrawListener?) {
        this.listener = listener
    }


    fun getLineHeight(vertical: Boolean = true): Float {
        return textPaint.fontMetrics.let {
            if (vertical) {
                // Font box plus padding on both sides. An ascent of -40, descent of 10 and padding
                // of 3 give 56.
                it.descent - it.ascent + padding * 2
            } else {
                it.descent - it.ascent
            }
        }
    }

    fun getMaxLines(): Int {
        // Reads the measured height, so it is valid only after measure. For example, 300 / 56 =
        // 5.36 floors to 5.
        return floor((measuredHeight / getLineHeight())).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val text = text ?: ""
        // Null or empty text draws nothing and still reports success.
        if (TextUtils.isEmpty(text)) {
            listener?.onResult(true)
            return
        }

        val viewWidth = width
        val viewHeight = height

        var total = 0f
        val paragraph = text.split("\n")
        
        val height = getLineHeight(true)
        
        var isFirst = true
        for (element in paragraph) {
            var i = 0
            val len = element.length
            // An empty paragraph from consecutive newlines skips this loop, so blank lines take no
            // space here or in adjustHeight.
            while (i < len) {
                val charPaintWidth = textPaint.breakText(element, i, len, true, viewWidth.toFloat(), null)
                // The first baseline centres the font box in the first slot. With a height of 56,
                // ascent of -40 and descent of 10, it is (56 + 30) / 2 = 43; later lines step one
                // full height.
                val start = if (isFirst) {
                    isFirst = false
                    (height - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent)) / 2f
                } else {
                    height
                }
                total += start
                
                // The check runs before drawing, so a line whose baseline falls below the view is
                // not drawn, false is reported once and the remaining lines are skipped.
                if (total > viewHeight) {
                    listener?.onResult(false)
                    return
                }
                
                val index = i + charPaintWidth
                canvas.drawText(element, i, index, 0F, total, textPaint)
                i = index
            }
        }

        listener?.onResult(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listener = null
    }

    interface OnDrawListener {
        fun onResult(result: Boolean)
    }
}
