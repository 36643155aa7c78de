/*
 * Draws a circular cover button: a bitmap cut to a disc by a BitmapShader, a grey placeholder disc
 * when no usable bitmap exists, and, in play mode only, a two-tone progress ring. Cover changes,
 * layout and size changes all go through updateShader, which refreshes the bounds and recentres
 * the bitmap. setPaused switches between the pause and play icons, and setProgress maps 0–100 onto
 * the ring angle. startLoading and stopLoading spin the whole view; a spin cancelled on detach
 * restarts on the next attach.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class ProgressPlayView extends CoverView {

    /**
     * Period of one full loading turn; the animator repeats it indefinitely.
     */
    private static final int ROTATE_DURATION = 500; // in milliseconds

    /**
     * Template copied by createPaint, so each paint starts from default settings.
     */
    private static final Paint DEFAULT_PAINT = new Paint();
    /**
     * Width of both ring arcs; half of it insets the arc bounds and shrinks the cover radius.
     */
    private static final int STROKE_WIDTH = Util.dipToPixel2(2);
    private Bitmap coverBitmap;
    private RectF contentRect;
    private RectF arcRect;
    private Rect viewRect;


    private Matrix shaderMatrix;

    protected Paint progressPaint;
    protected Paint remainPaint;
    protected Paint bitmapPaint;
    protected Paint bgPaint;
    /**
     * True only after showPlayIcon; drawProgress paints the ring only in this mode.
     */
    private boolean showPlayIcon;
    /**
     * Ring sweep in whole degrees, from 0 to 360.
     */
    private int progressAngle;

    public ProgressPlayView(Context context) {
        this(context, null);
        initPaints();
    }

    private ObjectAnimator rotateAnimator;
    /**
     * Set when a running spin is cancelled on detach, so onAttachedToWindow can restart it.
     */
    private boolean resumeLoading;

    private void initPaints() {
        bitmapPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        bgPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(0xCCFFFFFF);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        remainPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        remainPaint.setStyle(Paint.Style.STROKE);
        remainPaint.setStrokeWidth(STROKE_WIDTH);
        remainPaint.setColor(0x33FFFFFF);

        viewRect = new Rect();
        contentRect = new RectF();
        // arcRect is the same object as contentRect, so both hold whatever bounds updateBounds
        // sets last.
        arcRect = contentRect;

        bgPaint.setColor(Color.parseColor("#5F5F5F"));
        shaderMatrix = new Matrix();
    }

    private void refresh() {
        invalidate();
    }

    /**
     * The two alphas are complementary: alpha 1 gives the placeholder paint 0 and the bitmap paint
     * 255, and alpha 0 does the reverse.
     */
    private void applyAlpha(float alpha) {
        //TODO 当前所有使用场景alpha为1
        bgPaint.setAlpha((int) ((1 - alpha) * 255));
        bitmapPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    private void updateBounds() {
        viewRect.set(0, 0, getWidth(), getHeight());
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // For a 4 px stroke the arc bounds sit 2 px inside the content on each side, so the outer
        // edge of the stroke meets the content edge.
        arcRect.set(contentRect.left + STROKE_WIDTH / 2f, contentRect.top + STROKE_WIDTH / 2f, contentRect.right - STROKE_WIDTH / 2f, contentRect.bottom - STROKE_WIDTH / 2f);
    }

    private void updateShader() {
        updateBounds();

        // Bounds are refreshed before this check, so the placeholder still sizes correctly when no
        // bitmap is set.
        if (coverBitmap == null) return;

        // CLAMP repeats the edge pixels outward, so a bitmap smaller than the circle is framed by
        // its border colour rather than tiled.
        BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);

        shaderMatrix.set(null);
        shaderMatrix.reset();
        if (coverBitmap != null) {
            // A 120 px view with an 80 px bitmap gives a 20 px shift, which centres the bitmap
            // before the circle cuts it.
            shaderMatrix.postTranslate((viewRect.width() - coverBitmap.getWidth()) / 2f, (viewRect.height() - coverBitmap.getHeight()) / 2f);

            shader.setLocalMatrix(shaderMatrix);
        }

        // Each new shader restores full bitmap opacity and triggers a redraw.
        applyAlpha(1f);
    }

    private void showPauseIcon() {
        showPlayIcon = false;
        loadDefaultCover();
    }

    private void showPlayIcon() {
        showPlayIcon = true;
        // Play mode shows a fixed icon rather than the book cover, with the progress ring drawn
        // around it.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_continue_play);
        updateShader();
    }

    private void drawCover(Canvas canvas) {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // Filling a circle with the shader paint is what cuts the bitmap to a disc.
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getRadius(), bitmapPaint);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {

        if ((showPlayIcon)) {
            // At progressAngle 90 the remaining arc starts at 0° and sweeps 270°, and the progress
            // arc starts at the top (-90°) and sweeps 90° clockwise, so together they close the
            // circle.
            canvas.drawArc(arcRect, progressAngle - 90, 360 - progressAngle, false, remainPaint);
            canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint);
        }

    }

    private float getRadius() {
        return contentRect.width() / 2 - STROKE_WIDTH / 2f;
    }

    private void drawPlaceholder(Canvas canvas) {
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getRadius(), bgPaint);
    }

    public void setProgress(float progress) {

        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        // Progress 37.5 gives an angle of 135; a change smaller than one degree leaves the angle
        // equal and skips the redraw.
        int angle = (int) (progress / 100 * 360);
        if (angle != progressAngle) {
            progressAngle = angle;
            // postInvalidate lets progress arrive from a non-UI thread.
            postInvalidate();
        }
    }

    public void startLoading() {
        if (rotateAnimator == null) {
            // The animator rotates the whole view, so the icon and any ring spin together; it is
            // created once and reused.
            rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{0, 360});
            rotateAnimator.setRepeatCount(-1);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(ROTATE_DURATION);
        }
        showPlayIcon = false;
        // Loading leaves play mode, so no ring is drawn while the view spins.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_float_loading);
        updateShader();
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopLoading() {
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
        }
        // Clearing the flag keeps a later attach from restarting a spin that was stopped on
        // purpose.
        resumeLoading = false;
        this.clearAnimation();
        // Cancelling leaves the view at its current angle, so rotation is reset to upright.
        this.setRotation(0);
    }

    public Paint createPaint(int flag) {
        Paint paint = new Paint(DEFAULT_PAINT);
        // Dithering is always added to whatever flags the caller requests.
        paint.setFlags(flag | Paint.DITHER_FLAG);
        return paint;
    }

    public void redraw() {
        refresh();
    }

    @Override
    public void loadDefaultCover() {
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_continue_pause);
        updateShader();
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        updateShader();
    }

    /**
     * Paused shows the pause icon without a ring; playing shows the play icon with the progress
     * ring.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            showPauseIcon();
        } else {
            showPlayIcon();
        }
    }

    @Override
    public void resetIcon() {
        loadDefaultCover();
    }


    public ProgressPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a spin that onDetachedFromWindow cancelled.
        if (resumeLoading && rotateAnimator != null) {
            resumeLoading = false;
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels only a running spin and records it so it can be resumed on reattach.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            resumeLoading = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, then the placeholder if the bitmap is missing or recycled, then
        // the cover on top.
        drawProgress(canvas);
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            drawPlaceholder(canvas);
        }
        drawCover(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout and size changes both recompute the bounds and the bitmap offset against the new
        // dimensions.
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public ProgressPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
