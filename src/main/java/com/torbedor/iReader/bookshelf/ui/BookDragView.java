/*
 * Shows a drawable that follows touch and animates toward target offsets and scales, and forwards
 * touch moves and releases to one of three listener kinds. A caller feeds events to handleTouch.
 * It sends moves to dispatchMove and every action other than down or move to dispatchUp; both copy
 * the event coordinates into offsetX/offsetY and request a redraw. onDraw paints the drawable
 * translated by that offset and scaled by scale. animateTo loads start and target values into
 * DragAnimation, which rewrites the same offset and scale fields each frame and reports start and
 * end to the state listener. dragState, isMoving and the public drag flags decide which path runs;
 * reset returns them to their initial values.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.vellelor.cata.zyts.callbacks.DismissListener;
import com.vellelor.cata.zyts.callbacks.DragEventListener;
import com.vellelor.cata.zyts.callbacks.GestureListener;
import com.vellelor.cata.zyts.callbacks.HideCallback;
import com.vellelor.cata.zyts.callbacks.PositionCallback;
import com.vellelor.cata.zyts.callbacks.StateListener;
import com.vellelor.cata.zyts.callbacks.TouchEventListener;

public class BookDragView extends ImageView {

   private Drawable          dragDrawable;
   private DragEventListener dragEventListener;
   /**
    * Y and timestamp of the previous event seen by handleTouch; dispatchMove passes them to the
    * drag listener before they are overwritten, so the listener gets the prior event's values
    * alongside the current event.
    */
   private float             lastTouchY              = 0;
   private long              lastEventTime           = 0l;

   public static final int   STATE_IDLE              = 0;
   public static final int   STATE_DRAGGING          = 1;

   /**
    * While this is STATE_DRAGGING, handleTouch and onTouchEvent consume events without dispatching
    * anything.
    */
   public int                dragState               = STATE_IDLE;
   public boolean            useDragEventListener;
   /**
    * When true, moves and releases go to the drag or touch listener, chosen by
    * useDragEventListener; when false they go to the gesture listener instead.
    */
   public boolean            isDragEnabled;
   public boolean            isFlinging              = false;

   /**
    * Either sliding flag makes DragAnimation interpolate both offsets; with both false an
    * animation changes only scale.
    */
   public boolean            isSlidingX;
   public boolean            isSlidingY;

   private float             startX, startY;
   private float             targetX, targetY;
   private float             offsetX, offsetY;
   private float             scale                   = 1.0f;
   private float             scaleStart              = 1.0f, scaleEnd = 1.0f;

   private DragAnimation     animation               = new DragAnimation();

   private DismissListener   dismissListener;
   private StateListener     stateListener;
   private HideCallback      visibilityListener;
   private GestureListener   gestureListener;
   private TouchEventListener touchEventListener;
   private PositionCallback  animationCallback;

   /**
    * Starts true, so onTouchEvent ignores events until handleTouch sees an action other than down
    * or move; a later move sets it true again.
    */
   private boolean           isMoving                = true;

   public BookDragView(Context context) {
      super(context);

      init(context);
   }

   public BookDragView(Context context, AttributeSet attrs) {
      super(context, attrs);

      init(context);
   }

   public BookDragView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      init(context);
   }

   private void init(Context context) {
   }

   // listeners receive 1 for a move and 2 for a release
   private void dispatchMove(MotionEvent event) {

      // Listeners run before updateOffset, so they see the offset from the previous event, and
      // lastTouchY/lastEventTime still hold the previous event's values.
      if (isDragEnabled) {
         if (useDragEventListener) {
            if (dragEventListener != null)
               dragEventListener.onDragEvent(1, event,
                     lastTouchY, lastEventTime);
         } else {
            if (touchEventListener != null)
               touchEventListener.onTouchEvent(1,
                     event);
         }
      }
      else if (gestureListener != null) {
         gestureListener.onGesture(1, event);
      }

      updateOffset(event);
   }

   private void dispatchUp(MotionEvent event) {

      // Unlike dispatchMove, the offset is updated before listeners are notified, and the drag
      // listener gets -1 for both previous-event values.
      updateOffset(event);

      if (isDragEnabled) {
         if (useDragEventListener) {
            if (dragEventListener != null)
               dragEventListener.onDragEvent(2, event, -1,
                     -1L);
         } else {
            if (touchEventListener != null)
               touchEventListener.onTouchEvent(2, event);
         }

      }
      else if (gestureListener != null) {
         gestureListener.onGesture(2, event);
      }
   }

   private void updateOffset(MotionEvent event) {
      // The int cast truncates the fraction, e.g. 12.7 becomes 12.0, so offsets land on whole
      // pixels.
      offsetX = (int) event.getX();
      offsetY = (int) event.getY();
      // postInvalidate schedules onDraw and may be called from any thread.
      postInvalidate();
   }

   public void setVisibilityListener(HideCallback visibilityListener) {
      this.visibilityListener = visibilityListener;
   }

   public void animateTo(float startX, float targetX, float startY,
         float targetY, float startScale, float targetScale, long duration,
         int from, int to) {

      // The single DragAnimation is reused, so a second animateTo changes the parameters of one
      // already running; from and to come back through stateListener.
      animation.setAnimParams(startX, targetX, startY, targetY, startScale,
            targetScale, from, to);
      animation.setDuration(duration);
      // The view calls initialize before the first frame, which installs the interpolator and the
      // start/end listener.
      startAnimation(animation);
   }

   public void setTouchEventListener(TouchEventListener listener) {
      touchEventListener = listener;
   }

   public void setDragEventListener(DragEventListener listener) {
      this.dragEventListener = listener;
   }

   public void setDismissListener(DismissListener listener) {
      dismissListener = listener;
   }

   public void setDragState(int state) {
      dragState = state;
   }

   public void setGestureListener(GestureListener listener) {
      gestureListener = listener;
   }

   /**
    * Returns touch, drag and animation fields to their defaults, including isMoving = true, but
    * keeps listeners and the drawable; an animation already running keeps writing offset and
    * scale.
    */
   public void reset() {
      lastTouchY = 0;
      lastEventTime = 0l;

      dragState = STATE_IDLE;

      isFlinging = false;

      isSlidingX = false;
      isSlidingY = false;
      useDragEventListener = false;
      isDragEnabled = false;

      isMoving = true;
      offsetX = 0;
      offsetY = 0;

      startX = 0;
      startY = 0;
      targetX = 0;
      targetY = 0;
      scale = 1.0f;
      scaleStart = 1.0f;
      scaleEnd = 1.0f;
   }

   public void setAnimationCallback(PositionCallback callback) {
      animationCallback = callback;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      // Events reach listeners here only after handleTouch has set isMoving false and no drag is
      // in progress; every action, down included, is then sent as a release.
      if (isMoving)
         return true;

      if (dragState == STATE_DRAGGING)
         return true;

      dispatchUp(event);
      return true;
   }

   public boolean handleTouch(MotionEvent event) {

      if (dragState == STATE_DRAGGING)
         return true;

      // getAction is unmasked, so pointer actions fall through to default and count as a release,
      // as do UP and CANCEL.
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
            // A down only records lastTouchY and the event time below.
            break;
         }
         case MotionEvent.ACTION_MOVE: {
            isMoving = true;
            dispatchMove(event);
            break;
         }
         default: {
            isMoving = false;
            dispatchUp(event);
         }
      }
      // Recorded after dispatch so the next call sees this event as the previous one.
      lastTouchY = event.getY();
      lastEventTime = event.getEventTime();
      return true;
   }

   public void dismiss() {
      if (dismissListener != null) {
         dismissListener.onDismiss();
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (visibilityListener != null) {
         visibilityListener.onHide();
      }
   }

   @Override
   public void setImageDrawable(Drawable drawable) {
      // Stores the drawable without passing it to ImageView, so only onDraw paints it; onDraw
      // dereferences it, so one must be set before the view draws.
      dragDrawable = drawable;
   }

   public void setStateListener(StateListener listener) {
      this.stateListener = listener;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      canvas.save();
      {
         // Translating before scaling makes the offset the scaling origin: offset (100, 50) with
         // scale 2 draws drawable point (10, 0) at (120, 50).
         canvas.translate(offsetX, offsetY);
         if (scale != 1.0f) {
            canvas.scale(scale, scale);
         }
         dragDrawable.draw(canvas);
      }
      canvas.restore();

      if (animationCallback != null) {
         // Fires after every drawn frame, including each animation frame, always with 1.
         animationCallback.onPositionChanged(1);
      }
   }

   /**
    * Writes the outer view's fields instead of the Transformation, so its motion shows through
    * onDraw rather than the view's animation matrix.
    */
   private class DragAnimation extends Animation {

      private int fromPosition;
      private int toPosition;

      public DragAnimation() {
      }

      @Override
      public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
         super.initialize(width, height, parentWidth, parentHeight);
         // AccelerateInterpolator with the default factor squares the elapsed fraction, so half
         // the duration gives interpolatedTime 0.25.
         setInterpolator(new AccelerateInterpolator());
         setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               if (stateListener != null) {
                  // stateListener receives 1 here and 2 at the end, both with the from/to
                  // positions given to setAnimParams.
                  stateListener.onState(1,
                        fromPosition, toPosition);
               }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if (stateListener != null) {
                  stateListener.onState(2,
                        fromPosition, toPosition);
               }

            }
         });
      }

      @Override
      protected void applyTransformation(float interpolatedTime,
            Transformation t) {

         // Either flag moves both axes: startX 0, targetX 200 at interpolatedTime 0.25 gives
         // offsetX 50.
         if (isSlidingX || isSlidingY) {
            offsetX = startX + (targetX - startX) * interpolatedTime;
            offsetY = startY + (targetY - startY) * interpolatedTime;
         }

         // Scale is always interpolated; with scaleStart equal to scaleEnd it stays fixed.
         scale = scaleStart
               + ((scaleEnd - scaleStart) * interpolatedTime);

         postInvalidate();
      }

      public void setAnimParams(float startX, float targetX, float startY,
            float targetY, float startScale, float targetScale, int from,
            int to) {

         fromPosition = from;
         toPosition = to;

         // Parameter names shadow the outer fields, so the outer instance has to be named
         // explicitly.
         BookDragView.this.startX = startX;
         BookDragView.this.targetX = targetX;

         BookDragView.this.startY = startY;
         BookDragView.this.targetY = targetY;

         scaleStart = startScale;
         scaleEnd = targetScale;
      }
   }
}
