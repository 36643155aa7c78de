/*
 * FrameLayout whose touch listener is consulted inside dispatchTouchEvent, ahead of child
 * dispatch, so it can take touches before any child sees them.
 */
package com.torbedor.iReader.ad.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 触摸事件先交给设置的 OnTouchListener，未被消费时再正常分发
 */
public final class WindowLayout extends FrameLayout {

    private View.OnTouchListener touchListener;

    public WindowLayout(Context context) {
        super(context);
    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View.OnTouchListener listener = this.touchListener;
        if (listener != null && listener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get WRAP_CONTENT in both directions instead of
        // FrameLayout's MATCH_PARENT default.
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
