/*
 * Starts the gift task: enables the progress bar, sets its text to the gift's button text, and
 * passes runWithLogin a GiftLoginRunnable linked back to this object. That runnable reads view and
 * task from it.
 */
package com.torbedor.iReader.sign;

public class GiftTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;

    public GiftTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task) {
        this.view = view;
        this.gift = gift;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.getProgressBar(view).setState(NewUserReadTimeProgressBar.State.ENABLE);
        ShelfNewUserView.getProgressBar(view).setText(gift.buttonText);
        ShelfNewUserView.runWithLogin(view, new GiftLoginRunnable(this));
    }
}
