/*
 * Extends TextView to draw an optional dashed underline beneath each laid-out line of text. init
 * builds a software-layer stroke paint sized in dp (1.3 dp width, 3.3 dp dashes, 1.3 dp gaps) and
 * sets a 6.6 dp offset below the baseline. onDraw lets TextView paint the text first, then strokes
 * one path per line from the layout's left to right extent. setText reserves extra minimum height
 * for the underline when the flag is on.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.Util;

public class DashTextView extends TextView {

    /**
     * Off by default; when false onDraw draws only the text. Setting it does not request a redraw.
     */
    private boolean underlined;
    private Paint paint;
    private Path path;
    /**
     * Distance in pixels from each line's baseline down to its underline; changing it requests a
     * new layout.
     */
    private int underlineOffset;

    public DashTextView(Context context) {
        this(context, null);
    }

    public DashTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建画笔
        paint.setColor(Color.BLACK);

        // 设置画笔样式
        // 画笔具有硬件加速功能，所以如果想使用 PathEffect ，必须把这个 View 的硬件加速关掉
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 设置画笔样式为描边(线)
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔粗细
        paint.setStrokeWidth(Util.dipToPixel(getContext(), 1.3f));

        // 设置虚线的间隔
        paint.setPathEffect(new DashPathEffect(new float[]{Util.dipToPixel(context, 3.3f), Util.dipToPixel(context, 1.3f)}, 0));

        path = new Path();

        // 设置 underline 的距离
        setUnderlineOffset(Util.dipToPixel(context, 6.6f));
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setStrokeDash(int strokeWidth, float[] intervals, float phase) {
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(intervals, phase));
        invalidate();
    }

    public void setColor3(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setUnderlineOffset(int underlineOffset) {
        this.underlineOffset = underlineOffset;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlined) {
            for (int i = 0; i < getLineCount(); i++) {
                canvas.save();
                // 每次画之前重置 Path
                path.reset();
                // Left and right come from the Layout, so each underline spans only that line's
                // text, not the whole view width.
                float lineStart = getLayout().getLineLeft(i);
                int baseLine = getLayout().getLineBaseline(i);

                // Moves the underline below the baseline, e.g. baseline 40 with offset 20 puts it
                // at y 60.
                baseLine += underlineOffset;
                float lineStop = getLayout().getLineRight(i);
                path.moveTo(lineStart, baseLine);
                path.lineTo(lineStop, baseLine);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Checks the text held before this call together with the underlined flag. The minimum
        // height is the font's full height plus the offset, e.g. top -20, bottom 5 and offset 17
        // give 42 px.
        if(!TextUtils.isEmpty(getText()) && underlined) {
            setMinHeight((int) (getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top + underlineOffset));
        }
        super.setText(text, type);
    }
}
