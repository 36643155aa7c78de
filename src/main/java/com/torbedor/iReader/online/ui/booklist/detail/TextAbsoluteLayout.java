/*
 * AbsoluteLayout holding an ExpandableTextView as child 0 and a fold or expand TextView as child
 * 1, sized to the text plus the button. onMeasure measures the text, decides whether the button is
 * needed, measures it and stores its rectangle in tailBounds from getTailPosition. onLayout then
 * moves the button to that rectangle after normal layout. Both methods cast children by index, so
 * the order and types must hold.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * 文本绝对布局
 */
public class TextAbsoluteLayout extends AbsoluteLayout {

    private int gap;

    private Paint labelPaint;

    private String label;

    private int lastHeight;

    /**
     * 展开按钮的位置与大小
     */
    private Rect tailBounds = new Rect();

    public TextAbsoluteLayout(Context context) {
        super(context);
    }

    public TextAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextAbsoluteLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        TextView view = (TextView) getChildAt(1);
        if (view.getVisibility() == VISIBLE) {
            // Overrides the position the base layout gave the button with the rectangle computed
            // in onMeasure.
            view.layout(tailBounds.left, tailBounds.top, tailBounds.right,
                    tailBounds.bottom);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ExpandableTextView grandChild;
        TextView foldView;

        int TAIL_WIDTH = 0;
        float tailX;
        float tailY;
        grandChild = (ExpandableTextView) getChildAt(0);

        // The text is measured with this layout's own specs, so it gets the full width.
        grandChild.measure(widthMeasureSpec, heightMeasureSpec);
        boolean isOverFlowing = grandChild.isOverflowing();
        foldView = (TextView) getChildAt(1);

        int textHeight = grandChild.getMeasuredHeight();
        int maxHeight = textHeight;

        // 基本上只需要处理高度就行了
        // TextView和展开的高度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        // 完全展开的时候需要展示在最后一行并且在文字后面紧跟
        if (!grandChild.isFullyExpanded() && !isOverFlowing) {
            // INVISIBLE keeps the old tailBounds, and onLayout then skips placing the button.
            foldView.setVisibility(View.INVISIBLE);
        } else {
            foldView.setVisibility(View.VISIBLE);
            // Width is capped at the parent width. A height spec of 0 is UNSPECIFIED mode, so the
            // button takes its natural height.
            foldView.measure(
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    0);

            TAIL_WIDTH = foldView.getMeasuredWidth();
            float[] position = grandChild.getTailPosition(TAIL_WIDTH);

            tailX = position[0];
            tailY = position[1];
            tailBounds = new Rect((int) tailX, (int) tailY, (int) tailX
                                          + TAIL_WIDTH,
                                  (int) tailY + foldView.getMeasuredHeight());
            // Example: text height 180 with the button at top 170 and 40 tall gives bottom 210, so
            // the layout grows to 210 to fit a button placed below the text.
            maxHeight = Math.max(textHeight,
                                 tailBounds.bottom);
        }

        // The width is always the spec size, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                             maxHeight);
    }
}
