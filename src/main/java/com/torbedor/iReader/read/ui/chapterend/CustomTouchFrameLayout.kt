/*
 * Decides from the first movement of each gesture whether this layout's parent may take over the
 * touch stream. On down it stops the parent from intercepting. On the first move it compares
 * horizontal and vertical distance and, if horizontal wins, allows the parent to intercept again.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class CustomTouchFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var downX = 0f
    private var downY = 0f
    private var swiping = false
    private var interceptDecision: Boolean? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.getX()
                downY = ev.getY()
                swiping = false
                interceptDecision = null
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                if (interceptDecision == null) {
                    // Decided once per gesture: dx 10 and dy 4 marks a swipe, while a tie counts
                    // as not horizontal.
                    if (abs(ev.getX() - downX) > abs(ev.getY() - downY)) {
                        swiping = true
                        interceptDecision = true
                        parent?.requestDisallowInterceptTouchEvent(false)
                    } else {
                        interceptDecision = false
                    }
                }
            }

            else -> {}
        }
        // The flags only record state, so this view itself never intercepts.
        return super.onInterceptTouchEvent(ev)
    }
}
