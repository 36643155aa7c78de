/*
 * Draws a download button as a rounded rectangle split by a percent progress, with the label on
 * top and a dark overlay while pressed. onSizeChanged sizes bounds and builds the rounded clip
 * path, and setProgress stores the percent and asks for a redraw. onDraw clips to the path, paints
 * the two parts of the bar, lets TextView draw the text, then adds the overlay.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

public class UIDownloadStatusTextView extends TextView {

    private RectF bounds;

    /**
     * Percent from 0 to 100; drawing divides it by 100 to get the split point.
     */
    private int progress;

    /**
     * Rounded outline that onDraw clips to; it is rebuilt whenever the size changes.
     */
    private Path clipPath;

    private Paint progressPaint;
    private Paint buttonPaint;

    private int backgroundColor;
    private int buttonColor;
    private int progressColor;

    private int cornerRadius;

    private boolean pressed;

    public UIDownloadStatusTextView(Context context) {
        this(context, null);
    }

    public UIDownloadStatusTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIDownloadStatusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Paints the part right of the split, in progressColor once progress is above 0 and in
     * backgroundColor otherwise. With a width of 300 and progress 40 it spans 120 to 300.
     */
    private void drawProgress(Canvas canvas) {
        progressPaint.setStyle(Paint.Style.FILL);
        if (progress > 0) {
            progressPaint.setColor(progressColor);
        } else {
            progressPaint.setColor(backgroundColor);
        }
        float progressLeft = bounds.width() * progress / 100.0F;
        canvas.drawRect(progressLeft, bounds.top, bounds.width(), bounds.height(), progressPaint);
    }

    /**
     * Paints from the left edge to the split point in buttonColor; at progress 0 it has zero
     * width.
     */
    private void drawButton(Canvas canvas) {
        buttonPaint.setColor(buttonColor);
        canvas.drawRect(bounds.left, bounds.top, bounds.width() * progress / 100.0F, bounds.height(), buttonPaint);
    }

    private void drawPressedOverlay(Canvas canvas) {
        // Overwrites progressPaint's colour; drawProgress sets it again on the next pass.
        progressPaint.setARGB(30, 0, 0, 0);
        canvas.drawRect(bounds, progressPaint);
    }

    private void initialize(Context context) {
        clipPath = new Path();
        bounds = new RectF();
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        buttonPaint = new Paint();
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setAntiAlias(true);
        Resources resources = context.getResources();
        cornerRadius = Util.dipToPixel(resources, 20);
        backgroundColor = resources.getColor(R.color.soft_update_download_btn);
        buttonColor = resources.getColor(R.color.soft_update_download_btn);
        progressColor = resources.getColor(R.color.soft_update_down_progress_color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Intersecting with the rounded path keeps all later drawing, the text included, inside
        // the rounded corners.
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        drawProgress(canvas);
        drawButton(canvas);
        // Called after the bar so that the text sits on top of it.
        super.onDraw(canvas);
        if (pressed) {
            drawPressedOverlay(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // Bounds start at the origin, which is why the draw methods can pass width and height as
        // right and bottom.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
        postInvalidate();
    }

}
