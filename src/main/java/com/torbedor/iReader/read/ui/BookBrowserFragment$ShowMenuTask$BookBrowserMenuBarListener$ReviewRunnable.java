/*
 * When run, passes the current chapter id to `onAccountChecked`, then records a "write chapter
 * comment" top-menu operation for the book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTracker;

class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ReviewRunnable implements Runnable {
    @Override
    public void run() {
        listener.menuTask.owner.onAccountChecked(listener.menuTask.owner.getCurrentChapterId());
        SensorsTracker.trackOperationWhileReading(listener.menuTask.owner.getBookIdString(), "book", "顶部菜单操作", "写章评");
    }

    /**
     * Gives access to the fragment through `menuTask.owner`.
     */
    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener listener;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ReviewRunnable(
            BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener) {
        super();
        listener = menuBarListener;
    }
}
