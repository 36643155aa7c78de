/*
 * Base class for popup windows that slide in and out. Subclasses supply the show and hide
 * animations and build their views in initView. show() and dismiss() run those animations only
 * when animated is true. The two animation listeners turn animation start and end into the numbers
 * 1 to 4, which go to both the PopupCallback and the WindowStateListener. The visibility listener
 * gets onShow as soon as show() runs, but gets onDismiss only after the hide animation ends, or at
 * once when animation is off.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.torbedor.iReader.View.box.NightShadowRelativeLayout;

public abstract class AbsCommonWindow extends NightShadowRelativeLayout {
    protected OnCloseListener closeListener;
    protected WindowVisibilityListener visibilityListener;
    protected PopupCallback animListener;
    protected WindowStateListener windowStateListener;
    /**
     * Starts true. CommonWindow clears it on outside touches, so a later dismiss() skips the
     * slide-out and reports onDismiss at once.
     */
    protected boolean animated = true;

    protected abstract Animation createShowAnimation();

    protected abstract Animation createHideAnimation();

    protected abstract void initView(Context context);

    public AbsCommonWindow(Context context) {
        super(context);
        // initView runs from these constructors before a subclass's own field initializers run. It
        // may therefore only rely on subclass fields that have no initializer, and any value it
        // writes to such an initialized field is overwritten afterwards.
        initView(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Maps the show animation to state 1 (SHOW_START) and state 2 (SHOW_END). animListener
     * receives the same numbers as the WindowStateListener constants.
     */
    protected Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animListener != null)
                animListener.onResult(2);
            if (windowStateListener != null) {
                windowStateListener.onStateChanged(WindowStateListener.SHOW_END);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animListener != null)
                animListener.onResult(1);
            if (windowStateListener != null) {
                windowStateListener.onStateChanged(WindowStateListener.SHOW_START);
            }
        }
    };

    /**
     * Maps the hide animation to states 3 and 4. onDismiss follows HIDE_END, so listeners learn of
     * the dismissal only once the window has finished sliding out.
     */
    protected Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animListener != null)
                animListener.onResult(4);
            if (windowStateListener != null) {
                windowStateListener.onStateChanged(WindowStateListener.HIDE_END);
            }
            if (visibilityListener != null)
                visibilityListener.onDismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animListener != null)
                animListener.onResult(3);
            if (windowStateListener != null) {
                windowStateListener.onStateChanged(WindowStateListener.HIDE_START);
            }
        }
    };

    /**
     * Each call builds a fresh animation from the subclass factory. The listener is attached
     * before startAnimation so that the start callback is not missed.
     */
    private void startShowAnimation() {
        Animation animation = createShowAnimation();
        animation.setAnimationListener(showAnimListener);
        this.startAnimation(animation);
    }

    private void startHideAnimation() {
        Animation animation = createHideAnimation();
        animation.setAnimationListener(hideAnimListener);
        this.startAnimation(animation);
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setWindowStateListener(WindowStateListener listener) {
        windowStateListener = listener;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setVisibilityListener(WindowVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setAnimListener(PopupCallback animListener) {
        this.animListener = animListener;
    }

    /**
     * onShow fires immediately, even while the show animation is still running. This differs from
     * dismiss(), which waits for the hide animation to end.
     */
    public void show() {
        if (animated) {
            startShowAnimation();
        }
        if (visibilityListener != null)
            visibilityListener.onShow();
    }

    /**
     * In both branches onDismiss is reached exactly once. With animation it comes through
     * hideAnimListener at HIDE_END, and without animation it is called directly here.
     */
    public void dismiss() {
        if (animated) {
            startHideAnimation();
        } else {
            if (visibilityListener != null)
                visibilityListener.onDismiss();
        }
    }
}
