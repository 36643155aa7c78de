/*
 * Shows an upload status icon chosen by setStatus: 5 gives the finish bitmap, 4 the error bitmap,
 * and 1 starts the running display, while any other value gives the wait bitmap. While running,
 * each draw starts the endlessly repeating ValueAnimator if it is idle. Each animator update moves
 * an arrow upward inside a clipped band above a background bitmap and then invalidates. Every
 * other status cancels the animator and draws its bitmap centred.
 */
package com.torbedor.iReader.batch.ui.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class UploadStatusView extends View {
    private static final int ANIMATION_DURATION = 1200;


    /**
     * In the running state this holds the pause icon, which is used only for its height when
     * placing the arrow, the clip and the background.
     */
    private Bitmap statusBitmap;
    private Bitmap arrowBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap placeholderBitmap;
    private Bitmap loadingBitmap;

    private ValueAnimator animator;
    private boolean running;
    private int status;
    /**
     * The arrow's top y coordinate, rewritten on every animator update.
     */
    private int offsetY;
    private boolean pressed;
    private boolean visible;

    public UploadStatusView(Context context) {
        super(context);
        initAnimation();
    }

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public UploadStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void drawStatus(Canvas canvas) {
        if (running) {
            if (!animator.isRunning()) {
                animator.start();
            }

            statusBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.icon_pause);

            canvas.save();
            // The clip runs from y = 15 down to an eighth of the icon's height above the bottom of
            // a centred icon: a height of 100 with a 40 px icon gives 50 + 20 - 5 = 65.
            canvas.clipRect(0, 15, getWidth(), (getHeight() / 2 + statusBitmap.getHeight() / 2) - statusBitmap.getHeight() / 8);
            canvas.drawBitmap(arrowBitmap, getWidth() / 2 - arrowBitmap.getWidth() / 2, offsetY, null);
            canvas.restore();
            // The background's bottom lines up with the bottom of the centred icon area, y = 70 in
            // the example above.
            canvas.drawBitmap(backgroundBitmap, getWidth() / 2 - backgroundBitmap.getWidth() / 2, (getHeight() / 2 + statusBitmap.getHeight() / 2) - backgroundBitmap.getHeight(), null);
        } else {
            // statusBitmap must have been set, normally by setStatus, before the first non-running
            // draw.
            canvas.drawBitmap(statusBitmap, getWidth() / 2 - statusBitmap.getWidth() / 2, getHeight() / 2 - statusBitmap.getHeight() / 2, null);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initAnimation() {
        arrowBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.upload_run_arrow);
        backgroundBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.upload_run_bg);
        // The fraction runs from 0 to 1 over 1200 ms with deceleration and restarts from 0 without
        // end.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(updateListener);

        offsetY = 0;
    }

    public void stopRunning() {
        if (animator != null) {
            animator.cancel();
            // Only the running flag changes; status keeps its last value.
            running = false;
        }
    }

    public void setStatus(int status) {
        this.status = status;
        running = false;
        // The wait icon covers every status other than 1, 4 and 5; for status 1 it is replaced by
        // the pause icon on the next draw.
        int resvle = R.drawable.icon_wait;
        switch (status) {
            case 5:
                resvle = R.drawable.upload_finish;
                break;
            case 4:
                resvle = R.drawable.upload_error;
                break;
            case 1:
                running = true;
                break;
            default:
                break;
        }

        if (!running) {
            animator.cancel();
        }
        statusBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(), resvle);
        invalidate();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void onAnimationUpdate(ValueAnimator animation) {
            if (arrowBitmap == null || statusBitmap == null) {
                return;
            }

            float percent = animation.getAnimatedFraction();
            // With a view height of 100, a 20 px arrow and a 40 px icon, offsetY moves from 20 at
            // fraction 0 to -(50 + 20) = -70 at fraction 1, so the arrow rises past the top of the
            // clip.
            offsetY = -(int) (-arrowBitmap.getHeight() + ((getHeight() / 2 + arrowBitmap.getHeight() + statusBitmap.getHeight() / 2) * percent));
            invalidate();
        }
    };

    /**
     * Leaves running unchanged, so the arrow is drawn only when setStatus(1) set it.
     */
    public void startRunning() {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drawing starts the animator again if the view is attached while still running.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStatus(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
        // postInvalidate queues the redraw, so this call also works off the UI thread.
        postInvalidate();
    }

}
