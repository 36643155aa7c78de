/*
 * Draws a book cover bitmap inside the padded content area, fading it in over a faint placeholder
 * fill and an optional centered placeholder bitmap. It then layers an optional pressed shadow,
 * radial vignette, flat dark overlay and vertical linear gradient on top. Width comes from a fixed
 * primary or secondary size when both are set, otherwise from the width spec, and height is the
 * content width times aspectRatio plus vertical padding. onSizeChanged rebuilds the content rect
 * and the rounded clip path and drops the cached shaders so onDraw recreates them at the new size.
 * setBitmapWithFade starts a FadeAnimator that onDraw steps each frame, which feeds fadeProgress.
 * For CENTER_CROP, a BitmapShader with a crop matrix replaces plain stretching once both the view
 * size and the bitmap are known.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.util.ThemeColorUtil;
import com.torbedor.iReader.ui.animation.TimedAnimation;

public class AnimImageView extends CoverView {

    /**
     * 四个角都有圆角
     */
    public static final int CORNER_ALL = 0;
    /**
     * 上面有圆角
     */
    public static final int CORNER_TOP = 1;
    /**
     * 下面有圆角
     */
    public static final int CORNER_BOTTOM = 2;

    /**
     * Only switches clipping on in onDraw when positive; the corner shape itself comes from
     * cornerRadii.
     */
    public float cornerRadius;
    private RectF viewRect;//控件区域，取出Padding值
    private RectF bitmapRect;//bitmap区域
    private Bitmap placeholderBitmap;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint placeholderPaint;
    private Paint fillPaint;
    private float aspectRatio = 0.5F;        // 通过画布宽计算画布高 height:width
    private Paint shadowPaint;
    private Paint radialPaint;
    private boolean radialEnabled = false;// 径向渐变
    private float radialRadius;    // 径向渐变半径
    private int radialCenterColor;
    private int radialEdgeColor;
    private float gradientCenterX;
    private float gradientCenterY;
    private boolean colorOverlayEnabled = false;    // 是否要给图片叠加颜色
    private boolean gradientEnabled = false;    // 叠加颜色渐变，目前实在图片下部叠加了渐变黑色
    private int[] gradientColors = new int[]{0x00000000, 0x59000000, 0xBF000000};
    private float[] gradientPositions = new float[]{0.0F, 0.66F, 1.0F};
    private boolean squareCorners = true;    // 为true时不切圆角
    private float roundRectRadius;// 切圆角时的圆角半径
    private boolean shadowDisabled = false;    // 是否不绘制按下时的阴影
    private boolean useSecondarySize = false;
    private Paint gradientPaint;
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};// 切大圆角
    private Path clipPath;
    private LinearGradient overlayGradient;
    private RadialGradient radialGradient;
    private RectF gradientRect;
    /**
     * Share of the cross-fade from 0 to 1: at 0 only the placeholder is drawn, at 1 only the
     * bitmap, and in between both are drawn with opposite alphas.
     */
    private float fadeProgress;
    /**
     * Fixed widths in pixels; resolveFixedSize uses them only when both are nonzero.
     */
    private int primarySize;
    private int secondarySize;
    private AnimImageView.FadeAnimator fadeAnimator;
    private boolean pressed = false;

    private ImageView.ScaleType scaleType;
    /**
     * True once a CENTER_CROP shader has been built for the current bitmap; while false, onLayout
     * retries the build.
     */
    private boolean shaderApplied;
    private Matrix shaderMatrix;
    private BitmapShader bitmapShader = null;

    public AnimImageView(Context context) {
        super(context);
        initPaints();
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        viewRect = new RectF();
        bitmapRect = new RectF();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        placeholderPaint.setColor(ThemeColorUtil.withAlpha(0xFF222222, 0.1F));
        placeholderPaint.setStyle(Paint.Style.FILL);

        shadowPaint = new Paint();
        shadowPaint.setColor(0x28000000);

        radialPaint = new Paint();
        radialCenterColor = 0x00000000;
        radialEdgeColor = 0x1E000000;

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        gradientRect = new RectF();

        clipPath = new Path();
    }

    public void setShadowDisabled(boolean shadowDisabled) {
        this.shadowDisabled = shadowDisabled;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setUseSecondarySize(boolean useSecondarySize) {
        // Switches which fixed width onMeasure uses, so a new layout pass is requested.
        this.useSecondarySize = useSecondarySize;
        requestLayout();
    }

    public void setSquareCorners(boolean squareCorners) {
        this.squareCorners = squareCorners;
    }

    public void setGradientColors(int[] colors) {
        // Dropping the cached gradient makes onDraw rebuild it with the new colors.
        // gradientPositions keeps three stops, and LinearGradient needs a colors array of the same
        // length.
        this.gradientColors = colors;
        overlayGradient = null;
    }

    public void setRadialEnabled(boolean radialEnabled) {
        this.radialEnabled = radialEnabled;
    }

    public void setColorOverlayEnabled(boolean colorOverlayEnabled) {
        this.colorOverlayEnabled = colorOverlayEnabled;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public void setPlaceholderResource(int resId) {
        // The placeholder rect is recomputed at once, and onSizeChanged recomputes it again
        // whenever the size changes.
        placeholderBitmap = VolleyLoader.getInstance().get(getContext(), resId);
        updatePlaceholderRect();
    }

    public boolean isBitmapUnavailable() {
        return bitmap == null || bitmap.isRecycled();
    }

    public void cancelAnimation() {
        // Resetting the animator also zeroes fadeProgress through FadeAnimator.reset. With no
        // animator left, onDraw shows any available bitmap at full opacity straight away.
        if (fadeAnimator != null) {
            fadeAnimator.reset();
            fadeAnimator = null;
        }

        fadeProgress = 0.0F;
    }

    public void setSecondarySize(int secondarySize) {
        this.secondarySize = secondarySize;
    }

    public void setPrimarySize(int primarySize) {
        this.primarySize = primarySize;
    }

    public void setCornerRadius(float radius, int type) {
        // Any type other than the three CORNER constants still stores cornerRadius but leaves
        // cornerRadii as they were.
        cornerRadius = radius;
        if (type == CORNER_ALL) {
            setCornerRadii(radius, radius, radius, radius);
        } else if (type == CORNER_TOP) {
            setCornerRadii(radius, radius, 0, 0);
        } else if (type == CORNER_BOTTOM) {
            setCornerRadii(0, 0, radius, radius);
        }
    }

    public void setCornerRadii(float topLeftAndRight, float topRightAndLeft, float bottomLeftAndRight, float bottomRightAndLeft) {
        // Fills the eight-value radii array that Path.addRoundRect expects, each argument giving
        // both the x and y radius of one corner, clockwise from top-left. The new radii reach the
        // clip path only when onSizeChanged, or a gradient frame in onDraw, rebuilds it.
        cornerRadii = new float[]{topLeftAndRight, topLeftAndRight, topRightAndLeft, topRightAndLeft, bottomLeftAndRight, bottomLeftAndRight, bottomRightAndLeft, bottomRightAndLeft};
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setPlaceholderBitmap(Bitmap placeholder) {
        placeholderBitmap = placeholder;
        updatePlaceholderRect();
    }

    public void setRoundRectRadius(float radius) {
        roundRectRadius = radius;
    }

    @Override
    public void setBitmapWithFade(Bitmap bitmap, boolean anim) {
        this.bitmap = bitmap;
        updateBitmapShader();
        // Cancelling after assigning the bitmap drops any running fade. With anim false,
        // fadeProgress is 0 here, but onDraw lifts it to 1 because no animator remains.
        cancelAnimation();
        // The fade runs 300 ms with ease-in-out timing and is driven by onDraw stepping the
        // animator.
        if (anim) {
            fadeAnimator = new AnimImageView.FadeAnimator();
            fadeAnimator.setDuration(300L);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.start();
        }

        invalidate();
    }

    @Override
    public void clearBitmap() {
        super.clearBitmap();
        // A null bitmap makes isBitmapUnavailable true, so onDraw falls back to the placeholder
        // only.
        setBitmapWithFade(null, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (cornerRadius > 0) {
            // Clips every later draw, overlays included, to the rounded content rect built in
            // onSizeChanged.
            canvas.clipPath(clipPath);
        }
        if (fadeAnimator != null) {
            // Stepping drives onProgress, which updates fadeProgress before it is read below.
            fadeAnimator.step(this);
        }

        if (!isBitmapUnavailable() && (fadeAnimator == null || fadeAnimator.isFinished())) {
            // With a usable bitmap and no fade in progress, the bitmap is shown fully even if
            // cancelAnimation zeroed the progress.
            fadeProgress = 1.0F;
        }
        if (fadeProgress < 1.0F) {
            // Placeholder fill alpha runs from 25 at progress 0 down to 0, e.g. 0.5 gives (int)
            // 12.75 = 12. The placeholder bitmap is drawn with no paint, so it stays opaque until
            // progress reaches 1.
            placeholderPaint.setAlpha((int) ((1.0F - fadeProgress) * 25.5F));
            drawRoundedRect(canvas, viewRect, placeholderPaint, roundRectRadius);
            if (placeholderBitmap != null) {
                canvas.drawBitmap(placeholderBitmap, null, bitmapRect, null);
            }
        }
        if (fadeProgress > 0.0F && !isBitmapUnavailable()) {
            // Bitmap alpha rises with progress, e.g. 0.5 gives 127.
            bitmapPaint.setAlpha((int) (fadeProgress * 255.0F));
            // With a CENTER_CROP shader the content rect is filled through the crop matrix;
            // otherwise the whole bitmap is stretched to the content rect.
            if (bitmapShader != null) {
                bitmapPaint.setShader(bitmapShader);
                canvas.drawRect(viewRect, bitmapPaint);
            } else {
                canvas.drawBitmap(bitmap, null, viewRect, bitmapPaint);
            }
        }

        // The remaining layers are painted in this order over the image.
        if (pressed && !shadowDisabled) {
            drawRoundedRect(canvas, viewRect, shadowPaint, roundRectRadius);
        }
        if (radialEnabled) {
            drawRadialGradient(canvas);
        }
        if (colorOverlayEnabled) {
            drawColorOverlay(canvas);
        }
        if (gradientEnabled) {
            if (overlayGradient == null) {
                // Cached until the size or the gradient colors change.
                overlayGradient = new LinearGradient(0, 0, 0, gradientRect.height(), gradientColors, gradientPositions, Shader.TileMode.CLAMP);
                gradientPaint.setShader(overlayGradient);
            }
            // clipPath is reused here. Since gradientRect equals viewRect, the rebuilt path keeps
            // the same clip shape for the next frame while picking up the current cornerRadii.
            clipPath.reset();
            clipPath.addRoundRect(gradientRect, cornerRadii, Path.Direction.CW);
            canvas.drawPath(clipPath, gradientPaint);
        }
    }

    /**
     * 默认该方法未显示调用过，在该方法中判断 是否手动设置了ScaleType
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //手动设置裁剪方式
        if (this.scaleType != null && !shaderApplied) {
            // A shader build attempted before the view had a size left shaderApplied false, so it
            // is retried here once layout has given the view its bounds.
            updateBitmapShader();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. E.g. width 300 with 10 px side padding, no vertical padding
        // and aspectRatio 0.5 gives height (300 - 20) * 0.5 = 140.
        int width = resolveFixedSize();
        if (width == 0) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        setMeasuredDimension(width, (int) ((float) (width - getPaddingLeft() - getPaddingRight()) * aspectRatio) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePlaceholderRect();

        viewRect.set((float) getPaddingLeft(), (float) getPaddingTop(), (float) (getWidth() - getPaddingRight()), (float) (getHeight() - getPaddingBottom()));

        gradientRect.set(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        // Both cached shaders depend on the size, so they are cleared here and rebuilt lazily in
        // onDraw.
        overlayGradient = null;
        radialGradient = null;

        clipPath.reset();
        clipPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CW);
    }

    /**
     * Centers the placeholder at its natural size within the content area. On an axis where the
     * placeholder is larger than the content, the offset clamps to 0 and the rect shrinks to the
     * content there. E.g. 200x100 content with a 50x50 placeholder gives offsets 75 and 25 and a
     * 50x50 rect. Nothing changes while the placeholder is null.
     */
    private void updatePlaceholderRect() {
        int bitmapWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int bitmapHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (placeholderBitmap != null) {
            int offsetX = (bitmapWidth - placeholderBitmap.getWidth()) / 2;
            int offsetY = (bitmapHeight - placeholderBitmap.getHeight()) / 2;
            int l = getPaddingLeft() + (offsetX > 0 ? offsetX : 0);
            int t = getPaddingTop() + (offsetY > 0 ? offsetY : 0);
            int r = getPaddingRight() + (offsetX > 0 ? offsetX : 0);
            int b = getPaddingBottom() + (offsetY > 0 ? offsetY : 0);
            bitmapRect.set((float) l, (float) t, (float) (getWidth() - r), (float) (getHeight() - b));
        }
    }

    private void drawRadialGradient(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        gradientCenterX = width * 0.3F;// 径向渐变中心 X坐标
        // Both center coordinates derive from width. The radius reaches the bottom-right corner,
        // e.g. 200x300 gives center (60,55) and radius about 282. The shader is cached until the
        // size changes.
        gradientCenterY = width * 0.275F;// 径向渐变中心 Y坐标
        radialRadius = (float) Math.sqrt((width - gradientCenterX) * (width - gradientCenterX) + (height - gradientCenterY) * (height - gradientCenterY));// 径向渐变半径
        // The radius is zero only for a 0x0 view, and RadialGradient rejects a radius that is not
        // positive. The center and radius are recomputed each frame, but the cached shader keeps
        // the values it was built with.
        if (radialRadius > 0.0F) {
            if (radialGradient == null) {
                radialGradient = new RadialGradient(gradientCenterX, gradientCenterY, radialRadius, radialCenterColor, radialEdgeColor, Shader.TileMode.CLAMP);
                radialPaint.setShader(radialGradient);
            }
            canvas.drawRect(viewRect, radialPaint);
        }
    }

    private void drawColorOverlay(Canvas canvas) {
        // A fixed translucent dark gray, drawn with the same corner rule as the placeholder.
        fillPaint.setColor(0x59222222);// 叠加颜色
        drawRoundedRect(canvas, viewRect, fillPaint, roundRectRadius);
    }

    /**
     * Returns 0 when either fixed size is unset, which tells onMeasure to use the width spec.
     */
    private int resolveFixedSize() {
        if (primarySize != 0 && secondarySize != 0) {
            return useSecondarySize ? secondarySize : primarySize;
        } else {
            return 0;
        }
    }

    /**
     * With the default squareCorners true, roundRectRadius is ignored and a plain rect is drawn.
     * The bitmap itself is shaped only by the clip path.
     */
    private void drawRoundedRect(Canvas canvas, RectF rect, Paint paint, float radius) {
        if (squareCorners) {
            canvas.drawRect(rect, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Kept separately so onDraw can paint the pressed shadow, and invalidate redraws it at
        // once.
        this.pressed = pressed;
        super.setPressed(pressed);
        this.invalidate();
    }

    /**
     * Writes the enclosing view's fadeProgress. postInvalidate on each progress update schedules
     * the next frame, whose onDraw steps the animator again.
     */
    private class FadeAnimator extends TimedAnimation {

        @Override
        protected void onProgress(float percentage) {
            super.onProgress(percentage);
            fadeProgress = percentage;
            postInvalidate();
        }

        @Override
        public void reset() {
            super.reset();
            fadeProgress = 0.0F;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }


    /**
     * 手动控制bitmap裁剪
     */
    private void updateBitmapShader() {
        // Only CENTER_CROP uses a shader; any other scale type, including none, clears it so
        // onDraw stretches the bitmap.
        if (ImageView.ScaleType.CENTER_CROP != scaleType) {
            shaderMatrix = null;
            bitmapShader = null;
            return;
        }
        // Needs a laid-out view and a bitmap; otherwise shaderApplied is cleared so onLayout
        // retries.
        boolean setSucc = getWidth() > 0 && getHeight() > 0 && bitmap != null;
        if (!setSucc) {
            shaderApplied = false;
            return;
        }

        shaderApplied = true;
        float scale;
        float dx = 0;
        float dy = 0;

        // Cross-multiplied aspect comparison: a bitmap wider than the content is scaled to the
        // content height and centered horizontally, and a taller one is scaled to the width and
        // centered vertically. E.g. a 400x200 bitmap in 100x100 content gives scale 0.5 and dx =
        // (100 - 200) * 0.5 = -50, which crops 50 px per side.
        if (bitmap.getWidth() * viewRect.height() > viewRect.width() * bitmap.getHeight()) {
            scale = viewRect.height() / (float) bitmap.getHeight();
            dx = (viewRect.width() - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = viewRect.width() / (float) bitmap.getWidth();
            dy = (viewRect.height() - bitmap.getHeight() * scale) * 0.5f;
        }

        shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        // The offset is turned into whole pixels by adding 0.5 and then truncating. The shader
        // draws in view coordinates, so the padding is added too.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + viewRect.left, (int) (dy + 0.5f) + viewRect.top);

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

}
