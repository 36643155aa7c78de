package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A background of two waves of one colour along its lower edge, which roll when started.
 */
public class WaveDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int color;
    private float phase;
    private ValueAnimator animator;

    public WaveDrawable(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /** Starts the waves rolling (once; later calls keep it running). */
    public void startWave() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        canvas.drawRect(b, paint);
        float amplitude = b.height() / 20f;
        drawWave(canvas, b, amplitude, phase, 0x55FFFFFF);
        drawWave(canvas, b, amplitude * 0.7f, phase + (float) Math.PI / 2, 0x33FFFFFF);
    }

    private void drawWave(Canvas canvas, Rect b, float amplitude, float shift, int waveColor) {
        path.reset();
        float base = b.bottom - amplitude * 2;
        path.moveTo(b.left, b.bottom);
        for (int x = b.left; x <= b.right; x += 8) {
            float y = base + (float) Math.sin(2 * Math.PI * (x - b.left) / b.width() + shift) * amplitude;
            path.lineTo(x, y);
        }
        path.lineTo(b.right, b.bottom);
        path.close();
        int alpha = paint.getAlpha();
        paint.setColor(waveColor);
        paint.setAlpha(Color.alpha(waveColor) * alpha / 255);
        canvas.drawPath(path, paint);
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (animator != null) {
            if (!visible) {
                animator.cancel();
            } else if (!animator.isStarted()) {
                animator.start();
            }
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
