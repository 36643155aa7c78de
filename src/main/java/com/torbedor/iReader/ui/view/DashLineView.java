/*
 * Draws a single horizontal line along the top edge of the view, spanning its full width, with a
 * dashed or dotted stroke. The paint carries the style as a path effect. init sets a 2 px black
 * stroke with 4 px dashes and 7 px gaps, and setDashStyle swaps between dashes and stamped
 * circles. onDraw rebuilds the path from (0,0) to (width,0) on every draw.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DashLineView extends View {

    /**
     * Style values for setDashStyle; any value other than STYLE_DASH selects the circle style.
     */
    public static final int STYLE_DASH = 0;
    public static final int STYLE_CIRCLE = 1;

    private Paint paint;
    /**
     * Reused by onDraw for the line geometry; setDashStyle also replaces it, and for circles it
     * first serves as the stamp shape.
     */
    private Path path;

    public DashLineView(Context context) {
        super(context);
        init(context);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建画笔
        paint.setColor(Color.BLACK);
        path = new Path();

        // 设置画笔样式
        // 画笔具有硬件加速功能，所以如果想使用 PathEffect ，必须把这个 View 的硬件加速关掉
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 设置画笔样式为描边(线)
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔粗细
        paint.setStrokeWidth(2);

        // 设置虚线的间隔
        paint.setPathEffect(new DashPathEffect(new float[]{4,  7}, 0));
    }

    public void setDashStyle(int style) {
        if (style == STYLE_DASH) {
            path = new Path();
            paint.setPathEffect(new DashPathEffect(new float[]{4, 7}, 0)); // 虚线
        } else {
            path = new Path();
            // path 是一个点
            path.addCircle(0, 0, 5, Path.Direction.CW);// 圆点线
            // Stamps a radius-5 circle every 15 px along the line from phase 0, so a 300 px wide
            // view gets stamps at 0, 15, ... 285, twenty in all.
            paint.setPathEffect(new PathDashPathEffect(path, 15, 0, PathDashPathEffect.Style.ROTATE));
        }
        invalidate();
    }

    /**
     * Replaces the stroke width and dash pattern; no invalidate is called here, so the change
     * shows at the next redraw.
     */
    public void setStrokeDash(int strokeWidth, float[] intervals, float phase) {
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(intervals, phase));
    }

    public void setColor2(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 每次画之前重置 Path
        path.reset();

        // 非封闭的 Path
        path.moveTo(0, 0);
        // The line lies at y = 0, so the stroke is centred on the view's top edge.
        path.lineTo(getWidth(), 0);
        canvas.drawPath(path, paint);
    }
}
