/*
 * Slides the tab strip and search icon up to the shown state or back to 0 with a 400 ms
 * decelerating ValueAnimator kept in fragment.scrollAnimator. SlideUpdateListener moves the views
 * on each frame, and SlideAnimatorListener sets the start and end states. toolBarRetrenched
 * records the target state so repeated posts for the same direction do nothing.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class SlideRunnable implements Runnable
{
    final BookLibraryFragment fragment;
    final boolean show;

    SlideRunnable(BookLibraryFragment fragment, boolean show)
    {
        this.fragment = fragment;
        this.show = show;
    }

    @Override
    public void run()
    {
        // The guard makes the runnable idempotent: posting show=true twice starts only one
        // animation.
        if (fragment.toolBarRetrenched == show)
        {
            return;
        }
        fragment.toolBarRetrenched = show;
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would apply the old direction's end state over the new one.
        if (fragment.scrollAnimator != null && fragment.scrollAnimator.isRunning())
        {
            fragment.scrollAnimator.removeAllListeners();
            fragment.scrollAnimator.removeAllUpdateListeners();
            fragment.scrollAnimator.cancel();
        }
        // Starting from the current translation lets a reversed slide continue from where it
        // stopped. Example: a 120 px search container gives a target of -120 when showing and 0
        // when hiding.
        fragment.scrollAnimator = ValueAnimator.ofFloat(fragment.tabStrip.getTranslationY(), show ? -fragment.searchContainer.getHeight() : 0);
        fragment.scrollAnimator.addUpdateListener(new SlideUpdateListener(this));
        fragment.scrollAnimator.addListener(new SlideAnimatorListener(this));
        fragment.scrollAnimator.setInterpolator(new DecelerateInterpolator());
        fragment.scrollAnimator.setDuration(400);
        fragment.scrollAnimator.start();
    }
}
