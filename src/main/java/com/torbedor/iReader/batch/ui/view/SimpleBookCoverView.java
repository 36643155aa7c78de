/*
 * Draws a book cover as three layers: a placeholder bitmap scaled into a centred inner rectangle,
 * the loaded cover bitmap stretched over the whole view, and a radial gradient on top of both. A
 * progress value from 0 to 1 cross-fades the two bitmaps by giving their paints opposite alphas.
 * setCover either jumps progress straight to 1 or runs a 500 ms CrossFadeAnimation that drives it
 * from 0 to 1. Each layout recomputes the rectangles and gradient geometry, the measured height is
 * always 4/3 of the width, and pressing tints both bitmap paints.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;

public class SimpleBookCoverView extends CoverView {

    private static final int ANIMATION_DURATION = 500;

    private Resources resources;

    private Bitmap defaultBitmap;
    private Bitmap coverBitmap;

    private Paint defaultPaint;
    private Paint coverPaint;
    private Paint gradientPaint;

    private Rect bounds;
    private RectF drawRect;

    /**
     * Built lazily on the first draw from the centre and radius current at that moment; later
     * calls to updateBounds do not rebuild it.
     */
    private RadialGradient gradient;
    int gradientStartColor;
    int gradientEndColor;
    float centerX, centerY, radius;

    private CrossFadeAnimation flipAnimation;
    private boolean animating = false;
    /**
     * 0 shows only the placeholder and 1 shows only the cover; the field starts at 0.
     */
    private float progress;

    public SimpleBookCoverView(Context context) {
        this(context, null);
    }

    public SimpleBookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initResources();
    }

    private void initResources() {
        resources = getResources();
        // The cast requires the resource to be a bitmap drawable; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable drawable = (BitmapDrawable) (getResources().getDrawable(R.drawable.cover_banner_default));
        if (drawable != null) {
            defaultBitmap = drawable.getBitmap();
        }
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bounds = new Rect();
        drawRect = new RectF();

        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
    }

    private void updateBounds(int width, int height) {
        bounds.set(0, 0, width, height);
        // Integer arithmetic: a 230 by 310 view gives w = 150 and h = 200.
        int w = bounds.width() * 15 / 23;
        int h = bounds.height() * 20 / 31;

        // Continuing that example, the centre is (115, 155), so drawRect spans 40..190
        // horizontally and 55..255 vertically.
        drawRect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);

        // Both centre coordinates scale with the width, not the height: a width of 200 gives a
        // centre of (60, 55).
        centerX = bounds.width() * 0.30f;
        centerY = bounds.width() * 0.275f;
        // Radius is the distance from the centre to the bottom-right corner; for 200 by 266 that
        // is sqrt(140² + 211²), about 253, so the gradient reaches every pixel.
        radius = (float) Math.sqrt(((bounds.width() - centerX) * (bounds.width() - centerX) + ((bounds.height() - centerY) * (bounds.height() - centerY))));
    }

    private void drawGradient(Canvas canvas) {
        // radius stays 0 until updateBounds has run, so no gradient is drawn before the first
        // layout.
        if (radius > 0) {
            if (gradient == null) {
                gradient = new RadialGradient(centerX, centerY, radius, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradient);
            }
            canvas.drawRect(bounds, gradientPaint);
        }
    }

    private void drawDefaultCover(Canvas canvas) {
        // The placeholder shows when there is no cover, or while a fade toward the cover has not
        // yet reached 1.
        if (coverBitmap == null || (defaultBitmap != null && progress != 1.0f)) {
            if (coverBitmap == null) {
                // With no cover, the alpha is forced back to full so that a fade left halfway
                // cannot dim the placeholder.
                defaultPaint.setAlpha(0xFF);
            }
            if (defaultBitmap != null) {
                canvas.drawBitmap(defaultBitmap, null, drawRect, defaultPaint);
            }
        }
    }

    private void drawCover(Canvas canvas) {
        if (coverBitmap != null) {
            // The cover fills the full view bounds, unlike the placeholder, which fills only
            // drawRect.
            canvas.drawBitmap(coverBitmap, null, bounds, coverPaint);
        }
    }

    private void setProgress(float progress) {
        this.progress = progress;
        // The alphas always sum to about 255: progress 0.5 gives (int) 127.5 = 127 for each paint.
        defaultPaint.setAlpha((int) (0xFF * (1.0f - progress)));
        coverPaint.setAlpha((int) (0xFF * progress));

        invalidate();
    }

    public void playFlipAnimation() {
        // Cancelling first runs CrossFadeAnimation.cancel, which sets progress to 1; the new
        // animation then restarts it from 0 on its first frame.
        cancelFlipAnimation();
        flipAnimation = new CrossFadeAnimation();
        flipAnimation.setDuration(ANIMATION_DURATION);
        flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(flipAnimation);
    }

    public void cancelFlipAnimation() {
        if (flipAnimation != null) {
            flipAnimation.cancel();
            flipAnimation = null;
        }
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    @Override
    public void setDefaultDrawable(BitmapDrawable defaultDrawable) {
        if (defaultDrawable != null) {
            defaultBitmap = defaultDrawable.getBitmap();
        }else {
            defaultBitmap = null;
        }
        invalidate();
    }

    @Override
    public void setCover(Bitmap bitmap, boolean animation) {
        coverBitmap = bitmap;
        if (animation) {
            playFlipAnimation();
        } else {
            // setProgress already invalidates, so the explicit call below repeats the redraw
            // request.
            setProgress(1.0f);
            invalidate();
        }
    }

    @Override
    public void setCover(Bitmap bitmap) {
        setCover(bitmap, false);
    }

    @Override
    public void setDefaultCover(Bitmap bitmap) {
        defaultBitmap = bitmap;
        invalidate();
    }

    @Override
    public void clearCover() {
        coverBitmap = null;
        // clearAnimation is used here instead of cancelFlipAnimation, so flipAnimation stays
        // assigned; progress 0 makes the placeholder fully opaque and the cover transparent.
        clearAnimation();
        setProgress(0.0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // animating is maintained by the listener that CrossFadeAnimation installs in initialize.
        if (animating && flipAnimation != null) {
            flipAnimation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the stacking: the placeholder first, the cover over it, and the gradient
        // over everything.
        drawDefaultCover(canvas);
        drawCover(canvas);
        drawGradient(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updateBounds(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is read: a width of 300 gives a height of 400, whatever the height
        // spec allows.
        int height = width * 4 / 3;
        setMeasuredDimension(width, height);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // SRC_ATOP tints only the non-transparent pixels of each bitmap with the pressed
            // colour.
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            defaultPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
        }else {
            coverPaint.setColorFilter(null);
            defaultPaint.setColorFilter(null);
        }
        invalidate();
    }

    /**
     * Maps the interpolated time straight to progress, so the interpolator shapes the fade;
     * cancelling jumps to a fully shown cover.
     */
    protected class CrossFadeAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            setProgress(interpolatedTime);
        }

        @Override
        public void cancel() {
            super.cancel();
            setProgress(1.0f);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Installed when the view's animation framework initializes the animation, so
            // animating reflects only started runs.
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    return;
                }
            });
        }
    }
}
