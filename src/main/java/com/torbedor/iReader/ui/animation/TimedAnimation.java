package com.torbedor.iReader.ui.animation;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * An animation stepped by the view that draws it: each step (from onDraw) works out the
 * progress from the time since start, hands it to onProgress and asks the view for the next
 * frame until the duration is over.
 */
public class TimedAnimation {
    private long duration;
    private Interpolator interpolator;
    private long startTime = -1;
    private boolean finished;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        finished = false;
        onStart();
    }

    public void step(View view) {
        if (startTime < 0 || finished) {
            return;
        }
        float input = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        if (input >= 1f) {
            finished = true;
        }
        onProgress(interpolator == null ? input : interpolator.getInterpolation(input));
        if (!finished) {
            view.postInvalidateOnAnimation();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void reset() {
        startTime = -1;
        finished = false;
    }

    protected void onStart() {
    }

    protected void onProgress(float percentage) {
    }
}
