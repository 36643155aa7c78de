package com.vellelor.cata.zyts.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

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
}
