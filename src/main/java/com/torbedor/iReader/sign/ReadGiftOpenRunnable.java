/*
 * Opens the read-gift task URL and posts ReadGiftLabelRunnable on the progress bar to change the
 * button label 1000 ms later. The task is marked finished at once, without waiting for the delay.
 */
package com.torbedor.iReader.sign;

public class ReadGiftOpenRunnable implements Runnable {
    public final ReadGiftTaskRunnable parent;

    public ReadGiftOpenRunnable(ReadGiftTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ShelfNewUserView.openUrl(parent.view, parent.task.url);
        ShelfNewUserView.getProgressBar(parent.view).postDelayed(new ReadGiftLabelRunnable(this), 1000);
        parent.view.onTaskFinished(parent.task);
    }
}
