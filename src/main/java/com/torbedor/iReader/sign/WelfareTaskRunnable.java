/*
 * Starts the welfare task by running a WelfareDrawRunnable through runAfterCheck, then reports the
 * task finished. actInfo is carried only for the draw call, which needs it alongside task and
 * gift.
 */
package com.torbedor.iReader.sign;

public class WelfareTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift;
    public final ShelfNewUserModel.ActInfoBean actInfo;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;

    public WelfareTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.GiftBean gift, ShelfNewUserModel.ActInfoBean actInfo, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task) {
        this.view = view;
        this.gift = gift;
        this.actInfo = actInfo;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.runAfterCheck(view, new WelfareDrawRunnable(this));
        view.onTaskFinished(task);
    }
}
