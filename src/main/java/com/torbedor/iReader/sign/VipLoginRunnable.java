/*
 * Follow-up of the vip task: reports the vip task and opens the task URL, with no login branch and
 * no finish callback of its own.
 */
package com.torbedor.iReader.sign;

public class VipLoginRunnable implements Runnable {
    public final VipTaskRunnable parent;

    public VipLoginRunnable(VipTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ShelfNewUserView.getHelper(parent.view).reportTask("vip");
        ShelfNewUserView.openUrl(parent.view, parent.task.url);
    }
}
