/*
 * Fills its bounds with the theme folder colour and draws a one-line title centred on top. draw
 * cuts the title to the longest prefix that fits the bounds width less SMALL_PADDING, with no
 * ellipsis, and measures character widths again on every draw. Colours and text size are read once
 * in init.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class FolderCoverDrawable extends BitmapDrawable {

    public static final int LARGE_PADDING = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int SMALL_PADDING = Util.dipToPixel2(APP.getAppContext(), 6);

    private Paint fillPaint;
    private TextPaint textPaint;
    private int textX, textY;
    private String title;


    public FolderCoverDrawable() {
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), fillPaint);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        int titleLength = title.length();
        float[] widths = new float[titleLength];
        textPaint.getTextWidths(title, widths);
        int len = 0;
        float width = 0;
        float maxWidthPerLine = getBounds().width() - SMALL_PADDING;
        // Counts characters until the running width passes the limit: widths of 30 each and a
        // limit of 84 keep 2 characters, since a third would reach 90.
        while (len < titleLength) {
            width += widths[len];
            if (width > maxWidthPerLine) {
                break;
            }
            len++;
        }
        String visibleTitle = title.substring(0, len);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(visibleTitle, 0, visibleTitle.length(), textBounds);
        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        // Vertical centring uses the font's ascent and descent rather than the glyph bounds, so
        // the baseline is the same for any title.
        textY = (getBounds().height() - (int) (textPaint.descent() - textPaint.ascent())) / 2;
        canvas.drawText(visibleTitle, textX, textY - textPaint.ascent(), textPaint);
    }

    public void init() {
        fillPaint = new Paint();
        fillPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_bookshelf_floder_color));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 12));
    }

    /**
     * Takes effect on the next draw.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
