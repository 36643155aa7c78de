package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.APP;

class RemoveAnimationEndRunnable implements Runnable {
    final RemoveAnimationListener si;

    RemoveAnimationEndRunnable(RemoveAnimationListener si2) {
        this.si = si2;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Removing before sending leaves at most one pending 920046 message.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        RemoveAnimationListener removeAnimationListener = this.si;
        if (removeAnimationListener.show) {
            removeAnimationListener.al.editTopBarLayout.setVisibility(4);
            return;
        }
        BookSHUtil.removeFromParent(removeAnimationListener.al.editTopBarLayout);
        removeAnimationListener.al.menuItems = null;
        removeAnimationListener.al.editTopBarLayout = null;
        removeAnimationListener.al.containerView = null;
    }
}
