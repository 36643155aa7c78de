/*
 * Entry point of the read-gift task: it hands a ReadGiftOpenRunnable to
 * ShelfNewUserView.runAfterCheck and does not touch the progress bar itself. Unlike the other task
 * runnables, its constructor takes task before gift.
 */
package com.torbedor.iReader.sign;

public class ReadGiftTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift;

    public ReadGiftTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task, ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift) {
        this.view = view;
        this.task = task;
        this.gift = gift;
    }

    @Override
    public void run() {
        ShelfNewUserView.runAfterCheck(view, new ReadGiftOpenRunnable(this));
    }
}
