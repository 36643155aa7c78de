/*
 * Applies each frame of the SlideRunnable animation. The tab strip and search icon follow the
 * animated translation, and the animated fraction drives the icon alpha, the tab strip's right
 * shader width and, when hiding, the search container alpha.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final SlideRunnable slide;

    SlideUpdateListener(SlideRunnable slide)
    {
        this.slide = slide;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Safe to cast to Float because SlideRunnable builds the animator with
        // ValueAnimator.ofFloat.
        Float animatedValue = (Float) animation.getAnimatedValue();
        slide.fragment.tabStrip.setTranslationY(animatedValue.floatValue());
        slide.fragment.searchIcon.setTranslationY(animatedValue.floatValue());
        float animatedFraction = animation.getAnimatedFraction();
        // Example for hiding at fraction 0.25: the icon alpha is 0.75, the shader is 75% of 100 dp
        // and the container alpha is 0.25.
        if (!slide.show)
        {
            slide.fragment.searchIcon.setAlpha(1 - animatedFraction);
            slide.fragment.tabStrip.setRightTransparentShaderWidth((int) ((1 - animatedFraction) * Util.dipToPixel2(100)));
            slide.fragment.setSearchContainerAlpha(animatedFraction);
        } else
        {
            // When showing, the shader and icon alpha grow with the fraction, and the container is
            // left INVISIBLE by SlideAnimatorListener.
            slide.fragment.tabStrip.setRightTransparentShaderWidth((int) ((animatedFraction) * Util.dipToPixel2(100)));
            slide.fragment.searchIcon.setAlpha(animatedFraction);
        }
    }
}
