/*
 * A frame layout that shows or hides a shelf header (ViewHeadLayout) by scrolling its own content
 * vertically, between offset 0 and minus the sign layout height. animateTo starts a SettleRunnable
 * that steps scrollTo through the view's Handler over 190 ms along a decelerating curve. Every
 * scrollTo reports a 0 to 1 progress to the OnProgressListener, while collapse jumps straight to
 * the folded offset. The header, grid and list come in through setters, and init must be called
 * with an ActivityBase context.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {
    private ViewHeadLayout headLayout;
    private ViewGridBookShelf gridBookShelf;

    private ActivityBase activity;
    private RecyclerViewBookSelf recyclerView;

    private float downY;
    private float downX;
    private int touchSlop;
    private int headState;
    /**
     * Set once in the static block and shared by all instances. It is both the folded distance and
     * the divisor for progress in scrollTo.
     */
    public static int signLayoutHeight;
    private int maxOffset;

    private static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    /**
     * STATE_OPENING has the same value as STATE_READY, and STATE_FOLDED the same as
     * STATE_COLLAPSED, so the states in each pair compare equal.
     */
    private static final int STATE_OPENING = 1;
    private static final int STATE_FOLDED = 4;
    private static final int STATE_COLLAPSED = 4;

    private static final float DRAG_RATIO = 1.6f;
    private float dragOffset;
    private float headerOffset;
    private float scrollOffset = 0;
    private SettleRunnable settleRunnable;
    private int targetOffset;

    private int pendingState = STATE_IDLE;// 待定状态：暂时确定不了，事件未确定
    private VelocityTracker velocityTracker;
    public static int topPadding;
    public static int titleBarHeight;
    private boolean folded = false;
    private final Handler handler = new Handler();

    public ViewShelfHeadParent(@NonNull Context context) {
        this(context, null);
    }

    static {
        // All three sizes are read from the application's resources when the class is first
        // loaded, not per instance.
        signLayoutHeight = APP.getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
        topPadding = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
        titleBarHeight = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height);
    }

    public ViewShelfHeadParent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void resetDrag(boolean force) {
        if (headLayout != null) {
            headLayout.onShowProgressChanged(0);
            headLayout.refreshSign();
        }
        pendingState = STATE_IDLE;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    public void setFolded(boolean folded) {
        if (headLayout != null) {
            // Folding hides the top mask and turns off header touch interception. Unfolding shows
            // the mask and intercepts again. The header is told it is fully shown exactly when
            // folded is true.
            if (folded) {
                headLayout.setTopMaskVisibility(View.INVISIBLE);
                headLayout.setInterceptTouch(false);
            } else {
                headLayout.setTopMaskVisibility(View.VISIBLE);
                headLayout.setInterceptTouch(true);
            }
            headLayout.setFullyShown(folded);
        }
    }

    public void setGridEnabled(boolean enabled) {
        // gridBookShelf must have been set through setGridBookShelf first.
        gridBookShelf.setTouchEnabled(enabled);
    }

    public void setHeadLayout(ViewHeadLayout headLayout) {
        this.headLayout = headLayout;
    }

    public void setGridBookShelf(ViewGridBookShelf gridBookShelf) {
        this.gridBookShelf = gridBookShelf;
    }

    public void setRecyclerView(RecyclerViewBookSelf recyclerView) {
        this.recyclerView = recyclerView;
    }

    public interface OnProgressListener {

        /** How far the header shows, from 0 (pushed away) to 1 (fully down). */
        void onProgressChanged(float progress);
    }

    public void onDragEnd() {

    }

    private float dragDistance = 0;
    private boolean enabled = true;

    private OnProgressListener offsetListener;

    final class SettleRunnable implements Runnable {

        private final Handler handler;
        /**
         * Elapsed time is measured in thousandths of this duration.
         */
        static final int DURATION_MS = 190;
        private final int fromOffset;
        private final int toOffset;

        private final Interpolator interpolator;
        private long startTime = -1;

        private int lastScrollY = -1;
        private boolean running = true;

        public SettleRunnable(Handler handler, int fromOffset, int toOffset) {
            this.handler = handler;
            this.fromOffset = fromOffset;
            this.toOffset = toOffset;
            interpolator = AnimationUtils.loadInterpolator(getContext(), R.anim.interpolator_decelerate);

        }

        public void cancel() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // The first run only records the start time and moves nothing, so the first visible
            // step comes on the next post.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time becomes per-mille of the duration. For example, 95 ms gives 95 *
                // 1000 / 190 = 500, which is 0.5 once clamped and divided.
                long timeRate = (System.currentTimeMillis() - startTime) * 1000 / DURATION_MS;

                timeRate = Math.max(Math.min(timeRate, 1000), 0);
                float durationRate = timeRate / 1000f;

                // Example: from 0 to -300 with a curve value of 0.8, offset = round(300 * 0.8) =
                // 240, so lastScrollY = 0 - 240 = -240. A curve value of 1 lands exactly on
                // toOffset.
                int offset = Math.round((fromOffset - toOffset) * interpolator.getInterpolation(durationRate));
                lastScrollY = fromOffset - offset;
                scrollTo(0, lastScrollY);
            }
            // The runnable reposts until it is cancelled or reaches the target. Because
            // lastScrollY starts at -1, a target of -1 ends after the first run without scrolling.
            if (running && toOffset != lastScrollY) {
                handler.post(this);
            } else {
                // Settling at offset 0 turns grid touches off, and ending with the view unscrolled
                // also resets the drag state.
                if (toOffset == 0) {
                    ViewShelfHeadParent.this.setGridEnabled(false);
                }
                if (getScrollY() == 0) {
                    resetDrag(true);
                }
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // The requested y is stored so getScrollOffset can report it without reading the view.
        scrollOffset = y;
        if (offsetListener != null && signLayoutHeight > 0) {
            // Progress is 1 at offset 0 and falls linearly to 0 at one sign-layout height in
            // either direction. With a height of 200 and y = -50, progress is 1 - 50/200 = 0.75;
            // larger distances clamp to 0. The height check avoids dividing by zero.
            offsetListener.onProgressChanged(Math.max(0f, 1f - Math.abs(y) / (float) signLayoutHeight));
        }
    }

    /** Where the header was last scrolled to. */
    public int getScrollOffset() {
        return (int) scrollOffset;
    }

    /** Redraws the header for the current theme. */
    public void refreshTheme() {
        if (headLayout != null) {
            headLayout.refresh();
        }
        invalidate();
    }

    public void setOffsetListener(OnProgressListener listener) {
        offsetListener = listener;
    }

    public final void animateTo(int toOffset) {
        // Any running settle is cancelled first, so two runnables never drive scrollTo at the same
        // time.
        if (settleRunnable != null) {
            settleRunnable.cancel();
        }

        // The animation starts from targetOffset, the last requested end point, not from the
        // current scroll. A request equal to it posts nothing, so asking again for a cancelled
        // target leaves the view where it stopped.
        if (targetOffset != toOffset) {
            settleRunnable = new SettleRunnable(handler, targetOffset, toOffset);
            targetOffset = toOffset;
            handler.post(settleRunnable);
        }
    }

    public void collapse() {
        if (headLayout != null) {
            headLayout.setStatusBook();
        }
        folded = true;
        canScroll = false;
        pendingState = STATE_COLLAPSED;
        headState = STATE_FOLDED;
        // The folded position is one sign-layout height above zero. Storing it in targetOffset
        // makes a later animateTo start from there.
        int offset = -signLayoutHeight;

        scrollTo(0, offset);
        targetOffset = offset;
    }

    public void init(Context context) {
        // The context must be an ActivityBase, otherwise this cast throws ClassCastException.
        activity = (ActivityBase) context;
        maxOffset = Util.dipToPixel2(context, 600);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        headState = STATE_OPENING;

    }

    @Override
    public void onThemeChanged(boolean isNightMode) {

    }

    public final int getSignLayoutHeight() {
        return signLayoutHeight;
    }

    boolean canScroll = true;
}
