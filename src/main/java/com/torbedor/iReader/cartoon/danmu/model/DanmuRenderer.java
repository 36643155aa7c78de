/*
 * Measures and draws one Danmu on a Canvas at a position the caller sets. measure computes the
 * width, a height capped at the icon size, the background bounds, the baseline and the offsets.
 * draw re-measures when needsMeasure is set, translates to x,y, draws the background, then either
 * a StaticLayout (text with spans) or a single drawText line. setDanmu, setTextSize and
 * invalidateSize mark the size dirty. Drawing happens only while the type is TYPE_NORMAL.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.widget.WidgetUtil2;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class DanmuRenderer {
    /**
     * Top-left corner in canvas coordinates; getRight and getBottom add the measured size to it.
     */
    private int x, y;

    private Danmu danmu;

    /**
     * Stored and returned only; drawing does not use it.
     */
    private long timestamp;

    /**
     * Starts true so the first draw measures; measure clears it only when the text is non-empty.
     */
    private boolean needsMeasure = true;

    private int contentHeight, contentWidth;

    private StaticLayout layout;

    private int padding, verticalOffset, textBaseline, leftOffset, shadowOffset, shadowColor, strokeWidth, lineSpacing;

    private float textSize;

    public TextPaint paint;

    private int type = Danmu.TYPE_NORMAL;

    public DanmuRenderer() {
        this(null);
    }

    public DanmuRenderer(Danmu danmu) {
        // setDanmu runs before initPaint but only sets the dirty flag, so it does not need the
        // paint.
        setDanmu(danmu);
        initPaint();
    }

    private void initPaint() {
        // ANTI_ALIAS_FLAG 抗锯齿, HINTING_OFF 关闭,FILTER_BITMAP_FLAG双线性过滤 ,DITHER_FLAG 抖动图像
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.HINTING_OFF | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        setTextColor(Color.WHITE);
        setTextSize(Util.dipToPixel(APP.getAppContext(), 16));
        shadowColor = APP.getResources().getColor(R.color.danmu_text_shadow_color);
        padding = Util.dipToPixel(APP.getAppContext(), 8);
        shadowOffset = Util.dipToPixel(APP.getAppContext(), 2.0f);
    }

    public void draw(Canvas canvas) {
        // Types 4 and 8, which setType also accepts, are skipped here.
        if (danmu == null || paint == null || type != Danmu.TYPE_NORMAL) {
            return;
        }

        CharSequence content = danmu.getContent();
        Drawable background = danmu.getBackground();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (needsMeasure || contentWidth == 0 || contentHeight == 0) {
            measure();
        }
        canvas.save();

        canvas.translate(getX(), getY());

        if (background != null) {
            background.draw(canvas);
        }

        // 多行文本
        if (layout != null) {
            canvas.save();
            canvas.translate(leftOffset, verticalOffset);
            layout.draw(canvas);
            canvas.restore();
            // 单行文本
        } else {
            canvas.drawText(content, 0, content.length(), leftOffset, textBaseline, paint);
        }
        canvas.restore();
    }

    public int getBottom() {
        return (y + contentHeight);
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return contentWidth;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public void invalidateSize() {
        needsMeasure = true;
    }

    public void setDanmu(Danmu danmu) {
        if (this.danmu != danmu) {
            this.danmu = danmu;
            invalidateSize();
        }
    }

    public void measure() {
        if (danmu == null || paint == null || !needsMeasure) {
            return;
        }

        CharSequence text = danmu.getContent();
        Drawable background = danmu.getBackground();

        if (!TextUtils.isEmpty(text)) {

            int offset = 0;

            if (background != null) {
                offset = padding * (danmu.isShowUserPhoto() ? 1 : 2);
            }

            // The cast relies on Danmu.getContent returning its SpannableStringBuilder.
            Object[] os = ((SpannableStringBuilder) text).getSpans(0, text.length(), Object.class);

            if (os == null || os.length <= 0) {
                layout = null;
                // With no spans the width is the plain text width plus the padding offset; for
                // example, 100px text with padding 24 and a background but no avatar gives 100 +
                // 48 = 148.
                contentWidth = (int) paint.measureText(text, 0, text.length()) + offset;
                contentHeight = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
                // The height is capped at the icon size, so no row is taller than the avatar icon.
                contentHeight = Math.min(contentHeight, WidgetUtil2.iconSize);
            } else {
                float width = StaticLayout.getDesiredWidth(text, paint);
                // The width is rounded up to the text's desired width so the layout does not wrap;
                // the layout uses spacing multiplier 1, no extra spacing and no font padding.
                int lineWidth = (int) Math.ceil(width);
                layout = new StaticLayout(text, paint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                contentWidth = layout.getWidth() + offset;
                contentHeight = Math.min(layout.getHeight(), WidgetUtil2.iconSize);
            }

            needsMeasure = false;
        }

        if (background != null) {
            // With a background, the shadow color is 0, so no shadow shows; only text without a
            // background gets the shadow color.
            setShadow(shadowOffset, 0, 0, 0);
        } else {
            setShadow(shadowOffset, 0, 0, shadowColor);
        }

        if (background != null) {
            // The background is always icon-size tall, even when the content is shorter.
            background.setBounds(0, 0, getWidth(), WidgetUtil2.iconSize);
        }
        // Centers the text vertically in the icon height; with icon 60, top -40 and bottom 10 the
        // baseline is 30 - (-30)/2 = 45.
        textBaseline = (int) (WidgetUtil2.iconSize / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top)
                / 2);
        
        // Text is inset by one padding only when there is a background and no avatar; with an
        // avatar, that one padding is the trailing space.
        leftOffset = danmu.isShowUserPhoto() ? 0 : (background == null ? 0 : padding);

        if (layout != null) {
            if (contentHeight < WidgetUtil2.iconSize) {
                // Centers a shorter layout, for example icon 60 and height 40 give an offset of
                // 10.
                verticalOffset = (WidgetUtil2.iconSize - contentHeight) / 2;
            } else {
                verticalOffset = 0;
            }
        }

    }

    public int getRight() {
        return x + getWidth();
    }

    public int getHeight() {
        return contentHeight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Only 0, 4 and 8 are taken; any other value leaves the current type as it is.
     */
    public void setType(int type) {
        boolean isValueType = false;
        switch (type) {
            case 0:
                isValueType = true;
                break;
            case 4:
                isValueType = true;
                break;
            case 8:
                isValueType = true;
                break;
        }

        if (isValueType && this.type != type) {
            this.type = type;
        }

    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        // A new text size changes the measured width and height, so the next draw measures again.
        needsMeasure = true;
    }

    public int getX() {
        return x;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
