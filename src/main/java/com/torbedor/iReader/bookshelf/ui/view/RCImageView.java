/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view and then
 * strokes a thin border along the same outline.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class RCImageView extends ImageView {
    public Path clipPath;
    public Paint borderPaint;
    public RectF clipRect;
    //图片圆角
    public int cornerRadius = Util.dipToPixel2(4);

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void initPaints(Context context) {
        clipRect = new RectF();
        clipPath = new Path();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width comes from the application context, while the colour comes from the
        // context passed to the constructor.
        borderPaint.setStrokeWidth(Util.dipToPixel(APP.getAppContext(), .5f));
        borderPaint.setColor(context.getResources().getColor(R.color.color_1A363A3D));
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt from the current width and height on each draw, so the rounding
        // follows any resize.
        clipPath.reset();
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip has to be set before super.draw so that the image and background are cut to the
        // rounded shape.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        // The border is drawn after the content so it sits on top, and because the clip is still
        // active, only the inner half of the centred stroke shows.
        canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, borderPaint);
    }
}
