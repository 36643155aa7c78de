package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.tools.Util;

/**
 * One book cover inside a shelf cell (BookImageView): the main cover, or one of the four small
 * covers of a folder. Draws the cover bitmap (or, while it has none, a plain panel with the book
 * name) into its cover bounds, faded by alphaProgress, with the cell's pressed tint, a dimming
 * for promoted books and the read tip in its top corner.
 */
public class BookLayer {

    public String title;
    public float alphaProgress = 1.0f;
    /** Size in dp of a folder's small cover slot. */
    public int layerWidth;
    public int layerHeight;

    private final Context context;
    private Bitmap cover;
    private final Rect coverBounds = new Rect();
    private final RectF drawRect = new RectF();
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.Path clipPath = new android.graphics.Path();
    private final RectF tipRect = new RectF();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean shadowEnabled;
    private boolean locked;
    private boolean highlighted;
    private boolean hasUpdate;
    private boolean dimmed;
    private boolean roundedCorners;
    private boolean folded;
    private boolean hideTip;
    private boolean pressed;
    private boolean paused;
    private String badgeText;
    private View host;
    private BookImageView.ImageStatus status = BookImageView.ImageStatus.Normal;

    public BookLayer(Context context, String name, String filePath, Bitmap bitmap, BookState bookState,
                     boolean active, boolean visible, byte readStatus, int type, int progress, int chapterCount,
                     String author, boolean isLocal) {
        this.context = context;
        this.title = name;
        this.cover = bitmap;
        this.alphaProgress = visible ? 1.0f : 0f;
        panelPaint.setColor(Color.rgb(0xE8, 0xE4, 0xDC));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextSize(Util.dipToPixel2(context, 11));
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** Whether the book has an update to show. */
    public void setVisible(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /** Marks the book as changed (a new state or chapters), drawn as the update dot. */
    public void setNeedRefresh(boolean needRefresh) {
        this.hasUpdate = needRefresh;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public void setCoverBounds(int left, int top, int right, int bottom) {
        coverBounds.set(left, top, right, bottom);
    }

    /** Where the cover starts inside its cell (x), the start of the opening-book animation. */
    public float getStartX() {
        return coverBounds.left;
    }

    public float getStartY() {
        return coverBounds.top;
    }

    /** The cover's size against a full-size cover (1 for a book's own cover, less for a folder slot). */
    public float getScale() {
        return BookImageView.COVER_WIDTH > 0 && coverBounds.width() > 0
                ? (float) coverBounds.width() / BookImageView.COVER_WIDTH : 1f;
    }

    /** Binds the layer to the view it is drawn in; hideTip keeps the read tip off this cover. */
    public void attach(boolean hideTip, View host) {
        this.hideTip = hideTip;
        this.host = host;
    }

    public void setBadgeText(String text) {
        this.badgeText = text;
    }

    public void setCoverBitmap(Bitmap bitmap) {
        this.cover = bitmap;
    }

    public void setColorFilter(ColorFilter filter) {
        coverPaint.setColorFilter(filter);
        panelPaint.setColorFilter(filter);
    }

    public void setPressedState(boolean pressed) {
        this.pressed = pressed;
    }

    public void setStatus(BookImageView.ImageStatus status) {
        this.status = status;
    }

    /** Drops the cover bitmap (owned by the image cache); the layer draws its panel until rebound. */
    public void recycle() {
        cover = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (host != null) {
            host.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        if (paused || coverBounds.isEmpty()) {
            return;
        }
        int alpha = Math.max(0, Math.min(255, (int) (alphaProgress * 255)));
        drawRect.set(coverBounds);
        float radius = roundedCorners ? Util.dipToPixel2(context, 4) : 0;
        if (cover != null && !cover.isRecycled()) {
            coverPaint.setAlpha(alpha);
            if (radius > 0) {
                canvas.save();
                clipPath.reset();
                clipPath.addRoundRect(drawRect, radius, radius, android.graphics.Path.Direction.CW);
                canvas.clipPath(clipPath);
                canvas.drawBitmap(cover, null, coverBounds, coverPaint);
                canvas.restore();
            } else {
                canvas.drawBitmap(cover, null, coverBounds, coverPaint);
            }
        } else {
            panelPaint.setAlpha(alpha);
            canvas.drawRoundRect(drawRect, radius, radius, panelPaint);
            if (!TextUtils.isEmpty(title)) {
                textPaint.setAlpha(alpha);
                String line = TextUtils.ellipsize(title, textPaint, coverBounds.width() * 0.8f,
                        TextUtils.TruncateAt.END).toString();
                canvas.drawText(line, coverBounds.left + coverBounds.width() * 0.1f,
                        coverBounds.top + coverBounds.height() / 3f, textPaint);
            }
        }
        if (dimmed) {
            dimPaint.setColor(Color.argb(alpha / 5, 0, 0, 0));
            canvas.drawRoundRect(drawRect, radius, radius, dimPaint);
        }
        if (hasUpdate) {
            dotPaint.setColor(Color.argb(alpha, 0xE8, 0x54, 0x4D));
            float r = Util.dipToPixel2(context, 3);
            canvas.drawCircle(coverBounds.left + 2 * r, coverBounds.top + 2 * r, r, dotPaint);
        }
        if (!hideTip && !TextUtils.isEmpty(badgeText)) {
            textPaint.setAlpha(alpha);
            float w = textPaint.measureText(badgeText);
            float pad = Util.dipToPixel2(context, 3);
            tipPaint.setColor(Color.argb(alpha * 3 / 4, 0, 0, 0));
            tipRect.set(coverBounds.right - w - 2 * pad, coverBounds.top,
                    coverBounds.right, coverBounds.top + textPaint.getTextSize() + 2 * pad);
            canvas.drawRect(tipRect, tipPaint);
            int color = textPaint.getColor();
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(alpha);
            canvas.drawText(badgeText, tipRect.left + pad, tipRect.bottom - pad - textPaint.descent(), textPaint);
            textPaint.setColor(color);
        }
    }
}
