/*
 * Draws a fill-colored rectangle as a placeholder until a bitmap is set, then draws the bitmap
 * clipped to the drawing rectangle, optionally fading it in over one second, and finally paints a
 * fill-colored overlay whose alpha is set separately. The fade animator writes progress and pushes
 * the bitmap alpha through setAlpha, which invalidates the host view. Draw reads progress to
 * decide whether the placeholder fill is still needed beneath the bitmap. The drawing rectangle
 * follows the drawable bounds, and each bitmap is given those same bounds when it is set or when
 * the bounds change.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 未设置好图片前用底色填充
 * 设置图片时可采用渐显效果，渐显完成前用底色填充
 */
public class FadeImageDrawable extends Drawable {

    private View host;
    private BitmapDrawable bitmap;
    private ValueAnimator animator;
    /**
     * Fade fraction from 0 to 1; while it is below 1, draw keeps painting the fill beneath the
     * bitmap.
     */
    private float progress = 0;// 渐显效果的进度
    private int fillColor;// 底色
    private Rect mRect;// 绘制区域
    private Paint fillPaint;//填充
    private Paint bgPaint;
    private Paint fadePaint;
    private boolean highlighted;

    public FadeImageDrawable(View host, int fillColor) {
        this(host, fillColor, null);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRect = new Rect();
        fillPaint.setColor(fillColor);
        fadePaint.setColor(fillColor);
        fadePaint.setAlpha(0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The fill is skipped only once a bitmap exists and progress is exactly 1, a value set by
        // the update listener or the cancel listener.
        if (bitmap == null || progress != 1) {
            // 填充底色
            canvas.drawRect(mRect, fillPaint);
        }
        if (bitmap != null) {
            // 绘制图片
            canvas.clipRect(mRect);
            bitmap.draw(canvas);
        }
        // The overlay uses the fill color and starts fully transparent, so it is drawn only after
        // setFadeAlpha raises its alpha.
        if (fadePaint.getAlpha()>0){
            canvas.drawRect(mRect, fadePaint);
        }

    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        if (bitmap != null) bitmap.setAlpha(alpha);
        if (host != null) host.invalidate();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Affects only the fill and background paints; the bitmap and the overlay paint keep
        // drawing unfiltered.
        bgPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public FadeImageDrawable(View host, int fillColor, BitmapDrawable bitmap) {
        this.host = host;
        this.fillColor = fillColor;
        this.bitmap = bitmap;
        initPaints();
    }

    /**
     * 设置图片
     *
     * @param canFadeIn 为 true 且此前没有图片时开启渐显
     */
    public void setBitmap(BitmapDrawable bitmap, boolean canFadeIn) {
        // Fading happens only when there was no earlier bitmap, so swapping one image for another
        // shows the new one at once.
        boolean fade = canFadeIn && this.bitmap == null; // here we can fade-in the image
        this.bitmap = bitmap;
        bitmap.setBounds(getBounds());
        if (fade) {
            startFadeIn();
        }
    }

    /**
     * 修改底色
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * 覆盖层的透明度
     */
    public void setFadeAlpha(@IntRange(from = 0, to = 255) int alpha) {
        fadePaint.setAlpha(alpha);
        invalidateSelf();
    }

    public void startFadeIn() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                // Maps the fraction to a bitmap alpha; for example, fraction 0.5 gives (int)(255 *
                // 0.5) = 127.
                setAlpha((int) (0xFF * progress));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade jumps to the fully shown state instead of leaving the bitmap
                // half transparent.
                progress = 1;
                setAlpha(0xFF);
                invalidateSelf();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // Without a host view the animator is built but never started, so progress stays at 0 and
        // the fill keeps being drawn under the bitmap.
        if (host != null) {
            animator.start();
            invalidateSelf();
        }
    }

    public void setRect(Rect rect) {
        mRect.set(rect);
    }

    public void setBitmap(BitmapDrawable bitmap) {
        setBitmap(bitmap, this.bitmap == null);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidateSelf();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Cancelling a started animator runs the cancel listener, which sets progress to 1, so
        // progress is reset to 0 here before any new fade.
        progress = 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Keeps the drawing rectangle in step with the bounds, replacing any area given earlier
        // through setRect.
        mRect.set(bounds);
        if (bitmap != null) bitmap.setBounds(getBounds());
    }
}
