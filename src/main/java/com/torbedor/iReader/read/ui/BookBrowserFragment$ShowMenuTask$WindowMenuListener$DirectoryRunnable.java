/*
 * Opens the chapter list from the menu. It records the directory click in three trackers, then
 * calls `showChapterList(false)`. `WindowMenuListener` posts it 200 ms after closing the
 * navigation bar.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.read.util.ReadNoteStat;

class BookBrowserFragment$ShowMenuTask$WindowMenuListener$DirectoryRunnable implements Runnable {
    @Override
    public void run() {
        listener.showMenuTask.owner.sendClickTrack("负一屏", "目录");
        ReadNoteStat.clickReadingSimple(listener.showMenuTask.owner.getBookIdString(), "directory");
        SensorsTracker.trackOperationWhileReading(listener.showMenuTask.owner.getBookIdString(), "book", "阅读器操作", "目录");
        listener.showMenuTask.owner.showChapterList(false);
    }

    /**
     * The fragment is reached through `listener.showMenuTask.owner`.
     */
    final BookBrowserFragment$ShowMenuTask$WindowMenuListener listener;

    BookBrowserFragment$ShowMenuTask$WindowMenuListener$DirectoryRunnable(
            BookBrowserFragment$ShowMenuTask$WindowMenuListener menuListener) {
        super();
        listener = menuListener;
    }
}
