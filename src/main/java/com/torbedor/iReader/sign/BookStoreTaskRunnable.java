/*
 * First step of the book store task: re-enables the progress bar button and shows the gift's
 * button text on it. It then hands a BookStoreJumpRunnable, linked back to this object, to
 * ShelfNewUserView.runWithLogin.
 */
package com.torbedor.iReader.sign;

public class BookStoreTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;

    public BookStoreTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task) {
        this.view = view;
        this.gift = gift;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.getProgressBar(view).setState(NewUserReadTimeProgressBar.State.ENABLE);
        ShelfNewUserView.getProgressBar(view).setText(gift.buttonText);
        // The child reads view and task back through its parent field, so these fields must be set
        // before it runs.
        ShelfNewUserView.runWithLogin(view, new BookStoreJumpRunnable(this));
    }
}
