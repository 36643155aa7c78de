package com.vellelor.cata.zyts.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The bookshelf's and the reading history's view animations (edit bars sliding in and out).
 */
public class ShelfAnimator {

    /**
     * Fades view from fromAlpha to toAlpha while moving it vertically from fromY to toY (pixels,
     * relative to its place), in duration ms; listener (may be null) hears the end.
     */
    public static void animateTranslation(View view, float fromAlpha, float toAlpha, float fromY, float toY,
                                          long duration, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Moves view by a TranslateAnimation: each of the four values is read by its type
     * (Animation.ABSOLUTE, RELATIVE_TO_SELF, RELATIVE_TO_PARENT); it keeps its end place.
     */
    public static void startTranslate(View view, int fromXType, float fromX, int toXType, float toX,
                                      int fromYType, float fromY, int toYType, float toY, long duration,
                                      Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        start(view, anim, duration, true, listener);
    }

    /** Fades view from fromAlpha to toAlpha; fillAfter: it keeps the end alpha. */
    public static void startAlpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                                  Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        start(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, listener);
    }

    /** Scales view about its centre from (fromX, fromY) to (toX, toY). */
    public static void startScale(View view, float fromX, float toX, float fromY, float toY, long duration,
                                  boolean fillAfter, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        start(view, anim, duration, fillAfter, listener);
    }

    /** Scales view from (fromX, fromY) to (toX, toY) about the pivot given by type and value. */
    public static void scaleView(View view, float fromX, float toX, float fromY, float toY, int pivotXType,
                                 float pivotX, int pivotYType, float pivotY, long duration,
                                 Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY);
        start(view, anim, duration, true, listener);
    }

    private static void start(View view, Animation anim, long duration, boolean fillAfter,
                              Animation.AnimationListener listener) {
        anim.setDuration(duration);
        anim.setFillAfter(fillAfter);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
    }
}
