/*
 * Draws a pill-shaped label: a rounded rectangle whose corner radius is half its height, filled
 * with the background color, with optional text centred both ways on top. The shape is rebuilt
 * from the current bounds on every draw. Every setBounds call is reported to an optional listener,
 * which refresh uses to announce the unchanged bounds again.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

public class LabelDrawable extends Drawable {

    private final Paint backgroundPaint;
    private final Paint textPaint;
    private String text;
    private int color;
    private RectF bounds;

    public LabelDrawable(Context context) {
        // create and customize background paint
        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // create and customize text paint
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTextSize(Util.dipToPixel(context, 10));
        textPaint.setColor(context.getResources().getColor(R.color.color_text));

        bounds = new RectF();


    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // Copied on each draw so the shape always matches the latest bounds.
        bounds.set(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
        // draw the rounded background
        canvas.drawRoundRect(bounds, bounds.height() / 2, bounds.height() / 2, backgroundPaint);

        // Vertical alignment
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the glyph box is centred on the background: with top -12 and
        // bottom 3, offsetY is 15 / 2 - 3 = 4.5, putting the baseline 4.5 px below centerY.
        float offsetY = (fm.bottom - fm.top) / 2 - fm.bottom; // Offset text baseline vertically
        float textY = bounds.centerY() + offsetY;

        // draw text if not empty
        if (!TextUtils.isEmpty(text)) {
            // draw the text label centered in the background
            float textX = bounds.left + (bounds.width() - textPaint.measureText(text)) / 2;
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * Alpha and color filters are ignored, so the label always draws with its own paint colors.
     */
    @Override
    public void setAlpha(int i) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // The intrinsic size comes from passing 20 and 74 to Util.dipToPixel2; actual drawing uses
        // whatever bounds are set.
        return Util.dipToPixel2(20);
    }

    @Override
    public int getIntrinsicWidth() {
        return Util.dipToPixel2(74);
    }

    public String getText() {
        return text;
    }

    public void setText(String text, boolean shouldInvalidate) {
        this.text = text;
        // With false, the new text shows up only when something else triggers the next draw.
        if (shouldInvalidate) invalidateSelf();
    }

    public void refresh() {
        // Re-applying the current bounds goes through the overridden setBounds, so the listener
        // hears the bounds again even when nothing changed.
        setBounds(getBounds());
        invalidateSelf();
    }

    private BoundsListener boundsListener;

    public void setBoundsListener(BoundsListener listener) {
        boundsListener = listener;
    }

    public void setBackgroundColor(int color) {
        this.color = color;
        backgroundPaint.setColor(color);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The listener is called on every call, without checking whether the bounds actually
        // differ.
        if (boundsListener != null) boundsListener.onBoundsChanged(left, top, right, bottom);
    }

    public interface BoundsListener {
        void onBoundsChanged(int left, int top, int right, int bottom);
    }
}
