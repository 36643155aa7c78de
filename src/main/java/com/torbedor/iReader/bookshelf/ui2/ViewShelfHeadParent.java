/*
 * A FrameLayout that moves the bookshelf header up and down through its own scroll position. Pixel
 * sizes for the sign area, top padding and title bar are loaded once from dimension resources.
 * collapse jumps straight to -signLayoutHeight, while smoothScrollTo animates from scrollOffset to
 * a target with a SmoothScroller that reposts itself on this view's Handler. scrollOffset holds
 * the latest target, not the position on screen. initConfig needs an ActivityBase context, and
 * setGridView must come before setGridScrollable.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {
   public static final int HEAD_SHOWN = 1;
   public static int signLayoutHeight;
   public static int defaultTopPadding;
   public static int titleBarHeight;
   private float lastTouchY;
   private RecyclerViewBookSelf recyclerView;
   private int touchSlop;
   private int scrollOffset;
   private static final int HEAD_HIDE_OFFSET = 4;
   private static final int HEAD_SCROLL_OFFSET = 4;
   private static final int HEAD_STATE_ACTIVE = 1;
   private static final float FLING_FACTOR = 1.6F;
   private static final int HEAD_STATE_IDLE = 0;
   private final Handler handler;
   private SmoothScroller scroller;
   private int headState;
   private int scrollDirection;
   private VelocityTracker velocityTracker;
   private ActivityBase activity;
   boolean canScroll;
   private boolean isScrolling;
   private float lastY;
   private float lastDeltaY;
   private float touchStartY;
   private boolean interceptEnabled;
   private float totalDeltaY;
   private float initialY;
   private ViewGridBookShelf gridView;
   private int maxFlingDistance;

   public ViewShelfHeadParent(Context context) {
      this(context, (AttributeSet)null);
   }

   /**
    * Drops the velocity tracker and clears the direction so the next gesture starts fresh.
    */
   private void resetTouchState(boolean recycle) {
      scrollDirection = 0;
      if(velocityTracker != null) {
         velocityTracker.recycle();
      }

      velocityTracker = null;
   }

   public final int getSignHeight() {
      return signLayoutHeight;
   }

   public void setGridView(ViewGridBookShelf bookShelf) {
      this.gridView = bookShelf;
   }

   /**
    * Hides the sign area at once with no animation: the header scrolls signLayoutHeight pixels up
    * and further scrolling is blocked.
    */
   public void collapse() {
      isScrolling = true;
      canScroll = false;
      scrollDirection = 4;
      headState = 4;
      scrollTo(0, -signLayoutHeight);
      scrollOffset = -signLayoutHeight;
   }

   @Override
   public void scrollTo(int x, int y) {
      super.scrollTo(x, y);
   }

   public void onScrollFinished() {
   }

   /**
    * Only one scroller runs at a time; the old one is stopped and its pending posts are removed.
    */
   public final void smoothScrollTo(int targetY) {
      if(scroller != null) {
         scroller.cancel();
      }

      // A target equal to scrollOffset does nothing. From -120 to 0, a scroller runs from -120 to
      // 0.
      if(scrollOffset != targetY) {
         scroller = new SmoothScroller(handler, scrollOffset, targetY);
         // scrollOffset takes the target before the animation starts, so the next call starts from
         // this target.
         scrollOffset = targetY;
         handler.post(scroller);
      }

   }

   static {
      // Loaded once per class from APP resources, so every instance shares these values.
      signLayoutHeight = APP.getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
      defaultTopPadding = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
      titleBarHeight = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height);
   }

   public void setRecyclerView(RecyclerViewBookSelf bookShelf) {
      this.recyclerView = bookShelf;
   }

   public void setGridScrollable(boolean scrollable) {
      gridView.setScrollable(scrollable);
   }

   @Override
   public void onThemeChanged(boolean bNight) {
   }

   public ViewShelfHeadParent(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The no-argument Handler binds to the looper of the thread that builds the view, so scroll
      // steps run on that thread.
      handler = new Handler();
      isScrolling = false;
      scrollDirection = 0;
      canScroll = true;
      lastDeltaY = 0.0F;
      interceptEnabled = true;
      totalDeltaY = 0.0F;
   }

   public void initConfig(Context context) {
      this.activity = (ActivityBase)context;
      // 600dp converted to pixels.
      this.maxFlingDistance = Util.dipToPixel2(context, 600);
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.headState = HEAD_SHOWN;
   }

   final class SmoothScroller implements Runnable {
      private boolean running;
      private final int toY;
      private final Interpolator interpolator;
      private final int fromY;
      private long startTime;
      private final Handler handler;
      /**
       * 190 ms is the duration written out again in the elapsed-time formula in run.
       */
      static final int DURATION_MS = 190;
      private int currentY;

      public SmoothScroller(Handler handler, int from, int to) {
         this.running = true;
         this.startTime = -1L;
         this.currentY = -1;
         this.handler = handler;
         this.fromY = from;
         this.toY = to;
         this.interpolator = AnimationUtils.loadInterpolator(getContext(), R.anim.interpolator_decelerate);
      }

      public void cancel() {
         this.running = false;
         this.handler.removeCallbacks(this);
      }

      @Override
      public void run() {
         long newTime;
         // The first run only records the start time, then reposts, because currentY is still -1.
         if(this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
         } else {
            // elapsed time scaled to 0..1000 over the scroll duration
            newTime = Math.max(Math.min(1000L * (System.currentTimeMillis() - this.startTime) / 190L, 1000L), 0L);
            // For -120 to 0 at 95 ms, newTime is 500; if the interpolator returns f for 0.5, delta
            // is round(-120·f) and currentY becomes -120 + 120·f.
            int delta = Math.round((this.fromY - this.toY) * this.interpolator.getInterpolation((float)newTime / 1000.0F));
            this.currentY = this.fromY - delta;
            scrollTo(0, this.currentY);
         }

         // It reposts until currentY reaches toY or cancel clears running. After 190 ms newTime
         // stays at 1000, the interpolator's endpoint.
         if(this.running && this.toY != this.currentY) {
            this.handler.post(this);
         } else {
            // Reaching toY 0 turns off scrolling in the grid.
            if(this.toY == 0) {
               setGridScrollable(false);
            }

            // The touch state is reset only when the view is back at scroll position 0.
            if(getScrollY() == 0) {
               resetTouchState(true);
            }
         }

      }
   }

   public interface OnHeadProgressListener {
      void onProgress(float progress);
   }
}
