/*
 * Animation listener for the edit top bar that does nothing at start or repeat. At the end it
 * posts a RemoveAnimationEndRunnable, carrying show, to the application handler.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class RemoveAnimationListener implements Animation.AnimationListener {
    final BookShelfFragment fragment;
    final boolean show;

    RemoveAnimationListener(BookShelfFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // The end work runs as a later message rather than inside this callback.
        IreaderApplication.getInstance().getHandler().post(new RemoveAnimationEndRunnable(this));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }
}
