/*
 * A ValueAnimator whose pause and resume also work below KitKat. On KitKat and later it defers to
 * the framework's pause, resume and isPaused. On older releases it keeps its own paused flag:
 * pause saves the play time and cancels, and resume restarts and seeks back to the saved time. The
 * static factories mirror ValueAnimator's but return this subclass, so callers get these methods.
 */
package com.vellelor.cata.zyts.widget;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;

public class PausableValueAnimator extends ValueAnimator {

    /**
     * Read only below KitKat; on newer releases isPaused asks the framework instead.
     */
    private boolean paused = false;
    private long pausedPlayTime = 0;
    private long lastStartTime = 0;

    public static PausableValueAnimator ofFloat(float... values) {
        PausableValueAnimator anim = new PausableValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    public static PausableValueAnimator ofInt(int... values) {
        PausableValueAnimator anim = new PausableValueAnimator();
        anim.setIntValues(values);
        return anim;
    }

    public static PausableValueAnimator ofPropertyValuesHolder(PropertyValuesHolder... values) {
        PausableValueAnimator anim = new PausableValueAnimator();
        anim.setValues(values);
        return anim;
    }

    public static PausableValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
        PausableValueAnimator anim = new PausableValueAnimator();
        anim.setObjectValues(values);
        anim.setEvaluator(evaluator);
        return anim;
    }

    @Override
    public boolean isPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return super.isPaused();
        } else {
            return paused;
        }
    }

    @Override
    public void pause() {
        if (!isPaused()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                super.pause();
                paused = true;
            } else {
                paused = true;
                // Read before cancel, so the position is saved while the animation is still
                // running.
                pausedPlayTime = getCurrentPlayTime();
                // On this path, listeners see ValueAnimator's cancel and end callbacks.
                cancel();
            }
        }
    }

    @Override
    public void resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.resume();
            paused = false;
        } else {
            if (paused) {
                // Clearing the start delay lets resume continue at once instead of waiting out the
                // delay again.
                setStartDelay(0);
                start();
                // The seek comes after start and puts the animation back where it paused. For
                // example, pausing at 300 ms of a 1000 ms run resumes with 700 ms left.
                setCurrentPlayTime(pausedPlayTime);
            }
        }
        paused = false;
    }

    @Override
    public void start() {
        super.start();
    }

}
