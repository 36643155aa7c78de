/*
 * Finishes the edit top bar animation on the application handler and requeues message 920046 with
 * argument 1. When showing, it keeps the bar INVISIBLE. Otherwise it detaches the bar and nulls
 * the fragment's bar, container and menu references.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;

class RemoveAnimationEndRunnable implements Runnable {
    final RemoveAnimationListener listener;

    RemoveAnimationEndRunnable(RemoveAnimationListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Removing before sending avoids queuing a duplicate.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        RemoveAnimationListener removeAnimationListener = this.listener;
        if (removeAnimationListener.show) {
            removeAnimationListener.fragment.editTopBarLayout.setVisibility(View.INVISIBLE);
            return;
        }
        BookSHUtil.removeFromParent(removeAnimationListener.fragment.editTopBarLayout);
        removeAnimationListener.fragment.menuItems = null;
        removeAnimationListener.fragment.editTopBarLayout = null;
        removeAnimationListener.fragment.containerView = null;
    }
}
