/*
 * Draws the fast-scroll bubble for FastScrollRecyclerView: text centred in a rounded box whose
 * opacity is animated. computeDirtyRect places the box, either centred in the view or beside the
 * scrollbar and clamped inside it. It returns the union of the old and new areas for invalidation.
 * draw reads the bounds computed there, so computeDirtyRect has to run after text or position
 * changes.
 */
package com.torbedor.iReader.read.TtsNew.fastscroll;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

/**
 * Scrolling popup
 */
public class FastScrollPopup {

    private int align;
    private Resources resources;
    private FastScrollRecyclerView recyclerView;

    private Path path = new Path();
    private RectF roundRect = new RectF();
    private int backgroundColor = Color.BLACK;
    private Rect dirtyRect = new Rect();
    private Rect contentBounds = new Rect();
    private Rect bounds = new Rect();
    private Rect textBounds = new Rect();
    private Paint backgroundPaint;
    private Paint textPaint;

    private int popupHeight;
    private int cornerRadius;

    private boolean visible;
    private float alpha = 1.f;
    private ObjectAnimator alphaAnimator;
    private String text;

    /**
     * recyclerView is assigned first because the size setters call recyclerView.invalidate. The
     * defaults are 44dp text and an 88dp height, which gives a 44dp corner radius.
     */
    FastScrollPopup(Resources resources, FastScrollRecyclerView recyclerView) {
        this.resources = resources;
        this.recyclerView = recyclerView;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAlpha(0);
        setTextSize(DisplayUtil.dpToPx(this.resources, 44.0F));
        setPopupHeight(DisplayUtil.dpToPxInt(this.resources, 88.0F));
    }

    /**
     * Runs only on an actual change; the running animator is cancelled so two fades don't fight
     * over alpha. ObjectAnimator drives the "alpha" property through reflection, which is why
     * getAlpha and setAlpha are kept. Fading in takes 200 ms and fading out 150 ms.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;

            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1f : 0f);
            alphaAnimator.setDuration(visible ? 200 : 150);
            alphaAnimator.start();
        }
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        recyclerView.invalidate(bounds);
    }

    /**
     * t must be non-null. The bounds width is replaced by the measured advance width, because
     * getTextBounds returns the tighter ink bounds.
     */
    public void setText(String t) {
        if (!t.equals(text)) {
            this.text = t;
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textBounds.right = (int) (textBounds.left + textPaint.measureText(text));
        }
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextSize(int sizePx) {
        textPaint.setTextSize(sizePx);
        recyclerView.invalidate(bounds);
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Starts from the previous bounds so the returned rectangle also covers the area to erase.
     */
    public Rect computeDirtyRect(FastScrollRecyclerView recyclerView, int sectionHeight) {
        dirtyRect.set(bounds);

        if (isDrawable()) {
            final int itemPadding = recyclerView.getScrollBarWidth();
            // Integer division before the *5 gives about half the vertical gap, rounded down to a
            // multiple of 5; with a height of 88 and text 40 high, 48/10 = 4, so the padding is
            // 20.
            int padding = Math.round((popupHeight - textBounds.height()) / 10) * 5;
            // Never narrower than it is tall, so short text gets a circle or a square-cornered
            // drop shape.
            int width = Math.max(popupHeight, textBounds.width() + 2 * padding);
            // align 1: centered in the view
            if (align == 1) {
                bounds.left = (recyclerView.getWidth() - width) / 2;
                bounds.right = bounds.left + width;
                bounds.top = (recyclerView.getHeight() - popupHeight) / 2;
            } else {
                if (DisplayUtil.isRtl(resources)) {
                    bounds.left = recyclerView.getScrollBarWidth() * 2;
                    bounds.right = bounds.left + width;
                } else {
                    bounds.right = recyclerView.getWidth() - recyclerView.getScrollBarWidth() * 2;
                    bounds.left = bounds.right - width;
                }
                // Puts the bubble's bottom edge half a thumb height below sectionHeight, then
                // clamps it so the box stays at least one scrollbar width inside the top and
                // bottom.
                bounds.top = sectionHeight - popupHeight + recyclerView.getScrollBarThumbHeight() / 2;
                bounds.top = Math.max(itemPadding,
                        Math.min(bounds.top, recyclerView.getHeight() - itemPadding - popupHeight));
            }
            bounds.bottom = bounds.top + popupHeight;
        } else {
            // Empty bounds still leave the old area in the dirty rect, so the last bubble gets
            // erased.
            bounds.setEmpty();
        }

        dirtyRect.union(bounds);
        return dirtyRect;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        recyclerView.invalidate(bounds);
    }

    @Keep
    public float getAlpha() {
        return alpha;
    }

    public void setPopupHeight(int popupHeight) {
        this.popupHeight = popupHeight;
        this.cornerRadius = popupHeight / 2;
        recyclerView.invalidate(bounds);
    }

    public int getAlign() {
        return align;
    }

    /**
     * Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left. The side
     * aligned popup squares the corner nearest the scrollbar: bottom-right in LTR, bottom-left in
     * RTL.
     */
    private float[] cornerRadii() {
        if (align == 1) {
            return new float[]{
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
            };
        } else {
            if (DisplayUtil.isRtl(resources)) {
                return new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0,
                };
            } else {
                return new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0,
                        cornerRadius, cornerRadius
                };
            }
        }
    }

    public void draw(Canvas canvas) {
        if (!isDrawable()) return;

        final int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        contentBounds.set(bounds);
        contentBounds.offsetTo(0, 0);

        path.reset();
        roundRect.set(contentBounds);

        path.addRoundRect(roundRect, cornerRadii(), Path.Direction.CW);

        // Background opacity scales the colour's own alpha, while text opacity scales from 255, so
        // any alpha in the text colour is ignored.
        backgroundPaint.setAlpha((int) (Color.alpha(backgroundColor) * alpha));
        textPaint.setAlpha((int) (255 * alpha));
        canvas.drawPath(path, backgroundPaint);
        // The baseline sits at the bottom of the vertically centred text box; with a height of 88
        // and text 40 high, it is 88 - 24 = 64.
        canvas.drawText(text, (bounds.width() - textBounds.width()) / 2,
                bounds.height() - (bounds.height() - textBounds.height()) / 2, textPaint);

        canvas.restoreToCount(saveCount);
    }

    public boolean isDrawable() {
        // During a fade-out the bubble keeps drawing until alpha reaches 0.
        return alpha > 0 && !TextUtils.isEmpty(text);
    }

    @Keep
    public void setAlpha(float alpha) {
        // Each animation frame invalidates the current bounds so the new opacity gets drawn.
        this.alpha = alpha;
        recyclerView.invalidate(bounds);
    }
}
