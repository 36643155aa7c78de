package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torbedor.iReader.bookshelf.item.BookExtra;
import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * The opening-book animation laid over the whole screen: a page grows from the book's cover on
 * the shelf to fill the screen as the book opens, and shrinks back when the reader closes, to the
 * place the book then has on the shelf (the first point).
 */
public class OpenBookView extends View {

    private static final long DURATION = 350L;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF fromRect = new RectF();
    private final RectF pageRect = new RectF();
    private Point firstPoint;
    private float coverWidth;
    private float coverHeight;
    private ValueAnimator animator;

    public OpenBookView(Context context) {
        super(context);
        pagePaint.setColor(Color.rgb(0xF6, 0xF1, 0xE7));
    }

    /** Where the book's cover will be on the shelf when the reader closes. */
    public void setFirstPoint(Point point) {
        this.firstPoint = point;
    }

    public boolean isFirstPointSetted() {
        return firstPoint != null;
    }

    /**
     * Grows the page from the cover at (x + coverX, y + coverY), coverScale times a full cover's
     * size, to the whole view.
     */
    public void startAnim(Animator.AnimatorListener listener, float coverX, float coverY, float coverScale,
                          int x, int y, int coverIndex) {
        coverWidth = Math.max(1, BookImageView.COVER_WIDTH) * coverScale;
        coverHeight = Math.max(1, BookImageView.COVER_HEIGHT) * coverScale;
        fromRect.set(x + coverX, y + coverY, x + coverX + coverWidth, y + coverY + coverHeight);
        play(0f, 1f, listener);
    }

    /** Shrinks the page from the whole view back to the first point. */
    public void endAnim(Animator.AnimatorListener listener, BookExtra book) {
        if (coverWidth == 0) {
            coverWidth = Math.max(1, BookImageView.COVER_WIDTH);
            coverHeight = Math.max(1, BookImageView.COVER_HEIGHT);
        }
        fromRect.set(firstPoint.x, firstPoint.y, firstPoint.x + coverWidth, firstPoint.y + coverHeight);
        play(1f, 0f, listener);
    }

    private void play(float from, float to, Animator.AnimatorListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                pageRect.set(fromRect.left * (1 - f), fromRect.top * (1 - f),
                        fromRect.right + (getWidth() - fromRect.right) * f,
                        fromRect.bottom + (getHeight() - fromRect.bottom) * f);
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** Stops the animation and forgets the points and sizes of the last one. */
    public void clearCache() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        firstPoint = null;
        coverWidth = 0;
        coverHeight = 0;
        pageRect.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!pageRect.isEmpty()) {
            canvas.drawRect(pageRect, pagePaint);
        }
    }
}
