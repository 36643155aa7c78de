/*
 * Draws a string wrapped into lines inside its bounds, starting at the offset given to
 * setLayoutBounds. setText computes the usable line width from the current bounds, x offset and
 * right padding, so bounds and layout must be set before it. Lines break after the last space
 * where there is one and at any character otherwise. When text remains, the last line that fits
 * ends with two dots.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ScreenConfig;
import com.torbedor.iReader.tools.Util;

public class ShelfTextDrawable extends BitmapDrawable {

    private Paint highlightPaint;
    private TextPaint textPaint;
    private String text;
    private int x, y, rightPadding, extraHeight, lineSpacing;
    private int lineHeight;
    private int maxTextWidth;

    public ShelfTextDrawable() {
        text = "";
        init();
    }

    private void drawWrappedText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // 计算每一行能多少个字
        int linePos = 0;
        // Dots are written into this copy, so text itself is left as it was.
        StringBuilder textBuffer = new StringBuilder(text);
        int textLength = textBuffer.length();
        float[] widths = new float[textLength];
        textPaint.getTextWidths(text, widths);
        int startX = x;
        // The first baseline is placed lineHeight below y. lineHeight is set in init and updated
        // by setTextSizeDp.
        int lineY = y + lineHeight;
        int maxY = getBounds().bottom;
        int lastWordPos = -1; // 上一个空格之后的位置，用于按单词换行
        float currentWidth = 0;
        int len;
        for (len = 0; len < textLength && lineY <= maxY; len++) {
            char c = textBuffer.charAt(len);
            currentWidth += widths[len];
            if (currentWidth > maxTextWidth) {
                // If another line would not fit, e.g. lineY 90, lineHeight 30 and bottom 100, this
                // is the last line: the overflowing character and the one before it become dots,
                // and the line is drawn through them.
                if (lineY + lineHeight > maxY) {
                    if (textLength < len - 2) {
                        textBuffer.append("..");
                    } else if (len >= 1) {
                        textBuffer.setCharAt(len, '.');
                        textBuffer.setCharAt(len - 1, '.');
                        len += 1;
                    }
                    canvas.drawText(textBuffer, linePos, len, startX, lineY, textPaint);
                    linePos = len;
                } else {
                    // A space at the break, or no space seen on this line, breaks at this
                    // character. A space after the line start breaks after that space. Otherwise
                    // the line is left blank and scanning restarts at linePos.
                    if (c == ' ' || lastWordPos < 0) {
                        canvas.drawText(textBuffer, linePos, len, startX, lineY, textPaint);
                        linePos = len;
                    } else if (lastWordPos > linePos) {
                        canvas.drawText(textBuffer, linePos, lastWordPos, startX, lineY, textPaint);
                        linePos = lastWordPos;
                    } else {
                        c = textBuffer.charAt(linePos);
                    }
                }
                currentWidth = 0;
                lineY += lineHeight + lineSpacing;
                // If the spacing pushes the baseline past the bottom, it is dropped so a line that
                // still fits can be drawn: bottom 100, lineY 60, lineHeight 30 and spacing 12 give
                // 102, then 90.
                if (lineY > maxY) {
                    lineY -= lineSpacing;
                }
                lastWordPos = -1;
                // The loop's increment resumes scanning at linePos with the width reset to 0.
                len = linePos - 1;
            }
            if (c == ' ') {
                lastWordPos = len + 1;
            } else if (c > 0xff) {
                lastWordPos = -1;
            }
        }
        // Draws the characters left over after the loop if a line is still available.
        if (linePos < len && lineY <= maxY) {
            canvas.drawText(textBuffer, linePos, len, startX, lineY, textPaint);
        }
    }

    private void updateMaxWidth() {
        // E.g. bounds width 200, x 10 and right padding 14 give 176.
        maxTextWidth = getBounds().width() - x - rightPadding;
    }

    @Override
    public void draw(Canvas canvas) {
        drawWrappedText(canvas);
    }

    public void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_text));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 13));
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        lineHeight = fm.descent - fm.ascent;

        highlightPaint = new Paint();
        highlightPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_E8544D));

        // Extra line spacing is added only on screens with density 3 or more.
        if (Util.getDensity() < 3) {
            this.lineSpacing = 0;
        } else {
            this.lineSpacing = ScreenConfig.LINE_SPACING;
        }
    }

    public void setText(String text) {
        this.text = text;
        updateMaxWidth();
    }

    public void setTextSizeDp(int sizeDp) {
        textPaint.setTextSize(Util.dipToPixel2(sizeDp));
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        lineHeight = fm.descent - fm.ascent;
    }

    public void setTextColorRes(int res) {
        textPaint.setColor(APP.getAppContext().getResources()
                .getColor(res));
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setFakeBold(boolean fakeBold) {
        textPaint.setFakeBoldText(fakeBold);
    }

    public void setLayoutBounds(int x, int y, int rx, int extra) {
        this.x = x;
        this.y = y;
        rightPadding = rx;
        extraHeight = extra;
    }
}
