package com.torbedor.iReader.bookshelf.ui;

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
        // Visibility 4 is INVISIBLE, so the edit bar keeps its layout space. Otherwise edit mode is
        // left, and the stored callback runs there.
        if (folderAnimationListener.show) {
            folderAnimationListener.fragment.editBottomLayout.setVisibility(4);
        } else {
            folderAnimationListener.fragment.exitEditMode(folderAnimationListener.callback);
        }
    }
}
