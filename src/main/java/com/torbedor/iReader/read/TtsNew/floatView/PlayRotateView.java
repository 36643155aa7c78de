/*
 * Draws a spinning circular book cover inside a two-colour progress ring, cross-fading from a grey
 * placeholder to the cover image. updateCover runs on layout, on size change and on a new cover.
 * It rebuilds the rectangles and a BitmapShader scaled to fill and centre the content area, then
 * either fades the cover in or shows it at full opacity. rotateAnimator turns the cover once every
 * 11 s, and baseAngle carries the angle across pauses. onDraw paints the ring first, then the
 * placeholder when there is no usable bitmap, then the rotated cover circle.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ValueAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class PlayRotateView extends CoverView  {
	private static final int ROTATE_DURATION_MS = 11000;
	private static final int FADE_DURATION_MS = 500;

	/**
	 * Width of both arcs; half of it insets the arcs, the shader offset and the cover radius.
	 */
	private static final int STROKE_WIDTH = Util.dipToPixel2(4);

	private static final Paint DEFAULT_PAINT = new Paint();

	/**
	 * In degrees: baseAngle plus the current animated fraction times 360.
	 */
	private float rotationAngle;
	private float baseAngle;

	protected Paint bitmapPaint;
	protected Paint placeholderPaint;
	protected Paint progressPaint;
	protected Paint ringPaint;
	private Rect bounds;
	private RectF arcRect;
	private RectF contentRect;

	private Bitmap coverBitmap;
	private ValueAnimator rotateAnimator;
	private ValueAnimator fadeAnimator;
	private Matrix shaderMatrix;

	/**
	 * 0 to 360 degrees, set by setProgress.
	 */
	private int progressAngle;


	public PlayRotateView(Context context) {
		this(context,null);
		initPaints();
	}

	public PlayRotateView(Context context,@Nullable AttributeSet attrs) {
		this(context, attrs, 0);
		initPaints();
	}

	public PlayRotateView(Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * Zeroes both angles, so the next start begins upright rather than from a saved angle.
	 */
	private void resetRotation() {
		rotationAngle = 0;
		baseAngle = 0;
		rotateAnimator.cancel();
		invalidate();
	}

	/**
	 * 以下初始化
	 */

	private void initPaints() {
		bitmapPaint = createPaint(Paint.ANTI_ALIAS_FLAG);

		placeholderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);

		ringPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(STROKE_WIDTH);
		ringPaint.setColor(getResources().getColor(R.color.color_FFCCCCCC));

		progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(STROKE_WIDTH);
		progressPaint.setColor(getResources().getColor(R.color.color_F2919499));

		bounds = new Rect();
		contentRect = new RectF();
		arcRect = contentRect;

		placeholderPaint.setColor(Color.parseColor("#cccccc"));

		shaderMatrix = new Matrix();

		// Built once as a linear 0 to 1 sweep that restarts forever.
		rotateAnimator = ValueAnimator.ofFloat(0, 1);
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setDuration(ROTATE_DURATION_MS);
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float animatedFraction = animator.getAnimatedFraction();
				// Example: baseAngle 90 at fraction 0.5 gives 270.
				rotationAngle = baseAngle + animatedFraction * 360;
				invalidate();
			}
		});
	}

	/**
	 * Copies the template paint, then replaces its flags with the given ones plus dithering.
	 */
	public Paint createPaint(int flags) {
		Paint paint = new Paint(DEFAULT_PAINT);
		paint.setFlags(flags | Paint.DITHER_FLAG);
		return paint;
	}

	private void startFadeIn() {
		// cancelFade first sets the bitmap alpha to 0, so every call replays the fade from the
		// placeholder; the animator is created once and then reused.
		cancelFade();
		if (fadeAnimator == null) {
			fadeAnimator = ValueAnimator.ofFloat(0, 1);
			fadeAnimator.setDuration(FADE_DURATION_MS);
			fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					applyFade(animation.getAnimatedFraction());
				}
			});
		}
		if (!fadeAnimator.isRunning()) {
			fadeAnimator.start();
		}
	}

	public void cancelFade() {
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
		}
		applyFade(0);
	}

	/**
	 * The cross-fade sets the placeholder alpha to 255·(1−f) and the bitmap alpha to 255·f.
	 * Example: f = 0.4 gives 153 and 102.
	 */
	private void applyFade(float fraction) {
		int centerAlpha = 255;
		int oldFillAlpha = (int) (centerAlpha * (1 - fraction));
		int fillAlpha = (int) (centerAlpha * fraction);
		placeholderPaint.setAlpha(oldFillAlpha);
		bitmapPaint.setAlpha(fillAlpha);
		invalidate();
	}

	private void startRotate() {
		if (!rotateAnimator.isRunning()) {
			rotateAnimator.start();
		}
	}

	private void pauseRotate() {
		// Keeps the reached angle as the new base, so a restart continues from there instead of
		// jumping back.
		baseAngle = rotationAngle;
		rotateAnimator.cancel();
		invalidate();
	}

	public void setRotating(boolean isRotating) {
		if (isRotating) {
			pauseRotate();
		} else {
			startRotate();
		}
	}

	public void setProgress(float progress) {
		// Clamps to 0–100 and maps to degrees: 25 gives 90. No invalidate is issued here; the new
		// angle shows on the next redraw.
		progress = progress < 0 ? 0 : progress > 100 ? 100 : progress;
		progressAngle = (int) (progress / 100 * 360);
	}

	/**
	 * 以下是绘制相关
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Later draws cover earlier ones, so the cover circle sits over the placeholder.
		drawProgress(canvas);
		if (coverBitmap == null || coverBitmap.isRecycled()) {
			drawPlaceholder(canvas);
		}
		drawCover(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateCover(false);
	}

	@Override
	public void setCover(Bitmap coverBitmap, boolean showImmediately) {
		this.coverBitmap = coverBitmap;
		updateCover(showImmediately);
	}

	@Override
	public void loadDefaultCover() {
		// Decodes the resource again on every call.
		Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);
		coverBitmap = defaultCover;
		updateCover(true);
	}

	@Override
	public void resetCover() {
		loadDefaultCover();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateCover(false);
	}

	private void updateCover(boolean isAnim) {
		updateRects();
		// With no bitmap, the method returns before any alpha change, so the paints keep their
		// previous alphas.
		if (coverBitmap == null) {
			return;
		}
		Shader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		shaderMatrix.set(null);
		shaderMatrix.reset();
		float scale = 1;
		float dy = 0;
		float dx = 0;
		if (coverBitmap != null) {
			float scaleSum = coverBitmap.getWidth() * contentRect.height();
			float contentWidth = contentRect.width() * coverBitmap.getHeight();
			// Compares the aspect ratios without dividing, then scales to fill and centres, which
			// crops the overflow. Example: a 200×300 bitmap in a 100×100 area gives 20000 vs
			// 30000, so scale = 0.5 and dy = (100−150)·0.5 = −25, cropping 25 px from the top and
			// bottom.
			if (scaleSum > contentWidth) {
				scale = contentRect.height() / coverBitmap.getHeight();
				dx = (contentRect.width() - coverBitmap.getWidth() * scale) * 0.5f;
			} else {
				scale = contentRect.width() / coverBitmap.getWidth();
				dy = (contentRect.height() - coverBitmap.getHeight() * scale) * 0.5f;
			}
			shaderMatrix.setScale(scale, scale);
			// The offset is rounded to whole pixels, then shifted by half the stroke to line up
			// with the inset arcs.
			shaderMatrix.postTranslate((int) (dx + 0.5f) + STROKE_WIDTH / 2f, (int) (dy + 0.5f) + STROKE_WIDTH / 2f);
			shader.setLocalMatrix(shaderMatrix);
		}
		// Layout and size changes pass false, so only setCover(…, true) and loadDefaultCover play
		// the fade.
		if (isAnim && coverBitmap != null) {
			startFadeIn();
		} else {
			applyFade(1);
		}
	}

	private void updateRects() {

		bounds.set(0, 0, getWidth(), getHeight());
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		contentRect.set(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
		float ringOffset = STROKE_WIDTH / 2f;
		arcRect.set(contentRect.left + ringOffset, contentRect.top + ringOffset,
				contentRect.right - ringOffset, contentRect.bottom - ringOffset);
	}

	private void drawProgress(Canvas canvas) {
		// Both arcs start at 12 o'clock: the first covers progressAngle degrees in ringPaint, the
		// second the remaining degrees in progressPaint, so together they always close the circle.
		canvas.drawArc(arcRect, -90, progressAngle, false, ringPaint);
		canvas.drawArc(arcRect, progressAngle - 90, 360 - progressAngle, false, progressPaint);
	}

	private void drawCover(Canvas canvas) {
		if (coverBitmap == null || coverBitmap.isRecycled()) {
			return;
		}
		canvas.save();
		// Rotating the canvas about the content centre turns the shader-filled circle; save and
		// restore keep the ring and placeholder unrotated.
		canvas.rotate(rotationAngle, contentRect.centerX(), contentRect.centerY());
		canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getRadius(), bitmapPaint);
		canvas.restore();
	}

	private float getRadius() {
		// Taken from the width only, less half the stroke.
		return contentRect.width() / 2 - STROKE_WIDTH / 2f;
	}

	private void drawPlaceholder(Canvas canvas) {
		// The centre uses bounds for X and contentRect for Y.
		canvas.drawCircle(bounds.centerX(), contentRect.centerY(), getRadius(), placeholderPaint);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void release() {
		// Afterwards both animators have no listeners, so later rotation or fade calls no longer
		// animate anything.
		resetRotation();
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
			fadeAnimator.removeAllUpdateListeners();
		}
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator.removeAllUpdateListeners();
		}
	}

}
