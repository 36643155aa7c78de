/*
 * An ImageSpan that reserves leftMargin and rightMargin around its drawable and centres it on the
 * text line. getSize reports the drawable width plus both margins. When it is given font metrics,
 * it rewrites them so the line height comes from the drawable. draw places the image at the
 * vertical middle of the font's ascent-to-descent band, shifted right by leftMargin. fontMetrics
 * is refreshed by each getSize that has metrics and a drawable, and by draw only while it is still
 * null.
 */
package com.vellelor.cata.zyts.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;

/**
 * Custom image span that allows padding with margins around the image instead of putting it right next to the text.
 */
public class PaddedImageSpan extends ImageSpan {
    protected int leftMargin;
    protected int rightMargin;
    protected android.graphics.Paint.FontMetricsInt fontMetrics = null;
    protected int verticalOffset = 0;

    public PaddedImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable b = getDrawable();
        if (b == null) { // Fall back to the default drawing when there is no drawable.
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }

        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }

        // The middle of the text: baseline plus descent minus half the ascent-to-descent height.
        // For example, y=100, ascent=-40 and descent=10 give 100+10-25=85.
        int centeredTop = y + fontMetrics.descent - (fontMetrics.descent - fontMetrics.ascent) / 2;
        // bounds.bottom equals the drawable height only when its bounds start at 0.
        int halfHeight = b.getBounds().bottom / 2;
        // With a 30px-tall drawable, adjustedTop is 85-15=70, so the image spans 70..100 around
        // the middle.
        int adjustedTop = centeredTop - halfHeight;

        // Ensure the top position is not smaller than the original top position passed into this method.
        if (adjustedTop < top) {
            adjustedTop = top;
        }

        int alignmentAdjustedTop = adjustedTop;

        // With ALIGN_BASELINE the image is lifted by the paint's current descent, which is read
        // fresh rather than from the cache.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            alignmentAdjustedTop = adjustedTop - paint.getFontMetricsInt().descent;
        }

        // save and restore keep the translation from carrying over to anything drawn later on the
        // same canvas.
        canvas.save();
        canvas.translate(x + leftMargin, alignmentAdjustedTop);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable b = getDrawable();

        Rect bounds = null;
        if (b != null) {
            bounds = b.getBounds();
        }

        if (fm != null && bounds != null) {
            fontMetrics = paint.getFontMetricsInt();
            // Worked case: a font height of 50 and a 30px drawable give centerY 15 and
            // halfFontHeight 12, a quarter of the font height. Then ascent = top = -27 and descent
            // = bottom = 3. The line spans 30, the drawable height rounded down to even.
            int fontHeight = fontMetrics.bottom - fontMetrics.top;
            int drHeight = bounds.bottom - bounds.top;
            int centerY = (drHeight / 2);
            int halfFontHeight = fontHeight / 4;
            int adjustedTop = centerY - halfFontHeight;

            fm.ascent = -(centerY + halfFontHeight * 1);
            fm.top = fm.ascent;

            fm.bottom = adjustedTop;
            fm.descent = adjustedTop;
        }

        // The width is the drawable's right edge, or 0 without a drawable, plus both margins. Text
        // after the span therefore starts past rightMargin.
        return (bounds != null ? bounds.right : 0) + leftMargin + rightMargin;
    }

    /**
     * The margins are read by getSize and draw each time those run.
     */
    public void setMargins(int leftMargin, int rightMargin) {
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public PaddedImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public PaddedImageSpan(Drawable d) {
        super(d);
    }

    public PaddedImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public PaddedImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public PaddedImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public PaddedImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public PaddedImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public PaddedImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public PaddedImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

}
