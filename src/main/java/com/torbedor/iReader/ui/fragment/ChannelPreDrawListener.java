/*
 * Fires once at the next draw after the data change. It unregisters itself, returns true so the
 * frame still draws, and after 20 ms posts ChannelLayoutResetRunnable to clear the fragment's
 * animating flag.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewTreeObserver;

class ChannelPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{

    final ChannelMoveEndRunnable endRunnable;

    final ViewTreeObserver viewTreeObserver;

    ChannelPreDrawListener(ChannelMoveEndRunnable endRunnable, ViewTreeObserver viewTreeObserver)
    {
        this.endRunnable = endRunnable;
        this.viewTreeObserver = viewTreeObserver;
    }

    @Override
    public boolean onPreDraw()
    {
        viewTreeObserver.removeOnPreDrawListener(this);
        endRunnable.listener.fragment.getHandler().postDelayed(new ChannelLayoutResetRunnable(this), 20);
        return true;
    }

}
