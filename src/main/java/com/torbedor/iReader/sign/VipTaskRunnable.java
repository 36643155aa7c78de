/*
 * Starts the vip task by passing a VipLoginRunnable to runAfterCheck, then calls onTaskFinished as
 * soon as runAfterCheck returns.
 */
package com.torbedor.iReader.sign;

public class VipTaskRunnable implements Runnable {
    public final ShelfNewUserView view;
    public final ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task;

    public VipTaskRunnable(ShelfNewUserView view, ShelfNewUserModel.ActInfoBean.DayTaskBean.TaskBean task) {
        this.view = view;
        this.task = task;
    }

    @Override
    public void run() {
        ShelfNewUserView.runAfterCheck(view, new VipLoginRunnable(this));
        view.onTaskFinished(task);
    }
}
