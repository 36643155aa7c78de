/*
 * TextView that shows three lines when collapsed or up to twenty when expanded, and reports where
 * a trailing expand or collapse button fits. toggleExpand and setCurrentMaxLines change
 * currentMaxLines and go through the overridden setMaxLines, which keeps fullyExpanded equal to
 * whether that limit is the expanded one. A parent layout measures it, asks isOverflowing whether
 * text is cut off, and asks getTailPosition where to place the button.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 可展开组件
 */
public class ExpandableTextView extends TextView {

    /**
     * Public, static and not final, so a change applies to every instance and to the comparisons
     * in toggleExpand and setMaxLines.
     */
    public static int EXPANDED_MAX_LINES = 20;
    public static int COLLAPSED_MAX_LINES = 3;

    private String deployText, upText;
    private int textSize, padding;
    private Paint tertiaryPaint, accentPaint;
    private boolean expandable = true;
    private int currentMaxLines = COLLAPSED_MAX_LINES;
    private boolean fullyExpanded = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 5 dp and 13 dp converted to pixels; textSize sets both paints.
        this.padding = Util.dipToPixel2(context, 5);
        this.textSize = Util.dipToPixel2(context, 13);
        this.setMaxLines(currentMaxLines);

        tertiaryPaint = new Paint();
        tertiaryPaint.setAntiAlias(true);
        tertiaryPaint.setTextSize(textSize);
        tertiaryPaint.setColor(APP.getResources().getColor(R
                                                                   .color.color_common_text_tertiary));
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setTextSize(textSize);
        accentPaint.setColor(APP.getResources().getColor(R
                                                                 .color.color_common_text_accent));

        deployText = APP.getString(R.string.booklist_detail_deploy);
        upText = APP.getString(R.string.booklist_detail_up);
    }

    public boolean isOverflowing() {
        // Must run after measuring, since it reads the layout. Example: with 3 lines shown ending
        // at offset 120 of a 200-character text, 120 < 200 means the text is cut off.
        int lineCount = Math.min(getLineCount(), currentMaxLines);
        int start = getLayout().getLineEnd(lineCount - 1);
        return start < getText().toString().length();
    }

    public void toggleExpand() {
        // Anything other than the collapsed limit, including a value set through
        // setCurrentMaxLines, toggles back to collapsed.
        if (currentMaxLines == COLLAPSED_MAX_LINES) {
            currentMaxLines = EXPANDED_MAX_LINES;
            setMaxLines(currentMaxLines);
        } else {
            currentMaxLines = COLLAPSED_MAX_LINES;
            setMaxLines(COLLAPSED_MAX_LINES);
        }
    }

    /**
     * 设置是否可展开
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setCurrentMaxLines(int maxLines) {
        // Assigned before setMaxLines because the override derives fullyExpanded from
        // currentMaxLines.
        currentMaxLines = maxLines;
        this.setMaxLines(maxLines);
    }

    /**
     * 设置是否已展开
     */
    public void setFullyExpanded(boolean expanded) {
        this.fullyExpanded = expanded;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * tailWidth: 按钮宽度 返回 [0]:x [1]:y
     */
    public float[] getTailPosition(int tailWidth) {
        int lineCount = getLineCount();
        // Clamps to the lines actually shown in the current state, so the button follows the last
        // visible line.
        if (!fullyExpanded && lineCount > COLLAPSED_MAX_LINES) {
            lineCount = COLLAPSED_MAX_LINES;
        } else if (fullyExpanded && lineCount > EXPANDED_MAX_LINES) {
            lineCount = EXPANDED_MAX_LINES;
        }

        float[] ret = new float[]{0, 0};
        Layout layout = getLayout();
        if (layout == null) {
            return ret;
        }
        int line = lineCount - 1;
        float width = layout.getLineRight(line);
        int measuredWidth = getMeasuredWidth();
        // Example: width 600, last line ending at 450, button 100 wide: 150 > 100, so the button
        // sits right after the text, raised 1.5 dp.
        if ((float) measuredWidth - width > (float) tailWidth) {
            ret[0] = width;
            ret[1] = layout.getLineTop(line) - Util
                    .dipToPixel3(getContext(), 1.5f);
        } else {
            ret[0] = 0;
            // Too little room, so the button goes to the start of the line below the last shown
            // one.
            ret[1] = layout.getLineTop(lineCount);
        }
        return ret;
    }

    /**
     * 是否是完全展开的
     */
    public boolean isFullyExpanded() {
        return fullyExpanded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Overrides any earlier setFullyExpanded value on every max-lines change.
        fullyExpanded = this.currentMaxLines == EXPANDED_MAX_LINES;
    }
}
