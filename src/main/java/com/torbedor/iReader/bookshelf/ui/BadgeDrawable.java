/*
 * Draws a count badge as a Drawable. setText stores the text and invalidates the drawable so its
 * host redraws. draw paints either the given background drawable stretched over the bounds or,
 * when none was given, a filled circle, and then centres the text over it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A count badge ("+7", "99+"): the background drawable with the text centred on it.
 */
public class BadgeDrawable extends Drawable {

    private final Drawable background;
    private final Paint circlePaint;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    /** A badge on a red circle, its text at 11sp. */
    public BadgeDrawable(Context context, boolean bold) {
        // Resource 0 selects the painted circle. The text size is 11 scaled pixels converted to
        // pixels, so with a scaledDensity of 2 the text is 22 pixels high.
        this(context, bold, 0, (int) (11 * context.getResources().getDisplayMetrics().scaledDensity));
    }

    public BadgeDrawable(Context context, boolean bold, int backgroundRes, int textSize) {
        // Zero means no background drawable, which makes draw fall back to the circle.
        background = backgroundRes == 0 ? null : context.getResources().getDrawable(backgroundRes);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.rgb(0xE8, 0x54, 0x4D));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (bold) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        } else {
            // The radius is half the shorter side, so in 40 by 24 bounds it is 12 and the circle
            // fits the height.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, circlePaint);
        }
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent is positive, so subtracting their mean puts the
            // middle of the glyph box on the centre. With an ascent of -10 and a descent of 3, the
            // baseline sits 3.5 pixels below the centre.
            float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
