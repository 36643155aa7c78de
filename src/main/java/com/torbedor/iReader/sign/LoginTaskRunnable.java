/*
 * Starts the login task the same way as the gift and book store tasks: enable the progress bar,
 * show the gift's button text, then run a LoginStateRunnable, linked back to this object, through
 * runWithLogin.
 */
package com.torbedor.iReader.sign;

public class LoginTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;

    public LoginTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task) {
        this.view = view;
        this.gift = gift;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.getProgressBar(view).setState(NewUserReadTimeProgressBar.State.ENABLE);
        ShelfNewUserView.getProgressBar(view).setText(gift.buttonText);
        ShelfNewUserView.runWithLogin(view, new LoginStateRunnable(this));
    }
}
