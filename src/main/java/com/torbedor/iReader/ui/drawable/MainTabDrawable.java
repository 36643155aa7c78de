package com.torbedor.iReader.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The background of a main tab's top tool bar: a colour (0: white), with an optional picture
 * stretched over it. Its alpha (0..255) follows the page's scroll; when the page is not
 * immersive (it does not run under the bar) the bar is always drawn opaque.
 */
public class MainTabDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mColor;
    private final Bitmap mBitmap;
    private final Rect mSrc = new Rect();
    private int mAlpha = 255;
    private boolean mImmersive = true;
    private boolean mShowBitmap = true;

    public MainTabDrawable(int color) {
        this(color, null);
    }

    public MainTabDrawable(int color, Bitmap bitmap) {
        mColor = color == 0 ? Color.WHITE : color;
        mBitmap = bitmap;
    }

    /** Whether the page runs under the bar, so that the bar fades with the page's scroll. */
    public void setImmersive(boolean immersive) {
        mImmersive = immersive;
        invalidateSelf();
    }

    /** Shows or hides the picture (the colour stays). */
    public void setShowBitmap(boolean showBitmap) {
        mShowBitmap = showBitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = mImmersive ? mAlpha : 255;
        Rect bounds = getBounds();
        mPaint.setColor(mColor);
        mPaint.setAlpha(Color.alpha(mColor) * alpha / 255);
        canvas.drawRect(bounds, mPaint);
        if (mShowBitmap && mBitmap != null && !mBitmap.isRecycled()) {
            mSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mBitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(mBitmap, mSrc, bounds, mBitmapPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
