/*
 * Draws an icon tilted about its vertical axis with a Camera, showing a placeholder cover bitmap
 * that cross-fades into a content bitmap. setBitmapWithAnimation starts a 500 ms
 * ProgressAnimation, which moves the shared progress field from 0 to 1 and redraws on each frame.
 * setBitmapImmediately skips the fade unless one is already running, and resetCover returns to the
 * cover alone. onDraw uses the bounds set in onSizeChanged, so it expects a size change before the
 * first draw.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;

public class BookListChannelIconView extends View {
    private PaintFlagsDrawFilter drawFilter;
    private Matrix matrix;
    private Camera camera;
    private Bitmap contentBitmap, coverBitmap;
    private ProgressAnimation animation;
    /**
     * Fade fraction from 0 to 1. The cover is drawn at full alpha while this is below 1, and the
     * content at alpha progress*255 while it is above 0.
     */
    private float progress = 0;

    public BookListChannelIconView(Context context) {
        super(context);
        initView(context);
    }

    private Paint paint;

    public BookListChannelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        coverBitmap = VolleyLoader.getInstance().get(context, R.drawable.booklist_channel_cover);
        paint = new Paint();
        paint.setAntiAlias(true);
        camera = new Camera();
        matrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        animation = new ProgressAnimation();
    }

    /**
     * True from the start of a fade until onAnimationEnd, so setBitmapImmediately does not jump
     * progress to 1 in the middle of a fade.
     */
    private boolean animating = false;

    public void setBitmapWithAnimation(Bitmap bitmap) {
        // Passing the same bitmap instance again returns here, so the running fade is not
        // restarted.
        if (bitmap == null || contentBitmap == bitmap) {
            return;
        }
        animating = true;
        startAnimation(animation);
        contentBitmap = bitmap;
        invalidate();
    }

    public void resetCover() {
        // The cover may have been recycled while the view was in use, so it is reloaded before the
        // next draw needs it.
        if (BitmapUtil.isRecycled(coverBitmap)) {
            coverBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.booklist_channel_cover);
        }
        progress = 0;
        animating = false;
        clearAnimation();
        contentBitmap = null;
        invalidate();
    }

    public void setBitmapImmediately(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // During a fade, only the bitmap is swapped and the animation keeps driving progress.
        if (!animating) {
            progress = 1;
        }
        contentBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        camera.save();
        canvas.save();
        if (Build.VERSION.SDK_INT >= 14) {
            // setLocation is called only on API 14 and later.
            camera.setLocation(0, 0, -5);
        }
        camera.rotateY(18);
        camera.getMatrix(matrix);
        // Shifting up by half the height before the camera matrix and back down after centres the
        // perspective vertically, so the tilt looks the same at top and bottom.
        matrix.preTranslate(0L, -getHeight() / 2);
        matrix.postTranslate(0L, getHeight() / 2);
        canvas.concat(matrix);
        // Both layers are drawn during a fade. For example, progress 0.5 draws the cover at alpha
        // 255 with the content at alpha 127 on top; at progress 1 only the content is drawn.
        if (contentBitmap == null || progress != 1) {
            paint.setAlpha(255);
            canvas.drawBitmap(coverBitmap, null, bounds, paint);
        }
        if (contentBitmap != null && progress > 0) {
            paint.setAlpha((int) (progress * 255));
            canvas.drawBitmap(contentBitmap, null, bounds, paint);
        }
        canvas.restore();
        camera.restore();
    }

    private Rect bounds;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both bitmaps are scaled into this full-view rectangle.
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    private class ProgressAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame copies the animation's time fraction into progress and redraws.
            progress = interpolatedTime;
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(500);
            setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag lets later setBitmapImmediately calls set progress to 1
                    // again.
                    animating = false;
                }
            });
        }

    }
}
