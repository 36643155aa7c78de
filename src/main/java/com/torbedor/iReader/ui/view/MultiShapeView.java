/*
 * Draws an image bitmap and a background bitmap inside a rectangle, rounded rectangle or circle,
 * with a fill colour underneath and an outline on top, and can fade the image in over the
 * background. Each layout method builds a BitmapShader for its bitmap and recomputes the shared
 * geometry (boundsRect, contentRect, outerRadius, innerRadius) from the current view size. It then
 * calls updateMatrices, which fits both shaders into contentRect, and onDraw paints the shapes
 * with those shaders. A ValueAnimator sets animationFraction and isAnimating, which onDraw turns
 * into alpha values for both layers. The constructor has to create the paints before any setter
 * can run.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.batch.ui.view.CoverView;

public class MultiShapeView extends CoverView {
    /**
     * Used when the styled attributes give no border color; the 40 alpha byte makes it
     * translucent.
     */
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#40333333");
    private static final int DEFAULT_FILL_COLOR = 0;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_IMAGE_ALIGNMENT = 0;
    /**
     * Equal to SHAPE_ROUND_RECT, so a view whose attributes set no shape draws rounded corners.
     */
    public static final int SHAPE_DEFAULT = 1;
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;
    protected Bitmap imageBitmap;
    protected Paint imagePaint;
    protected Shader imageShader;
    /**
     * Area inside the border shared by both bitmaps: fill, background and image are drawn into it,
     * and both bitmaps are scaled to cover it.
     */
    protected RectF contentRect;
    private int shapeMode;
    private Context context;
    private int imageAlignment;
    private int borderColor;
    private int fillColor;
    private int borderWidth;
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * Whole view with its origin at 0,0; the non-circle modes stroke the outline along it.
     */
    private RectF boundsRect;
    private Matrix imageMatrix;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Circle outline radius: half the smaller side, less half the border. A 100x80 view with
     * border 4 gives min(38, 48) = 38.
     */
    private float outerRadius;
    /**
     * Radius of the fill and bitmap circles, half the smaller contentRect side. The same 100x80
     * view with border 4 has a 92x72 content area in circle mode and an inner radius of 36.
     */
    private float innerRadius;
    private float cornerRadius;
    /**
     * Fade progress from 0 to 1, read by onDraw only while isAnimating is true.
     */
    private float animationFraction = 0.0f;
    private ValueAnimator animator;
    /**
     * Set and cleared only by the animator's listener callbacks. While it is true,
     * setImageBitmapAnimated does not restart the fade, and onDraw applies fade alphas.
     */
    private boolean isAnimating = false;
    /**
     * Drawn beneath the image; during a fade it goes from opaque to transparent as the image goes
     * the other way.
     */
    private Bitmap backgroundBitmap;
    protected Paint backgroundPaint;
    private Shader backgroundShader;
    private boolean pendingRefresh;
    private Matrix backgroundMatrix;
    private int cachedSize;
    private Rect srcRect;


    public MultiShapeView(Context context) {
        this(context, null);
    }

    /**
     * Rebuilds the image shader and the shared geometry from the current view size, then
     * repositions both bitmap shaders and requests a redraw. Returns at once when there is no
     * image, leaving the geometry as it was.
     */
    private void updateImageLayout() {
        if (imageBitmap == null)
            return;

        // CLAMP extends edge pixels past the bitmap, though the cover scaling in updateMatrices
        // already makes the bitmap span contentRect.
        imageShader = new BitmapShader(imageBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        boundsRect.set(0, 0, getWidth(), getHeight());
        outerRadius = Math.min((boundsRect.height() - borderWidth) / 2.0f, (boundsRect.width() - borderWidth) / 2.0f);

        // Circle mode insets the content by the full border width. Other modes inset it by
        // half, using integer division, so border 3 gives an inset of 1.
        if (shapeMode == SHAPE_CIRCLE) {
            contentRect.set(borderWidth, borderWidth, boundsRect.width() - borderWidth, boundsRect.height() - borderWidth);
        } else {
            contentRect.set(borderWidth / 2, borderWidth / 2, boundsRect.width() - borderWidth / 2, boundsRect.height() - borderWidth / 2);
        }

        innerRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);
        // Must follow the contentRect update, since the matrices are computed from it.
        updateMatrices();
        invalidate();
    }

    /**
     * Creates the paints and the reusable geometry objects. It reads borderColor, borderWidth and
     * fillColor, so those must already be set.
     */
    private void initPaints() {
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);

        contentRect = new RectF();
        boundsRect = new RectF();
        imageMatrix = new Matrix();
        backgroundMatrix = new Matrix();
        // Installed in onDraw, this adds anti-aliasing and bitmap filtering to every paint drawn
        // through the canvas and clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        srcRect = new Rect();
    }

    /**
     * Center-crop: each bitmap is scaled by one factor so it covers contentRect, and the overflow
     * on the longer axis is split evenly. The cross-multiplied test compares aspect ratios without
     * division. A 200x100 bitmap in a 100x100 area is wider, so scale = 100 / 100 = 1 and
     * translateDX = (100 - 200) * 0.5 = -50, cropping 50 pixels on each side. A bitmap with the
     * same ratio takes the width branch and needs no offset.
     */
    private void updateMatrices() {
        float translateDX = 0, translateDY = 0;
        float scale;
        imageMatrix.set(null);
        backgroundMatrix.set(null);
        imageMatrix.reset();
        backgroundMatrix.reset();
        if (imageBitmap != null) {
            if (imageBitmap.getWidth() * contentRect.height() > contentRect.width() * imageBitmap.getHeight()) {
                scale = contentRect.height() / imageBitmap.getHeight();
                translateDX = (contentRect.width() - imageBitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = contentRect.width() / imageBitmap.getWidth();
                translateDY = (contentRect.height() - imageBitmap.getHeight() * scale) * 0.5f;
            }

            // The computed scale is applied only when a shader exists to carry it.
            if (imageShader != null) {
                imageMatrix.setScale(scale, scale);
                // alignment 1 keeps the image at the top instead of centering it vertically
                if (imageAlignment == 1)
                    translateDY = 0;
                // Adding 0.5 and then casting rounds positive offsets to whole pixels but
                // truncates negative ones toward zero (-50 + 0.5 = -49.5 becomes -49). The
                // contentRect origin shifts the image to where the content starts.
                imageMatrix.postTranslate((int) (translateDX + 0.5f) + contentRect.left, (int) (translateDY + 0.5f) + contentRect.top);
                imageShader.setLocalMatrix(imageMatrix);
            }
        }
        // The background follows the same cover rule but always centers, ignoring imageAlignment.
        if (backgroundBitmap != null) {
            // Cleared because the image branch may have left its offsets here.
            translateDX = 0;
            translateDY = 0;
            if (backgroundBitmap.getWidth() * contentRect.height() > contentRect.width() * backgroundBitmap.getHeight()) {
                scale = contentRect.height() / backgroundBitmap.getHeight();
                translateDX = (contentRect.width() - backgroundBitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = contentRect.width() / backgroundBitmap.getWidth();
                translateDY = (contentRect.height() - backgroundBitmap.getHeight() * scale) * 0.5f;
            }
            if (backgroundShader != null) {
                backgroundMatrix.setScale(scale, scale);
                backgroundMatrix.postTranslate((int) (translateDX + 0.5f) + contentRect.left, (int) (translateDY + 0.5f) + contentRect.top);
                backgroundShader.setLocalMatrix(backgroundMatrix);
            }
        }
    }

    /**
     * Background counterpart of updateImageLayout: it runs the same geometry steps, so calling
     * either one alone keeps contentRect and both radii current.
     */
    private void updateBackgroundLayout() {
        if (backgroundBitmap == null)
            return;

        backgroundShader = new BitmapShader(backgroundBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        backgroundPaint.setShader(backgroundShader);
        boundsRect.set(0, 0, getWidth(), getHeight());
        outerRadius = Math.min((boundsRect.height() - borderWidth) / 2.0f, (boundsRect.width() - borderWidth) / 2.0f);
        if (shapeMode == SHAPE_CIRCLE) {
            contentRect.set(borderWidth, borderWidth, boundsRect.width() - borderWidth, boundsRect.height() - borderWidth);
        } else {
            contentRect.set(borderWidth / 2, borderWidth / 2, boundsRect.width() - borderWidth / 2, boundsRect.height() - borderWidth / 2);
        }
        innerRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);
        updateMatrices();
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * A null bitmap makes the layout step return early. onDraw then skips the background because
     * it tests backgroundBitmap, not the shader.
     */
    public void setBackgroundBitmap(Bitmap bmp) {
        backgroundBitmap = bmp;
        updateBackgroundLayout();
    }


    public void setFillColor(int color) {
        // Same-value calls return without a redraw; setBorderColor and setBorderWidth do the same.
        if (color == fillColor)
            return;

        fillColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        if (width == borderWidth)
            return;

        // The width changes the content inset and both radii, so a full layout runs rather than
        // only a redraw. Without an image bitmap, that layout step returns early.
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        updateImageLayout();
    }

    public void setColorFilter(ColorFilter cf) {
        // One filter serves both bitmaps; setPressed later replaces or clears both.
        imagePaint.setColorFilter(cf);
        backgroundPaint.setColorFilter(cf);
        invalidate();
    }

    public void setBackgroundImage(Drawable drawable) {
        backgroundBitmap = drawableToBitmap(drawable);
        updateBackgroundLayout();
    }

    public void setBackgroundImageDrawable(Drawable drawable) {
        backgroundBitmap = drawableToBitmap(drawable);
        updateBackgroundLayout();
    }

    /**
     * A resId of 0 skips loading but still lays out the current bitmap again. A failed lookup
     * leaves imageBitmap as it was.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            try {
                Drawable drawable = context.getResources().getDrawable(resId);
                imageBitmap = drawableToBitmap(drawable);
            } catch (Exception e) {
                String str = "Unable to find resource: " + resId;
            }
        }
        updateImageLayout();
    }

    public void setBorderColor(int color) {
        if (color == borderColor)
            return;

        borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    public int getShapeMode() {
        return shapeMode;
    }

    /**
     * Cancelling fires the cancel listener, which sets animationFraction to 1; the reset below
     * then leaves it at 0. Dropping the reference lets startAnimation build a new animator.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        animationFraction = 0.0f;
    }

    /**
     * A value of 1 pins the image to the top of contentRect; any other value centers it.
     */
    public void setImageAlignment(int align) {
        imageAlignment = align;
        updateImageLayout();
    }

    public void setShapeMode(int mode) {
        shapeMode = mode;
        updateImageLayout();
    }

    /**
     * Fades the current image in over the background in one linear second. The old animator is
     * stopped first, so only one animator drives animationFraction. Ending or cancelling the fade
     * clears the view's own background drawable.
     */
    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator anim) {
                isAnimating = false;
                // A cancelled fade jumps to fully shown.
                animationFraction = 1.0f;
                setBackgroundDrawable(null);
                invalidate();
            }

            public void onAnimationEnd(Animator anim) {
                isAnimating = false;
                setBackgroundDrawable(null);
            }

            public void onAnimationRepeat(Animator anim) {

            }

            public void onAnimationStart(Animator anim) {
                isAnimating = true;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator anim) {
                // With the linear interpolator the fraction tracks elapsed time. At 250 ms it is
                // 0.25, so onDraw gives the image alpha 63 and the background alpha 191.
                animationFraction = anim.getAnimatedFraction();
                invalidate();
            }
        });

        animator.start();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        updateImageLayout();
    }

    @Override
    public void setImageBitmapAnimated(Bitmap bg, boolean isync) {
        // Layout runs first, so the new shader is in place before any fade frame.
        imageBitmap = bg;
        updateImageLayout();
        // A bitmap that arrives mid-fade joins the running fade instead of restarting it. Without
        // a fade request, it is shown at full strength.
        if (isync && !isAnimating) {
            startAnimation();
        } else {
            animationFraction = 1.0f;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Never fades.
        setImageBitmapAnimated(bitmap, false);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The same bitmap also becomes the background layer.
        super.setBitmap(bitmap);
        setBackgroundBitmap(bitmap);
    }

    @Override
    public void clear() {
        // Only the image layer is removed; the background bitmap stays and onDraw draws it fully
        // opaque.
        imageBitmap = null;
        imageShader = null;
        imagePaint.setShader(null);
        invalidate();
        super.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires onAnimationCancel, which clears isAnimating and the view's background
        // drawable.
        if (isAnimating && animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill, background and image share one geometry per mode, and the shader matrices place
        // each bitmap inside it, so each bitmap shows only within the shape.
        canvas.setDrawFilter(drawFilter);

        // Drawing order is fill, then background, then image, then outline, so the outline always
        // sits on top.
        if (shapeMode == SHAPE_CIRCLE) {
            // The centers use integer division, so a 101-pixel width centers at 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, fillPaint);
            if (backgroundBitmap != null) {
                // The background fades out only while an image is fading in over it; otherwise it
                // stays opaque.
                if (imageBitmap != null && isAnimating) {
                    backgroundPaint.setAlpha((int) (255 * (1 - animationFraction)));
                } else
                    backgroundPaint.setAlpha(255);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, backgroundPaint);
            }
            if (imageBitmap != null) {
                if (isAnimating)
                    imagePaint.setAlpha((int) (255 * animationFraction));
                else
                    imagePaint.setAlpha(255);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, imagePaint);
            }

            // The stroke is centered on outerRadius, so its outer edge lies at half the smaller
            // view side and reaches the nearer edges.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
        } else {
            // Rect mode draws square corners.
            float radius = shapeMode == SHAPE_RECT ? 0 : cornerRadius;
            // Round-rect mode and any other non-circle value use cornerRadius. The outline later
            // strokes boundsRect centered on the view edge, so its inner half, borderWidth / 2
            // wide, meets the contentRect inset.
            canvas.drawRoundRect(contentRect, radius, radius, fillPaint);
            if (backgroundBitmap != null) {
                if (imageBitmap != null && isAnimating)
                    backgroundPaint.setAlpha((int) (255 * (1 - animationFraction)));
                else
                    backgroundPaint.setAlpha(255);
                canvas.drawRoundRect(contentRect, radius, radius, backgroundPaint);
            }
            if (imageBitmap != null) {
                // The image alpha follows animationFraction only while a fade runs.
                if (isAnimating)
                    imagePaint.setAlpha((int) (255 * animationFraction));
                else
                    imagePaint.setAlpha(255);
                canvas.drawRoundRect(contentRect, radius, radius, imagePaint);
            }
            // These modes stroke the full view bounds, while circle mode strokes outerRadius.
            canvas.drawRoundRect(boundsRect, radius, radius, borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageLayout();
        updateBackgroundLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Repeats both updates so the geometry follows the new size.
        updateImageLayout();
        updateBackgroundLayout();
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Pressing tints both bitmap layers with the pressed color; SRC_ATOP keeps each pixel's
        // alpha, so transparent parts stay clear. Releasing sets both filters to null, which also
        // drops any filter set through setColorFilter.
        if (pressed) {
            imagePaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.vellelor.cata.zyts.R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            backgroundPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.vellelor.cata.zyts.R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
        } else {
            imagePaint.setColorFilter(null);
            backgroundPaint.setColorFilter(null);
        }
        invalidate();
    }


    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MultiShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indices: 0 is fill color, 1 border width, 2 border color, 3 corner radius and
        // 4 shape mode. imageAlignment is not read, so it starts at 0, which centers the image.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.MultiShapeView, defStyle, 0);
        this.context = context;
        fillColor = typedArray.getColor(0, DEFAULT_FILL_COLOR);
        borderColor = typedArray.getColor(2, DEFAULT_BORDER_COLOR);
        borderWidth = typedArray.getDimensionPixelSize(1, DEFAULT_BORDER_WIDTH);
        shapeMode = typedArray.getInteger(4, SHAPE_DEFAULT);
        cornerRadius = typedArray.getDimensionPixelSize(3, 0);
        typedArray.recycle();
        // Must run after the attributes are read, because it uses borderColor, fillColor and borderWidth.
        initPaints();
    }

}
