package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of a cartoon page: the page is fitted to the view's width (placed at the top) and
 * scaled by the reader's zoom level (each level 25% more) and by the reader's pinch, between 1 and
 * MAX_SCALE times. Pinching works while zoom is enabled and the reader's mode lets it (updateMode).
 * A locked page (the one on screen) keeps its pinch when zoom is reset.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float LEVEL_STEP = 0.25f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomEnabled = true;
    private boolean zoomLocked;
    private boolean modeLocked;
    private boolean active = true;
    private int zoomLevel;
    private float userScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                userScale = Math.max(1f, Math.min(MAX_SCALE, userScale * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && active && !modeLocked) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
            return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (d == null || width <= 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float scale = (float) width / d.getIntrinsicWidth() * (1f + zoomLevel * LEVEL_STEP) * userScale;
        float dx = (width - d.getIntrinsicWidth() * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, 0);
        setImageMatrix(matrix);
    }

    /** Where the page's image starts below the view's top: it is placed at the top, below its padding. */
    public int getImageOffset() {
        return getPaddingTop();
    }

    /** The page's bitmap; null when it shows none. */
    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** Back to the zoom level alone, unless the page is locked. */
    public void resetZoom() {
        if (!zoomLocked) {
            userScale = 1f;
            applyMatrix();
        }
    }

    public void setZoomLocked(boolean locked) {
        zoomLocked = locked;
    }

    /** Lays the image out again (after the view or its image changed). */
    public void resetImage() {
        applyMatrix();
        invalidate();
    }

    public void setZoomLevel(int level) {
        if (zoomLevel != level) {
            zoomLevel = level;
            applyMatrix();
        }
    }

    /** lock: the reader's mode allows no pinching; active: the reader is not paused. */
    public void updateMode(boolean lock, boolean active) {
        this.modeLocked = lock;
        this.active = active;
    }
}
