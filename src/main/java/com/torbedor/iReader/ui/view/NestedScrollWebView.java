/*
 * Lets a web view act as a nested-scrolling child: vertical drags are first offered to the
 * nested-scrolling parent, which may consume part of them before the page scrolls. The down event
 * arrives through onInterceptTouchEvent and later events through onTouchEvent. Both feed
 * trackNestedScroll, which keeps lastY and isDragging between events. A down starts a vertical
 * nested scroll, moves past the touch slop dispatch pre-scroll deltas, and up or cancel stops it.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;

import com.torbedor.iReader.online.ui.ProgressWebView;

/**
 * 支持嵌套滑动的WebView
 */
public class NestedScrollWebView extends ProgressWebView implements NestedScrollingChild {
    /**
     * Output arrays reused for every dispatchNestedPreScroll call; index 1 holds the vertical
     * value.
     */
    private final int[] consumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private int touchSlop;
    private float lastY;
    private boolean isDragging = false;

    public NestedScrollWebView(Context _ctx) {
        super(_ctx);
        initTouchSlop(_ctx);
    }

    public NestedScrollWebView(Context _ctx, boolean _isCache) {
        super(_ctx, _isCache);
        initTouchSlop(_ctx);
    }

    public NestedScrollWebView(Context _ctx, AttributeSet _as) {
        super(_ctx, _as);
        initTouchSlop(_ctx);
    }

    private void initTouchSlop(Context _ctx) {
        ViewConfiguration configuration = ViewConfiguration.get(_ctx);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent _event) {
        trackNestedScroll(_event);
        return super.onInterceptTouchEvent(_event);
    }

    private void trackNestedScroll(MotionEvent _event) {
        int action = MotionEventCompat.getActionMasked(_event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = _event.getY();
                isDragging = false;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = _event.getY();
                // Positive when the finger moves up; truncated to whole pixels.
                int dy = (int) (lastY - curY);

                // The first move past the slop starts the drag, and the slop is taken off so
                // scrolling starts from the slop edge. With a slop of 8, a 20-pixel upward move
                // reports 12.
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    if (dy > 0) {
                        dy -= touchSlop;
                    } else {
                        dy += touchSlop;
                    }
                }
                if (isDragging) {
                    // When the parent consumes, lastY moves by the consumed amount so that part is
                    // not reported again. The event is shifted by how far the parent moved this
                    // view in its window, so later positions stay in one frame.
                    if (dispatchNestedPreScroll(0, dy, consumed, scrollOffset)) {
                        lastY = curY - consumed[1];
                        int offsetY = scrollOffset[1];
                        _event.offsetLocation(0, scrollOffset[1]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll and resets the drag state for the next gesture.
                stopNestedScroll();
                isDragging = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        // Events other than the down that reach here were not passed to onInterceptTouchEvent.
        // Only the nested scroll is tracked: the refresh layout's own intercept would drop its
        // pointer before its onTouchEvent sees the up.
        if (MotionEventCompat.getActionMasked(_event) != MotionEvent.ACTION_DOWN) {
            trackNestedScroll(_event);
        }
        return super.onTouchEvent(_event);
    }
}
