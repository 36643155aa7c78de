package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * dataChanged stays true for the whole animation. It is cleared at the end, before the deferred
 * end work is posted.
 */
class FolderAnimationListener implements Animation.AnimationListener {
    final BookShelfFragment al;
    final BookShelfFragment.ShelfCallback call;
    final boolean show;

    FolderAnimationListener(BookShelfFragment al2, boolean show2, BookShelfFragment.ShelfCallback call2) {
        this.al = al2;
        this.show = show2;
        this.call = call2;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        this.al.dataChanged = false;
        // The end work is posted to the application handler rather than run inside the animation
        // callback.
        IreaderApplication.getInstance().getHandler().post(new FolderAnimationEndRunnable(this));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        this.al.dataChanged = true;
    }
}
