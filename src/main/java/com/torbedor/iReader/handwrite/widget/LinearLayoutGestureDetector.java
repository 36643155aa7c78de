/*
 * Detects swipe, tap and double-tap on a LinearLayout by passing every touch event to a
 * GestureTracker. The tracker is set up with the platform's scaled touch slop, double-tap timeout
 * and scaled double-tap slop, and it is told the view's size on each measure pass and on each size
 * change.
 */
package com.torbedor.iReader.handwrite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import gesture.GestureTracker;

/**
 * @Description 继承LinearLayout，具备检测滑动、点击和双击事件的手势检测布局
 */
public class LinearLayoutGestureDetector extends LinearLayout {

    public GestureTracker gestureTracker;
    public int touchSlop;

    public LinearLayoutGestureDetector(Context context) {
        this(context, null);
    }

    public LinearLayoutGestureDetector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutGestureDetector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureTracker();
    }

    /**
     * @Description 初始化手势追踪器，需要传入是否触发的阈值、双击的时长和双击判断两次点击的位置的阈值
     */
    private void initGestureTracker() {
        // Kept as a public field so callers can reuse the same threshold the tracker uses.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureTracker = new GestureTracker(
                touchSlop,
                ViewConfiguration.getDoubleTapTimeout(),
                ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure passes can repeat, so the tracker may receive the same size several times before
        // layout settles.
        gestureTracker.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reports the final laid-out size, which can differ from the last measured size.
        gestureTracker.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true always consumes ACTION_DOWN, so this view receives the rest of the
        // gesture even when no child handles it.
        gestureTracker.onTouchEvent(event);
        return true;
    }
}
