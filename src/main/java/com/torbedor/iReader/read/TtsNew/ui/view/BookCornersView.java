/*
 * Book cover view that draws its cover clipped to a rounded rectangle whose corners are chosen by
 * bit flags. setCorners writes the radius into the per-corner radii array, onSizeChanged turns
 * that array into the clip path, and onDraw applies the path only while the radius is above zero.
 * Because the path is rebuilt only on a size change, corners should be set before the view is laid
 * out. setCoverUrl loads the image asynchronously and uses the view tag to drop results for a URL
 * the view no longer shows.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

public class BookCornersView extends BookCoverView {

    /**
     * Each corner is one bit, so flags combine with OR; CORNER_ALL is 1|2|4|8 = 15.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_RIGHT = 8;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_ALL = 15;

    protected int radius;

    protected int corners;

    private Path clipPath;

    private RectF rect;

    private float[] cornerRadii;

    public BookCornersView(Context context) {
        super(context);
        initCorners();
    }

    public BookCornersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCorners();
    }

    private void initCorners() {
        setDecorFlags(false, false, false, false);
        setDecorEnabled(false);
        rect = new RectF();
        clipPath = new Path();
        // 四个圆角的半径，依次为左上角xy半径，右上角，右下角，左下角
        cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    public void setCoverUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty tag makes any in-flight response for an earlier URL fail the tag check
            // below.
            setTag("");
            setCoverBitmap(null, false);
        } else {
            setTag(url);
            ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String s, Drawable drawable) {
                    setCoverBitmap(null, false);
                }

                @Override
                public void onResponse(Bitmap bitmap, String s, boolean isNetUrl) {
                    // Accepts only a live bitmap whose URL still matches the tag, so a slow
                    // response for a replaced URL is dropped.
                    if (bitmap != null && !bitmap.isRecycled() && getTag() != null && getTag() instanceof String && TextUtils.equals((String) getTag(), s)) {
                        setCoverBitmap(bitmap, !isNetUrl);
                    }
                }
            }, 0, 0);
        }
    }

    /** Rounds all four corners (with the radius set, else 4dp), or none. */
    public void setRoundEnabled(boolean enabled) {
        int r = radius > 0 ? radius : com.torbedor.iReader.tools.Util.dipToPixel2(4);
        setCorners(enabled ? r : 0, CORNER_ALL);
    }

    public void setCorners(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        // Only flagged corners are written; unflagged ones keep any earlier radius, e.g. corners 3
        // sets indices 0 to 3 and leaves 4 to 7 alone.
        if ((corners & CORNER_TOP_LEFT) == CORNER_TOP_LEFT) {
            cornerRadii[0] = radius;
            cornerRadii[1] = radius;
        }
        if ((corners & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT) {
            cornerRadii[2] = this.radius;
            cornerRadii[3] = this.radius;
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == CORNER_BOTTOM_RIGHT) {
            cornerRadii[4] = this.radius;
            cornerRadii[5] = this.radius;
        }
        if ((corners & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT) {
            cornerRadii[6] = this.radius;
            cornerRadii[7] = this.radius;
        }
        // A radius above zero on API 19 or lower switches the view to a software layer for the
        // clipped drawing.
        if (radius > 0 && Build.VERSION.SDK_INT <= 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
    }
}
