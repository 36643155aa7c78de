/*
 * Measures itself from the ball radius and gap plus padding, and draws the balls centred. A
 * looping ValueAnimator drives a phase from 0 to 1 that sets each ball's scale. The animator runs
 * only while the view is attached and shown: visibility changes, attach and detach all start or
 * stop it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.tools.Util;

/**
 * The loading indicator of lists and pages: three balls in a row, centred, that grow in turn
 * while the view is shown.
 */
public class BallProgressBar extends View {

    private static final int BALL_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = Util.dipToPixel2(4);
    private final int gap = Util.dipToPixel2(6);
    private ValueAnimator animator;
    private float phase;

    public BallProgressBar(Context context) {
        this(context, null);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with no padding: 3 balls of 8dp diameter plus 2 gaps of 6dp give 36dp wide by
        // 8dp high; resolveSize then lets the parent's spec cap or override this.
        int width = BALL_COUNT * radius * 2 + (BALL_COUNT - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = BALL_COUNT * radius * 2 + (BALL_COUNT - 1) * gap;
        // x begins at the centre of the first ball, so the row is centred whatever size the view
        // was given.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < BALL_COUNT; i++) {
            // the ball whose turn it is has full size, the others shrink with their distance to it
            float distance = Math.abs(phase * BALL_COUNT - i - 0.5f);
            // Example at phase 0.5: phase*3 is 1.5, so the middle ball has distance 0 and scale 1,
            // and the outer balls have distance 1 and scale about 0.67. At phase 0 the third
            // ball's distance is 2.5, which gives 0.17, so the clamp holds it at half size.
            float scale = Math.max(0.5f, 1f - distance / BALL_COUNT);
            canvas.drawCircle(x, y, radius * scale, paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks the ancestors, so hiding any parent stops the animation.
        if (isShown()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the update listener from invalidating a view that has been
        // detached.
        stop();
        super.onDetachedFromWindow();
    }

    private void start() {
        // Stops a second visibility or attach event from starting a second animator.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // One sweep of the three balls takes 900 ms and repeats without end, at linear speed, so
        // every ball gets the same time.
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets a later start make a new animator.
            animator = null;
        }
    }
}
