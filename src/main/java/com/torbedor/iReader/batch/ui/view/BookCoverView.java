package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.torbedor.iReader.tools.Util;

/**
 * A book cover drawn as a book: a shadow along the sides that are switched on, and the cover
 * effect (a darker spine strip along the left edge of the cover). Views that draw their own shape
 * (rounded corners and the like) turn the shadow and the effect off.
 */
public class BookCoverView extends CoverView {

    private final Paint shadowPaint = new Paint();
    private final Paint spinePaint = new Paint();
    private final int shadowWidth = Util.dipToPixel2(3);
    private final int spineWidth = Util.dipToPixel2(4);

    private boolean shadowLeft = true;
    private boolean shadowTop = true;
    private boolean shadowRight = true;
    private boolean shadowBottom = true;
    private boolean decorEnabled = true;

    public BookCoverView(Context context) {
        super(context);
        init();
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowPaint.setColor(0x22000000);
        spinePaint.setColor(0x33000000);
        applyShadowPadding();
    }

    /** Which sides of the cover carry a shadow: left, top, right, bottom. */
    public void setDecorFlags(boolean left, boolean top, boolean right, boolean bottom) {
        shadowLeft = left;
        shadowTop = top;
        shadowRight = right;
        shadowBottom = bottom;
        applyShadowPadding();
    }

    /** Turns the cover effect (the spine strip) on or off. */
    public void setDecorEnabled(boolean enabled) {
        decorEnabled = enabled;
        invalidate();
    }

    /**
     * Shows bitmap as the cover; null shows the default cover. showNow: show it at once rather
     * than faded in.
     */
    public void setCoverBitmap(Bitmap bitmap, boolean showNow) {
        setCover(bitmap, showNow);
    }

    /** The cover is drawn inside the padding, so the shadow sides are kept free as padding. */
    private void applyShadowPadding() {
        setPadding(shadowLeft ? shadowWidth : 0, shadowTop ? shadowWidth : 0,
                shadowRight ? shadowWidth : 0, shadowBottom ? shadowWidth : 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (shadowLeft) {
            canvas.drawRect(0, 0, shadowWidth, h, shadowPaint);
        }
        if (shadowTop) {
            canvas.drawRect(0, 0, w, shadowWidth, shadowPaint);
        }
        if (shadowRight) {
            canvas.drawRect(w - shadowWidth, 0, w, h, shadowPaint);
        }
        if (shadowBottom) {
            canvas.drawRect(0, h - shadowWidth, w, h, shadowPaint);
        }
        super.onDraw(canvas);
        if (decorEnabled) {
            int left = getPaddingLeft();
            canvas.drawRect(left, getPaddingTop(), left + spineWidth, h - getPaddingBottom(), spinePaint);
        }
    }
}
