package com.torbedor.iReader.bookshelf.ui;

/**
 * Runs on the application handler after the folder animation ends, so its view changes happen
 * after the animation callback returns.
 */
class FolderAnimationEndRunnable implements Runnable {
    final FolderAnimationListener si;

    FolderAnimationEndRunnable(FolderAnimationListener si) {
        this.si = si;
    }

    @Override // java.lang.Runnable
    public void run() {
        FolderAnimationListener folderAnimationListener = this.si;
        // Visibility 4 is INVISIBLE, so the edit bar keeps its layout space. Otherwise edit mode is
        // left, and the stored callback runs there.
        if (folderAnimationListener.show) {
            folderAnimationListener.al.editBottomLayout.setVisibility(4);
        } else {
            folderAnimationListener.al.exitEditMode(folderAnimationListener.call);
        }
    }
}
