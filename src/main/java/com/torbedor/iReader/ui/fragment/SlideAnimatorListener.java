/*
 * Sets the start and end states of the search bar slide started by SlideRunnable, while
 * SlideUpdateListener handles the frames in between. slide.show selects the direction. Showing
 * hides the search container and reveals the search icon at the start, then leaves a 100 dp right
 * shader on the tab strip. Hiding brings the container back at alpha 0 with the shader at full
 * width, and at the end restores full alpha, hides the icon and clears the shader.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class SlideAnimatorListener extends AnimatorListenerAdapter
{
    final SlideRunnable slide;

    SlideAnimatorListener(SlideRunnable slide)
    {
        this.slide = slide;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        // SlideRunnable removes all listeners before cancelling an animation, so this end state is
        // applied only by an animation that finishes or is cancelled some other way.
        if (!slide.show)
        {
            //取消时恢复状态
            slide.fragment.setSearchContainerAlpha(1.0f);
            slide.fragment.searchContainer.setVisibility(View.VISIBLE);
            slide.fragment.searchIcon.setVisibility(View.GONE);
            slide.fragment.tabStrip.setRightTransparentShaderWidth(0);
        } else
        {
            //显示状态
            slide.fragment.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        super.onAnimationStart(animation);
        if (slide.show)
        {
            slide.fragment.searchContainer.setVisibility(View.INVISIBLE);
            slide.fragment.searchIcon.setVisibility(View.VISIBLE);
            slide.fragment.tabStrip.setRightTransparentShaderWidth(0);
        } else
        {
            // The container must be visible at alpha 0 before the first frame, because
            // SlideUpdateListener fades it in from there.
            slide.fragment.searchContainer.setVisibility(View.VISIBLE);
            slide.fragment.tabStrip.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            slide.fragment.setSearchContainerAlpha(0);
        }
    }
}
