/*
 * Draws a circle filled with a bitmap through a shader and, over it, a ring split into a progress
 * part and a remaining part, both starting at the top. onMeasure fits a centred square inside the
 * view, works out the ring bounds and the circle radius, and rebuilds the shader. The setters
 * change the image resource, the colors or the progress and then only schedule a redraw. The one
 * exception is setStrokeWidth, which forces a new measure. With FILL style the two parts are drawn
 * as pie slices instead of stroked arcs.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.tools.Util;

public class RingProgressBar extends View {
    private int width;
    private int height;
    /**
     * The default thickness is 2dp in pixels. The styled attribute replaces it with a raw integer,
     * and both the arc bounds and the circle radius are inset by it.
     */
    private int strokeWidth = (int) Util.dipToPixel4(2.0F);
    private float radius;
    /**
     * One paint draws both arcs, and onDraw switches its color between the remaining part and the
     * progress part.
     */
    private Paint arcPaint;
    private Paint shaderPaint;
    private int backColor = Color.parseColor("#E6C685");
     private int progressColor = Color.parseColor("#FA9025");
    /**
     * Progress is used directly as a sweep angle in degrees, so 360 fills the whole ring.
     */
    private int progress = 0;
    private RectF arcBounds;
    private Paint.Style style = Paint.Style.STROKE;
    private int imageResId = R.drawable.bg_gold_yellow;

    private String imageUrl;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index into the CircleProgressBar styleable. Stroke width is read
        // as a plain integer, not a dimension, and a style value of 0 selects STROKE while any
        // other value selects FILL. The paints are created only after these reads, so they pick up
        // the overrides.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.CircleProgressBar);
        strokeWidth = ta.getInteger(3, strokeWidth);
        backColor = ta.getColor(4, backColor);
        progressColor = ta.getColor(2, progressColor);
        progress = ta.getInt(1, progress);
        imageResId = ta.getInt(0, R.drawable.bg_gold_yellow);
        style = ta.getInt(5, 0)==0?Paint.Style.STROKE:Paint.Style.FILL;
        ta.recycle();
        initPaint();
    }

    /**
     * Decodes in two passes. The first reads only the size; then setting inDensity to the image
     * width and inTargetDensity to targetSize scales by targetSize / width. For example, a 300 px
     * wide image with targetSize 150 decodes 150 px wide.
     */
    private Bitmap loadScaledBitmap(int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), imageResId, options);
        options.inJustDecodeBounds = false;
        options.inDensity = options.outWidth;
        options.inTargetDensity = targetSize;
        return BitmapFactory.decodeResource(getResources(), imageResId, options);
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setColor(backColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(style);
        arcPaint.setStrokeWidth(strokeWidth);
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Scaling by the width over the shorter bitmap edge makes that edge span the view width. A
     * bitmap decoded at 200×100 for width 200 gets scale 2 and becomes 400×200. The matrix only
     * scales, so the image is anchored at the view's top-left corner, and CLAMP repeats the edge
     * pixels beyond it.
     */
    private void updateShader() {
        Bitmap bitmap = loadScaledBitmap(width);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int minEdge = Math.min(bitmap.getHeight(), bitmap.getWidth());
        float scale = (float) width / minEdge;
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);
        shaderPaint.setShader(bitmapShader);
    }

    public void setImageUrl(String imageUrl) {
        // Empty URLs and the URL already shown are ignored, so repeated calls do not reload the
        // bitmap.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(this.imageUrl)) {
            this.imageUrl = imageUrl;
            imageResId = GoldUtil.getBgResId(imageUrl);
            // The shader is built from the width of the last measure.
            updateShader();
            backColor = GoldUtil.getPrimaryColor(imageUrl);
            progressColor = GoldUtil.getSecondaryColor(imageUrl);
            postInvalidate();
        }
    }

    public void setColors(int bgResId, int backColor, int progressColor) {
        boolean changed = false;
        // The bitmap is reloaded only when the resource changes, and one postInvalidate at the end
        // covers any mix of changes.
        if (this.imageResId != bgResId) {
            changed = true;
            this.imageResId = bgResId;
            updateShader();
        }
        if (this.backColor != backColor) {
            changed = true;
            this.backColor = backColor;
        }
        if (this.progressColor != progressColor) {
            changed = true;
            this.progressColor = progressColor;
        }
        if (changed) {
            postInvalidate();
        }
    }
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (arcPaint != null) {
            arcPaint.setStrokeWidth(strokeWidth);
        }

        // Arc bounds and radius depend on the stroke width and are only recomputed in onMeasure,
        // so a new layout pass is needed.
        requestLayout();
    }

    public void setProgressColor(int progressColor) {
        if (this.progressColor != progressColor) {
            this.progressColor = progressColor;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn first so the arcs cover its edge, which lies on the ring's centre
        // line.
        canvas.drawCircle(width / 2, height / 2, radius, shaderPaint);
        arcPaint.setColor(backColor);
        // arcBounds is null until the first measure, so until then only the image circle is drawn.
        if (arcBounds != null){
            // Angles start at 270, the top, and run clockwise. The back arc covers what progress
            // leaves: for progress 90 it starts at 360 and sweeps 270. At 360 or more nothing is
            // left, so it is skipped.
            if (progress < 360) {
                canvas.drawArc(arcBounds, 270 + progress, 360 - progress, style== Paint.Style.FILL, arcPaint);
            }
            arcPaint.setColor(progressColor);
            canvas.drawArc(arcBounds, 270, progress, style==Paint.Style.FILL, arcPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Spec sizes are taken as given, whatever the measure mode.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // 宽高不等时，圆环区域取居中的正方形
        if (height > width) {
            // Width 200, height 300 and stroke 4 give bounds (2, 52, 198, 248): a 196 square
            // centred vertically, inset by half the stroke so the stroke stays inside the view.
            arcBounds = new RectF(strokeWidth / 2,
                    height / 2 - width / 2 + strokeWidth / 2,
                    width - strokeWidth / 2,
                    height / 2 + width / 2 - strokeWidth / 2);
        } else if (width > height) {
            arcBounds = new RectF(width / 2 - height / 2 + strokeWidth / 2,
                    strokeWidth / 2,
                    width / 2 + height / 2 - strokeWidth / 2,
                    height - strokeWidth / 2);
        } else {
            arcBounds = new RectF(strokeWidth / 2,
                    strokeWidth / 2,
                    width - strokeWidth / 2,
                    height - strokeWidth / 2);
        }
        // Integer arithmetic: (200 - 4) / 2 = 98, half the side of the bounds, so the circle edge
        // meets the ring's centre line.
        radius = (Math.min(width, height) - strokeWidth) / 2;
        // The shader depends on width, so it is rebuilt on every measure.
        updateShader();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 更新progress
     */
    public void update(int progress) {
        // An unchanged value returns without a redraw. postInvalidate lets this be called off the
        // UI thread.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        postInvalidate();
    }
}
