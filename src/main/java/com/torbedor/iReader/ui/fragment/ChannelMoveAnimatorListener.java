/*
 * Keeps one channel move's details for after its animation: my grid's layout is held while the
 * items are animated and released once the data changes. When the animation ends,
 * ChannelMoveEndRunnable is posted; it reads the direction, position and channel stored here.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torbedor.iReader.bookLibrary.model.Channel;

class ChannelMoveAnimatorListener extends AnimatorListenerAdapter
{

    final ChannelManagerFragment fragment;

    /**
     * True when the channel leaves my grid, false when it is added to it.
     */
    final boolean removeFromMy;

    final int position;

    final Channel channel;

    ChannelMoveAnimatorListener(ChannelManagerFragment channelManagerFragment, boolean removeFromMy, int index, Channel channel)
    {
        this.fragment = channelManagerFragment;
        this.removeFromMy = removeFromMy;
        this.position = index;
        this.channel = channel;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        fragment.mMyChannelGrid.setLayoutSuppressed(true);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Posted rather than run directly, so the data changes after the animator's end callbacks
        // return.
        fragment.getHandler().post(new ChannelMoveEndRunnable(this));
    }

}
