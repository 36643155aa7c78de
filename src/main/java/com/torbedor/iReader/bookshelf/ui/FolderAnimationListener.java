/*
 * Tracks a folder animation on the fragment: dataChanged is true from start to end. The end work
 * is posted to the application handler as a FolderAnimationEndRunnable, which reads show and
 * callback to choose its branch.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class FolderAnimationListener implements Animation.AnimationListener {
    final BookShelfFragment fragment;
    final BookShelfFragment.ShelfCallback callback;
    final boolean show;

    FolderAnimationListener(BookShelfFragment fragment, boolean show, BookShelfFragment.ShelfCallback callback) {
        this.fragment = fragment;
        this.show = show;
        this.callback = callback;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        this.fragment.dataChanged = false;
        // Posting defers the end work to a later message instead of running it inside the
        // animation callback.
        IreaderApplication.getInstance().getHandler().post(new FolderAnimationEndRunnable(this));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        this.fragment.dataChanged = true;
    }
}
