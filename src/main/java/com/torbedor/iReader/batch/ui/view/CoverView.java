package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a book cover: the cover bitmap set on it, or else its default cover, drawn to
 * fill the view. The cover views of the shelf, the player and the lists build on it and draw
 * their own shapes and animations.
 */
public class CoverView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private Bitmap bitmap;
    private Bitmap defaultBitmap;

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** animate: fade the new cover in (a plain switch here). */
    public void setImageBitmapAnimated(Bitmap bitmap, boolean animate) {
        setBitmap(bitmap);
    }

    public void setBitmapWithFade(Bitmap bitmap, boolean animate) {
        setBitmap(bitmap);
    }

    /** The cover shown, null when none was set. */
    public Bitmap getCover() {
        return bitmap;
    }

    public void setCover(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** showNow: show it at once rather than animated (a plain switch here). */
    public void setCover(Bitmap bitmap, boolean showNow) {
        setBitmap(bitmap);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setDefaultCover(Bitmap bitmap) {
        defaultBitmap = bitmap;
        invalidate();
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        setDefaultCover(bitmap);
    }

    /**
     * The history entry the cover shows; the times the cover comes into and leaves the window are
     * written to it, for its exposure report.
     */
    public void setHistoryModel(com.torbedor.iReader.adThird.BookEvent event) {
        this.event = event;
        if (event != null && isAttachedToWindow()) {
            event.setAttachToWindowTime(System.currentTimeMillis());
        }
    }

    private com.torbedor.iReader.adThird.BookEvent event;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (event != null) {
            event.setAttachToWindowTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (event != null) {
            event.setDetachedFromWindowTime(System.currentTimeMillis());
        }
    }

    public void setDefaultDrawable(BitmapDrawable drawable) {
        setDefaultCover(drawable == null ? null : drawable.getBitmap());
    }

    /** Shows the default cover again. */
    public void loadDefaultCover() {
        setBitmap(null);
    }

    public void resetCover() {
        setBitmap(null);
    }

    public void resetIcon() {
        setBitmap(null);
    }

    public void clearCover() {
        setBitmap(null);
    }

    public void clearBitmap() {
        setBitmap(null);
    }

    public void clear() {
        setBitmap(null);
    }

    /** drawable as a bitmap of its own size (its bitmap, for a BitmapDrawable); null for none. */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = bitmap != null && !bitmap.isRecycled() ? bitmap : defaultBitmap;
        if (shown != null && !shown.isRecycled()) {
            dst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawBitmap(shown, null, dst, paint);
        }
    }
}
