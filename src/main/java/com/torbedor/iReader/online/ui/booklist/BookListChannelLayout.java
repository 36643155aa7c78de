/*
 * Lays out two stacked children: child 0, a ScrollView panel, and child 1, a container whose first
 * child is a ListView. Child 1 is moved by scrolling it to a negative scrollY, which uncovers
 * child 0 above it. Collapsed means child 1's scrollY is 0, and expanded means it is minus
 * getScrollLimit(). snapToState picks a target from drag distance and velocity, then
 * ScrollAnimation eases toward it over 300 ms, while toggleState jumps at once. dispatchDraw shows
 * child 0 only while child 1 is displaced, and paints a shadow strip and a dimming overlay over
 * the uncovered area.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;

public class BookListChannelLayout extends FrameLayout {
    public static final int STATE_COLLAPSED = 10;
    public static final int STATE_EXPANDED = 11;
    /**
     * Holds only STATE_COLLAPSED or STATE_EXPANDED, and ScrollAnimation reads it as its target.
     */
    public int state = STATE_COLLAPSED;

    /**
     * Child 1's scrollY as recorded after toggleState or at the end of a ScrollAnimation.
     */
    private float scrollSnapshot;
    private Drawable frontDrawable;
    /**
     * Overlay alpha when child 1 is barely displaced; it falls to 0 at full expansion.
     */
    private float maxAlpha = 0.6f;

    private float scrollOffset;
    private GradientDrawable shadowDrawable;
    private float snapDistance = Util.dipToPixel2(
            IreaderApplication.getInstance(), 150); // 自动收起／展开阈值
    private int shadowHeight;

    public BookListChannelLayout(Context context) {
        super(context);
        initView(context);
    }

    private float touchSlop;
    private float touchStartY;

    private int lastMeasuredHeight;

    private VelocityTracker velocityTracker;

    /**
     * From collapsed, the view expands when child 1 has moved more than snapDistance or velocity
     * exceeds 1000. From expanded, it collapses when the displacement is at most the limit minus
     * snapDistance, or velocity is below -1000. For example, with a 1000 px limit and a 300 px
     * snapDistance, an expanded view dragged back to 700 px collapses.
     */
    private void snapToState(int velocity, int diff_multiple) {
        int realState;
        if (state == STATE_COLLAPSED) {
            if (Math.abs(getChildAt(1).getScrollY()) > snapDistance || velocity > 1000) {
                realState = STATE_EXPANDED;
            } else {
                realState = STATE_COLLAPSED;
            }
        } else {
            if (Math.abs(getChildAt(1).getScrollY()) <= getScrollLimit() - snapDistance || velocity < -1000) {
                realState = STATE_COLLAPSED;
            } else {
                realState = STATE_EXPANDED;
            }
        }
        // The new state is stored before the animation starts, because ScrollAnimation chooses its
        // direction from it on every frame.
        state = realState;
        Animation animation = new ScrollAnimation();
        animation.setDuration(300);
        startAnimation(animation);
    }

    private boolean isScrolling = false;

    private void initView(Context context) {
        touchSlop = ViewConfiguration.getTouchSlop();
        setAlwaysDrawnWithCacheEnabled(false);
        setBackgroundDrawable(null);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(false);
        // The overlay drawables are created only on API 14 and later, and dispatchDraw checks the
        // same condition before using them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            frontDrawable = getResources().getDrawable(R.drawable.main_right_frontground);
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00BBBBBB, 0x77BBBBBB});
            shadowHeight = Util.dipToPixel2(getContext(), 10);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Child 0 is hidden while child 1 sits at rest, so it is not drawn behind it.
        if (Math.abs(getChildAt(1).getScrollY()) > 0) {
            getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            getChildAt(0).setVisibility(View.INVISIBLE);
        }

        super.dispatchDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A strip shadowHeight tall, fading from transparent to grey, is drawn just above
            // child 1's shifted top edge at |scrollY|.
            shadowDrawable.setBounds(0, Math.abs(getChildAt(1).getScrollY()) - shadowHeight, getWidth(),
                    Math.abs(getChildAt(1).getScrollY()));
            shadowDrawable.draw(canvas);
            frontDrawable.setBounds(0, 0, getWidth(), Math.abs(getChildAt(1).getScrollY()));
            // For example, with a 1000 px limit and |scrollY| 500, alpha is 0.6 - 0.5*0.6 = 0.3,
            // which becomes 76 out of 255.
            float alpha = Math.abs(getChildAt(1).getScrollY()) / getScrollLimit();
            alpha = maxAlpha - alpha * maxAlpha;
            frontDrawable.setAlpha((int)(alpha * 255));
            frontDrawable.draw(canvas);
        }
    }

    /**
     * Safe to call repeatedly, because the field is nulled even when it is already null.
     */
    protected void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    private float lastTouchY;

    /**
     * 判断当前是否处于底部
     */
    public boolean isScrollViewAtBottom() {
        // getScrollLimit() equals child 0's height once it has been applied, so this checks
        // whether the viewport's bottom has reached the end of the scroll content.
        ScrollView view = (ScrollView)getChildAt(0);
        return view.getScrollY() + getScrollLimit() >= view.getChildAt(0).getMeasuredHeight();
    }

    public void toggleState() {
        if (state == STATE_COLLAPSED) {
            state = STATE_EXPANDED;
            // Jumps to the final position with no animation.
            getChildAt(1).scrollTo(0, (int)(-getScrollLimit()));
        } else {
            state = STATE_COLLAPSED;
            getChildAt(1).scrollTo(0, 0);
        }
        scrollSnapshot = getChildAt(1).getScrollY();
        invalidate();
    }

    private class ScrollAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Collapsing scales the current offset by (1 - t) on every frame. The effect
            // compounds, so it eases rather than moving linearly, and it reaches 0 at t = 1.
            if (state == STATE_COLLAPSED) {
                getChildAt(1)
                        .scrollTo(
                                0,
                                (int)(getChildAt(1).getScrollY() * (1 - interpolatedTime)));
            } else {
                // Expanding moves a fraction t of the remaining gap toward minus the limit on
                // every frame, and lands exactly on it at t = 1.
                getChildAt(1)
                        .scrollTo(
                                0,
                                (int)(getChildAt(1).getScrollY() + (-getScrollLimit() - getChildAt(1)
                                        .getScrollY()) * interpolatedTime));
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The snapshot is taken once the final position is reached.
                    scrollSnapshot = getChildAt(1).getScrollY();
                }
            });
        }

    }

    public void autoSettle() {
        if (state == STATE_COLLAPSED) {
            // These velocities sit just past the ±1000 thresholds in snapToState, so the view
            // always animates to the opposite state.
            snapToState(1001, 1);
        } else {
            snapToState(-1001, 1);
        }
    }

    public boolean isListAtTop() {
        // Child 1 must be a ViewGroup whose first child is a ListView, or the cast fails.
        ListView listview = (ListView)((ViewGroup)getChildAt(1)).getChildAt(0);
        int first = listview.getFirstVisiblePosition();
        if (first != 0) {
            return false;
        } else {
            // With first equal to 0, this gets the top row. An empty list counts as at the top, as
            // does a top row that is not scrolled.
            View firstVisibleChild = listview.getChildAt(first);
            return firstVisibleChild == null
                    || (firstVisibleChild.getTop() == 0);
        }
    }

    public float getScrollLimit() {
        // Falls back to 430 dp before the first measure; afterwards the limit is the measured
        // height minus 50 dp.
        float temp = Util.dipToPixel2(IreaderApplication.getInstance(), 430);
        if (getMeasuredHeight() > 0) {
            temp = getMeasuredHeight() - Util.dipToPixel2(getContext(), 50);
        }
        // Child 0's height is rewritten only when the measured height changes, which avoids a
        // layout request on every call.
        if (lastMeasuredHeight != getMeasuredHeight()) {
            LayoutParams params = (LayoutParams)getChildAt(0).getLayoutParams();
            params.height = (int)temp;
            getChildAt(0).setLayoutParams(params);
        }
        lastMeasuredHeight = getMeasuredHeight();
        return temp;
    }

    public static final int API_LEVEL_ICS = 14;

    public BookListChannelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BookListChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
