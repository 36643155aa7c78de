package com.vellelor.cata.zyts.cartoonpaging;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Wraps a pausable value animator that runs for a very long time and reports its current play time
 * to a {@link Listener} on every update. The animation does not change any views; it only serves as
 * a tick source.
 */
class PageAnimator {

    /**
     * Duration long enough that the animator effectively never ends.
     */
    private static final long MAX_DURATION = (Integer.MAX_VALUE);

    private com.vellelor.cata.zyts.widget.PausableValueAnimator animator;

    private Listener callback;

    PageAnimator(long startDelay) {
        this.animator = com.vellelor.cata.zyts.widget.PausableValueAnimator.ofFloat(0, 1);
        // Integer.MAX_VALUE ms is about 24.8 days, so onTick keeps firing for as long as the page
        // is in use.
        this.animator.setDuration(MAX_DURATION);
        // Only the first start through resume() honours this delay, because start() resets it to
        // 0.
        this.animator.setStartDelay(startDelay);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(this.updateListener);
    }

    /**
     * Stop the animation if it is either running or paused.
     */
    public void cancel() {
        this.animator.cancel();
    }

    /**
     * Restart the animation without a start delay.
     *
     * @param callback Used as callback only if no callback is set.
     */
    public void start(final Listener callback) {
        // Cancelling first makes start() begin again from play time 0, whether the animator was
        // running or paused.
        this.animator.cancel();     // Stop a possibly running or paused animator
        this.animator.setStartDelay(0);
        // An existing callback is kept, so the argument is ignored whenever one is already set.
        if (this.callback == null) {
            this.callback = callback;
        }
        this.animator.removeUpdateListener(this.updateListener);
        this.animator.addUpdateListener(this.updateListener);
        this.animator.start();
    }

    /**
     * @param callback Set the given listener as callback.
     */
    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    /**
     * Resume a paused animation, or start it if it has not been started yet.
     *
     * @param callback Used as callback only if no callback is set.
     */
    public void resume(final Listener callback) {
        // pause() drops the callback, so resuming after a pause needs the argument here to get
        // ticks again.
        if (this.callback == null) {
            this.callback = callback;
        }

        if (this.animator.isPaused()) {
            this.animator.removeUpdateListener(this.updateListener);
            this.animator.addUpdateListener(this.updateListener);
            this.animator.resume();
        } else if (!this.animator.isStarted()) {
            this.animator.removeUpdateListener(this.updateListener);
            this.animator.addUpdateListener(this.updateListener);
            this.animator.start();
        }
    }

    /**
     * Stop the animation and drop the callback.
     */
    public void release() {
        this.animator.cancel();
        this.callback = null;
    }

    public boolean isRunning() {
        return this.animator.isRunning();
    }

    public boolean isPaused() {
        return this.animator.isPaused();
    }

    /**
     * Pause the animation if it is not already paused and drop the callback.
     */
    public void pause() {
        if (!this.animator.isPaused()) {
            this.animator.pause();
            // Ticks stop reaching the old listener even if the animator is later resumed without a
            // new callback.
            this.callback = null;
        }
    }

    public interface Listener {

        void onFraction(final float fraction);

        void onTick(final long progress);

        void onProgress(final float progress);

    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        public void onAnimationUpdate(final ValueAnimator animation) {
            if (PageAnimator.this.callback != null) {
                // Reports elapsed play time in milliseconds, not the animated 0..1 value.
                PageAnimator.this.callback.onTick(animation.getCurrentPlayTime());
            }
        }

    };

}
