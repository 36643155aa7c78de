/*
 * Clears the fragment's animating flag, reaching the fragment through the pre-draw listener's
 * chain, so that taps, edits and closing work again.
 */
package com.torbedor.iReader.ui.fragment;

class  ChannelLayoutResetRunnable implements Runnable
{

    final ChannelPreDrawListener preDrawListener;

    ChannelLayoutResetRunnable(ChannelPreDrawListener channelPreDrawListener)
    {
        this.preDrawListener = channelPreDrawListener;
    }

    @Override
    public void run()
    {
        preDrawListener.endRunnable.listener.fragment.mAnimating = false;
    }

}
