/*
 * Text label that keeps a left gutter of at least 44 dp and draws a stroked ring in it, vertically
 * centered, with its left edge 20 dp in. The checked state switches the ring to the selected color
 * and a thicker stroke. The state is set directly with setChecked or by matching an integer tag,
 * and both paths redraw the view.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.Util;

/**
 * desc ：带前置空圈的tag标签
 */

public class BSCircleTagTextView extends TextView {
    /**
     * 左侧间距
     */
    private int leftPadding;
    /**
     * 左侧圈起始坐标
     */
    private int circleStartX;
    /**
     * 圆圈直径
     */
    private int circleDiameter;
    /**
     * 选中状态下的画笔宽度
     */
    private int selectedStrokeWidth;
    /**
     * 非选中状态下的画笔宽度
     */
    private int normalStrokeWidth;

    private boolean checked;

    private Paint circlePaint;
    private RectF circleRect;
    //选中颜色
    private int selectedColor = 0xFFE8554D;
    //未选中颜色
    private int normalColor = 0x59222222;

    public BSCircleTagTextView(Context context) {
        this(context, null);
    }

    public BSCircleTagTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSCircleTagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        leftPadding = Util.dipToPixel(getResources(), 44);
        circleStartX = Util.dipToPixel(getResources(), 20);
        circleDiameter = Util.dipToPixel(getContext(), 13.33f);
        selectedStrokeWidth = Util.dipToPixel(getContext(), 4.33f);
        normalStrokeWidth = Util.dipToPixel(getContext(), 1);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        // leftPadding is assigned first, so the clamp in setPadding already applies to this call.
        setPadding(leftPadding, 0, 0, 0);
    }

    /**
     * 设置选中的状态
     *
     * @param checked 是否选中的tag
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedByTag(int tag) {
        // Checked only if the view's tag is an Integer equal to tag; a null or differently typed
        // tag unchecks.
        if (getTag() != null && getTag() instanceof Integer && ((Integer) getTag()).intValue() == tag) {
            checked = true;
        } else {
            checked = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制每个tag左侧前置的圆圈
        if (circleRect == null) {
            circleRect = new RectF();
        }
        //空圈未选中状态下半径
        int selectedCircleRadius = circleDiameter / 2;
        if (checked) {
            //空圈选中状态下半径
            circlePaint.setColor(selectedColor);
            circlePaint.setStrokeWidth(selectedStrokeWidth);
            // A stroke is centered on the circle outline, so the thicker stroke would grow outward
            // by half the width difference; shrinking the radius by that amount keeps the outer
            // edge in place. E.g. diameter 40 with strokes 13 and 3 gives radius 15 and outer edge
            // 15 + 6.5 = 21.5, the same as 20 + 1.5.
            selectedCircleRadius = circleDiameter / 2 - (selectedStrokeWidth - normalStrokeWidth) / 2;
        } else {
            circlePaint.setColor(normalColor);
            circlePaint.setStrokeWidth(normalStrokeWidth);
        }
        // Drawn before super.onDraw so the text paints over the ring.
        canvas.drawCircle(circleStartX + circleDiameter / 2, getMeasuredHeight() / 2, selectedCircleRadius, circlePaint);
        super.onDraw(canvas);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Left padding can only go above the gutter, e.g. setPadding(0, ...) still applies
        // leftPadding.
        left = left <= leftPadding ? leftPadding : left;
        super.setPadding(left, top, right, bottom);
    }
}
