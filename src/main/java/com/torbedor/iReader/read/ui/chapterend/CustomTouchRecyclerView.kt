/*
 * Sorts each gesture into horizontal or not from its first decisive move. A horizontal swipe then
 * takes the rest of the gesture from the children, and on lift its direction is reported to the
 * flying listener. dispatchTouchEvent records this state before passing the event on, so
 * onInterceptTouchEvent, called during that same dispatch, already sees the swiping flag.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.torbedor.iReader.ui.window.Listener_Flying
import kotlin.math.abs

class CustomTouchRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {
    private var downX = 0f
    private var downY = 0f
    private var swiping = false
    private var interceptDecision: Boolean? = null

    private var flyingListener: Listener_Flying? = null

    fun getFlyingListener(): Listener_Flying? {
        return flyingListener
    }

    fun setFlyingListener(flyingListener: Listener_Flying?) {
        this.flyingListener = flyingListener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.getX()
                downY = ev.getY()
                swiping = false
                interceptDecision = null
            }
            MotionEvent.ACTION_MOVE -> {
                if (interceptDecision == null) {
                    var offsetX = abs(ev.getX() - downX)
                    var offsetY = abs(ev.getY() - downY)
                    // An exact tie leaves the decision null, so later moves are checked again.
                    // With dx 3 and dy 3, nothing is decided yet.
                    if (offsetX > offsetY) {
                        swiping = true
                        interceptDecision = true
                    } else if (offsetY > offsetX) {
                        interceptDecision = false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (swiping) {
                    // 判断滑动方向
                    if (ev.getX() > downX) {
                        // 向右滑动
                        flyingListener?.onFlyingRight()
                    } else {
                        // 向左滑动
                        flyingListener?.onFlyingLeft()
                    }
                }
            }

            else -> {}
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        // 如果判断出是横向滑动，则拦截事件，交给本View的onTouchEvent处理
        if (swiping) {
            return true
        }
        return super.onInterceptTouchEvent(e)
    }
}
