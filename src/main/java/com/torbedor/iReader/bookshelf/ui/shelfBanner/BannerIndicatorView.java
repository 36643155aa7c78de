/*
 * Draws a row of page dots for the banner. initIndicator sets how many dots there are and which is
 * selected, then asks for a new measure and a redraw; setSelectedIndex only redraws. Dots run left
 * to right, each 2 dp in radius with 6 dp between them, centred vertically.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * The banner's page dots: one dot per real item, the selected one drawn opaque.
 */
public class BannerIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = Util.dipToPixel2(getContext(), 2);
    private final int gap = Util.dipToPixel2(getContext(), 6);
    private int count;
    private int selectedIndex;

    public BannerIndicatorView(Context context) {
        super(context);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initIndicator(int count, int selectedIndex) {
        this.count = count;
        this.selectedIndex = selectedIndex;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is all the diameters plus the gaps between them. For example, 3 dots with a radius
        // of 4 px and a gap of 12 px give 3*8 + 2*12 = 48 px. A zero or negative count measures 0
        // wide.
        int width = count <= 0 ? 0 : count * radius * 2 + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot faint.
            paint.setColor(i == selectedIndex ? 0xFF222222 : 0x33222222);
            // The centre of dot i is one radius in, plus i steps of a diameter and a gap. For
            // example, i = 2 with a radius of 4 and a gap of 12 sits at x = 4 + 2*20 = 44.
            canvas.drawCircle(radius + i * (radius * 2 + gap), getHeight() / 2f, radius, paint);
        }
    }
}
