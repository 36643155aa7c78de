/*
 * Second step of the book store task: while the view still has an activity, jumps to the book
 * store through PluginRely using the preferred channel index, then reports the task finished to
 * the view.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.plugin.PluginRely;

public class BookStoreJumpRunnable implements Runnable {
    public final BookStoreTaskRunnable parent;

    public BookStoreJumpRunnable(BookStoreTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (ShelfNewUserView.getActivity(parent.view) != null) {
            PluginRely.jumpToBookStore(ShelfNewUserView.getActivity(parent.view), false, ChannelManager.getInstance().getPreferenceIndex());
            parent.view.onTaskFinished(parent.task);
        }
    }
}
