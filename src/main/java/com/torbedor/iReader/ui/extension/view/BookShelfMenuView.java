/*
 * Draws a bitmap centred in a box of the size given to setData and turns it about the view's
 * centre by mDegrees. startAnim and endAnim animate that angle to 180 or 0 over 250 ms and redraw
 * on each frame. Until setData is called there is no bitmap, and the view measures as 0 by 0.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small arrow that opens and closes a panel: its bitmap, drawn centred in a width x height
 * box, turns half a round when the panel opens (startAnim) and back when it closes (endAnim).
 */
public class BookShelfMenuView extends View {
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;
    /**
     * The current rotation in degrees, between 0 and 180. Only the animator's updates change it.
     */
    private float mDegrees;

    public BookShelfMenuView(Context context) {
        super(context);
    }

    public BookShelfMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int width, int height, Bitmap bitmap) {
        mWidth = width;
        mHeight = height;
        mBitmap = bitmap;
        // Layout is requested because onMeasure reads mWidth and mHeight; the redraw then shows
        // the new bitmap.
        requestLayout();
        invalidate();
    }

    public void startAnim() {
        rotateTo(180);
    }

    public void endAnim() {
        rotateTo(0);
    }

    private void rotateTo(float degrees) {
        // Starting from the present angle lets a reversal begin where the turn is, with no jump.
        ValueAnimator animator = ValueAnimator.ofFloat(mDegrees, degrees);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegrees = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        // The offsets centre the bitmap: in a 40 by 40 view, a 24 by 24 bitmap is drawn at (8, 8).
        canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f, null);
        canvas.restore();
    }
}
