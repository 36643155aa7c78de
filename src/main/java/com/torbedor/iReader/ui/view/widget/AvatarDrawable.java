/*
 * Paints a circle-cropped image: the default image until a user bitmap is set, then that bitmap,
 * optionally cross-faded over the default. setBitmap and updateBitmap store the bitmap and its
 * fade level mBitmapAlpha, which draw reads; the animator in updateBitmap steps that level from 0
 * to 255 and invalidates on each step. draw paints the default underneath while the fade is
 * incomplete, then the bitmap on top, both scaled by the alpha from setAlpha. Both draws share
 * mPaint, which carries the colour filter and a per-draw shader.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A round user avatar: the default image until the user's picture arrives (setBitmap, or
 * updateBitmap, which may fade it in over the default). With empty bounds it takes the size of
 * the default image.
 */
public class AvatarDrawable extends Drawable {

    /**
     * Fade length in milliseconds, handed to the ValueAnimator.
     */
    private static final long FADE_DURATION = 300;

    /**
     * The shader is set for each drawRound call and cleared after it; the colour filter from
     * setColorFilter stays on the paint.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mDefaultImage;
    private Bitmap mBitmap;
    /** How far the user's picture has faded in over the default image, 0..255. */
    private int mBitmapAlpha = 255;
    /**
     * Overall alpha from setAlpha; draw multiplies it with mBitmapAlpha.
     */
    private int mAlpha = 255;

    public void setDefaultImage(Bitmap defaultImage) {
        mDefaultImage = defaultImage;
        // Bounds the host has already set are kept.
        if (getBounds().isEmpty() && defaultImage != null) {
            setBounds(0, 0, defaultImage.getWidth(), defaultImage.getHeight());
        }
        invalidateSelf();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Full opacity makes draw skip the default image.
        mBitmapAlpha = 255;
        invalidateSelf();
    }

    /** Shows bitmap; with fadeIn it fades in over what was shown. */
    public void updateBitmap(Bitmap bitmap, boolean fadeIn) {
        if (!fadeIn) {
            setBitmap(bitmap);
            return;
        }
        mBitmap = bitmap;
        // At 0 the bitmap is drawn fully transparent, so the first frame still shows only the
        // default image.
        mBitmapAlpha = 0;
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBitmapAlpha = (Integer) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // The default stays underneath while the bitmap is fading in or absent.
        if (mBitmap == null || mBitmapAlpha < 255) {
            drawRound(canvas, mDefaultImage, mAlpha);
        }
        if (mBitmap != null) {
            // For example, mAlpha 128 and mBitmapAlpha 51 give 128*51/255 = 25 after integer
            // division.
            drawRound(canvas, mBitmap, mAlpha * mBitmapAlpha / 255);
        }
    }

    private void drawRound(Canvas canvas, Bitmap bitmap, int alpha) {
        Rect bounds = getBounds();
        // A null default image, a recycled bitmap or empty bounds draws nothing.
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centre-crop the picture into the bounds' square.
        float size = Math.min(bounds.width(), bounds.height());
        // The shorter side of the bitmap fills the square. For example, bounds 100x80 and bitmap
        // 200x400 give size 80 and scale 0.4, so the bitmap becomes 80x160, centred, and the
        // circle of radius 40 crops it.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2f,
                bounds.centerY() - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f, mPaint);
        // Cleared so the paint holds no shader between draws.
        mPaint.setShader(null);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the Drawable host that there is no intrinsic size.
        return mDefaultImage == null ? -1 : mDefaultImage.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDefaultImage == null ? -1 : mDefaultImage.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle and a fading bitmap are
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
