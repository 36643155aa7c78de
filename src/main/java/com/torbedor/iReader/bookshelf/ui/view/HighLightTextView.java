/*
 * Paints a left-to-right fading gradient behind a TextView's text and blinks it briefly. A caller
 * sets the start-on-attach flag, the blink starts once on attach, animator updates change the
 * gradient's alpha and redraw it, and onDraw paints the gradient only while the animator runs;
 * detaching cancels it.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HighLightTextView extends TextView {

    private ValueAnimator animator;
    private Drawable highlightDrawable;
    private Rect bounds = new Rect();
    private boolean startOnAttach;
    /**
     * Opaque to fully transparent in the same tint, so the highlight fades out toward the right
     * edge.
     */
    public static final int[] gradientColors=new int[]{0xFFF6FFEC,0x00F6FFEC};

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void cancelHighlight() {
        if (isHighlighting()) {
            animator.cancel();
        }
    }

    private boolean isHighlighting() {
        return animator != null && animator.isRunning();
    }

    // Blinks the highlight by fading its alpha back and forth.
    private void startHighlight() {
        cancelHighlight();
        // With 250 ms, 4 repeats and REVERSE the alpha runs 255→0, 0→255, 255→0, 0→255, 255→0:
        // five passes over 1250 ms, ending invisible.
        animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightDrawable != null) {
                    highlightDrawable.setAlpha((Integer) animation.getAnimatedValue());
                    invalidate(bounds);
                }
            }
        });
        animator.setDuration(250);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        // Forces a draw so onDraw, now seeing a running animator, creates the drawable; until then
        // updates skip the alpha change.
        postInvalidate();
    }

    public void setStartOnAttach(boolean startOnAttach) {
        this.startOnAttach = startOnAttach;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (startOnAttach) {
            startHighlight();
            // Cleared so a later reattach does not blink again unless the flag is set anew.
            startOnAttach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelHighlight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text paints on top of the gradient.
        if (isHighlighting()) {
            if (highlightDrawable == null) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                drawable.setShape(GradientDrawable.RECTANGLE);
                if (bounds != null) {
                    drawable.setBounds(bounds);
                }
                highlightDrawable = drawable;
            }
            highlightDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps bounds equal to the measured view so the drawable and the partial invalidate both
        // cover the whole view.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (highlightDrawable != null) {
            highlightDrawable.setBounds(bounds);
        }
    }
}
