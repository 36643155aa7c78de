package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A window that a WindowControl shows over a screen's content under an id (which becomes the
 * window's view id). The control builds it (build), puts it on the screen and runs its enter
 * animation; a close runs the close animation, at whose end (mAnimationListener) the window takes
 * itself off the screen and tells its ListenerWindowStatus. A touch outside the window's content
 * (contains) closes it.
 */
public abstract class AbsWindow extends RelativeLayout {

    protected LayoutInflater mInflater;
    /** A close animation is running: further enter and close requests wait for its end. */
    protected boolean animing;
    protected boolean mEnableAnimation = true;
    protected ListenerWindowStatus mListenerWindowStatus;
    /** The control that shows this window; told when the window leaves the screen on its own. */
    WindowControl mWindowControl;
    private boolean mClosed;

    /** Set on a close animation: its end takes the window off the screen. */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animing = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animing = false;
            // Posted: a view may not be removed from its parent while the parent draws it.
            post(new Runnable() {
                @Override
                public void run() {
                    closeWithoutAnimation();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** Builds the window's views; called once by the control before it is shown under id. */
    public void build(int id) {
        setId(id);
        mClosed = false;
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    public void onEnterAnimation() {
    }

    /** Starts the close animation; its end must reach mAnimationListener. */
    public void onCloseAnimation() {
        closeWithoutAnimation();
    }

    /** Closes the window, with its close animation where animations are on. */
    public void close() {
        if (mEnableAnimation) {
            onCloseAnimation();
        } else {
            closeWithoutAnimation();
        }
    }

    /** Takes the window off the screen at once; a second call does nothing. */
    public void closeWithoutAnimation() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        animing = false;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (mWindowControl != null) {
            mWindowControl.onWindowClosed(getId(), this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }

    /** Whether (x, y), in this window's coordinates, falls on the window's content. */
    protected boolean contains(float x, float y) {
        return true;
    }

    /** Touches on the window's content are kept; a touch outside it closes the window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !contains(event.getX(), event.getY())) {
            close();
        }
        return true;
    }

    protected boolean isNotNull(Object object) {
        return object != null;
    }
}
