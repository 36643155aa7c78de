package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

/**
 * Runs on the application handler after the folder animation ends, so its view changes happen
 * after the animation callback returns.
 */
class FolderAnimationEndRunnable implements Runnable {
    final FolderAnimationListener listener;

    FolderAnimationEndRunnable(FolderAnimationListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        FolderAnimationListener folderAnimationListener = this.listener;
        // INVISIBLE, so the edit bar keeps its layout space. Otherwise edit mode is left, and the
        // stored callback runs there.
        if (folderAnimationListener.show) {
            folderAnimationListener.fragment.editBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            folderAnimationListener.fragment.exitEditMode(folderAnimationListener.callback);
        }
    }
}
