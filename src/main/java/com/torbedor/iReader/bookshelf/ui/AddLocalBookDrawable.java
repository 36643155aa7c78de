/*
 * Draws a translucent box with a centred caption and a small triangular tab below its bottom-right
 * corner, leaving a strip of bottomInset pixels under the box. updateLayout sets the tab size, the
 * inset and the caption size. It must run before the bounds are set, because onBoundsChange reads
 * those values to build the tab path and caption position that draw uses.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ThemeColorUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 添加本地书籍
 */
public class AddLocalBookDrawable extends BitmapDrawable {

    /**
     * Computed once at class load through the application context, so that context must already
     * exist by then.
     */
    public static final int LARGE_MARGIN = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int SMALL_MARGIN = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int TINY_MARGIN = Util.dipToPixel2(APP.getAppContext(), 3);

    private Paint fillPaint;
    private TextPaint textPaint;
    private Rect textBounds;
    private int textX, textY;
    private Path arrowPath;
    private int arrowWidth;
    private String text;
    private int bottomInset;

    public AddLocalBookDrawable() {
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds().left, getBounds().top,
                getBounds().right, getBounds().bottom - bottomInset,
                fillPaint);
        // textY is the top of the caption box; subtracting the negative ascent moves the baseline
        // down into it.
        canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);
        canvas.drawPath(arrowPath, fillPaint);
    }

    public void init() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeColorUtil.withAlpha(APP.getAppContext().getResources().getColor(R.color.colorContent), 0.5f));
        arrowPath = new Path();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9));
        textBounds = new Rect();
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }

    /**
     * Only the caption measurement is refreshed here; the tab path and caption position keep their
     * previous values until the bounds change.
     */
    public void updateLayout(boolean small, int arrowWidth,
                             int bottomInset) {
        this.arrowWidth = arrowWidth;
        this.bottomInset = bottomInset;
        if (small) {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(),
                    5));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(),
                    9));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        arrowPath.reset();
        // Right triangle with its right angle at the box's bottom-right corner: height 100, inset
        // 15 and arrowWidth 10 give points (right, 95), (right, 85), (right - 10, 85).
        arrowPath.moveTo(getBounds().right, getBounds().height() - bottomInset + arrowWidth);
        arrowPath.lineTo(getBounds().right, getBounds().height() - bottomInset);
        arrowPath.lineTo(getBounds().right - arrowWidth, getBounds().height() - bottomInset);
        arrowPath.close();

        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        // Centres the text height in the area above the inset: height 100, inset 20 and text
        // height 24 give (80 - 24) / 2 = 28.
        textY = (getBounds().height() - bottomInset - (int) (textPaint.descent() - textPaint.ascent())) / 2;
    }
}
