/*
 * TextView that, after the normal measure, cuts its height by the extra gap that line spacing
 * leaves under the last line. getLineSpacingOffset reads the laid-out last line, the paint's font
 * metrics and whether that line holds an ImageSpan. onMeasure subtracts its result from the
 * measured height only when the result is positive.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }

    /**
     * Returns the pixels to trim. It returns 0 when there is no layout, when the gap below the
     * last baseline is under half the text height, or when the spacing multiplier and extra are
     * both at their defaults. Without an image, text height 40, multiplier 1.5 and extra 0 give 40
     * * (1.5 - 1.1) = 16.
     */
    private int getLineSpacingOffset() {

        int count = getLineCount();
        if (count > 0) {
            Layout layout = getLayout();
            // 最后一行底部
            int lineBottom = layout.getLineBottom(getLineCount() - 1);
            // 最后一行baseLine
            int baseLine = getLayout().getLineBaseline(getLineCount() - 1);

            int lastLine = baseLine;

            boolean isExistImageSpan = false;
            // 查看是否存在图片
            if (getText() instanceof SpannedString) {
                int start = getLayout().getLineStart(getLineCount() - 1);
                int end = getLayout().getLineEnd(getLineCount() - 1);
                Object[] objects = ((SpannedString) getText()).getSpans(start, end, Object.class);

                if (objects != null && objects.length > 0) {
                    for (Object obj : objects) {
                        if (obj instanceof ImageSpan) {
                            isExistImageSpan = true;
                            break;
                        }

                    }

                }

            }

            // 文字高度
            float height = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;

            // 最后一行基线下方的高度
            int blankHeight = lineBottom - lastLine;
            if (blankHeight >= (int) (height / 2)
                    && (getLineSpacingMultiplier() != 1.0f || getLineSpacingExtra() != 0.0f)) {
                // With an image on the line, the gap must reach a full text height or nothing is
                // trimmed. The formula then uses the multiplier minus 1, so the same 40 and 1.5
                // give 20.
                if (isExistImageSpan) {
                    if (blankHeight < (int) (height)) {
                        return 0;
                    }
                    return (int) ((height) * (getLineSpacingMultiplier() - 1) + getLineSpacingExtra());
                }
                return (int) ((height) * (getLineSpacingMultiplier() - 1.1f) + getLineSpacingExtra());

            }

        }

        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int offset = getLineSpacingOffset();
        // A zero or negative offset leaves the measured size as it is. For example, multiplier
        // 1.05 gives 40 * -0.05 = -2.
        if (offset > 0) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            setMeasuredDimension(w, h - offset);
        }
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
