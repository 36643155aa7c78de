/*
 * Follow-up of the gift task: when logged in, reports the editUserInfo task and opens the task
 * URL; otherwise starts login. In both cases the task is then reported finished to the view.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.plugin.PluginRely;

public class GiftLoginRunnable implements Runnable {
    public final GiftTaskRunnable parent;

    public GiftLoginRunnable(GiftTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (PluginRely.isLoginSuccess()) {
            ShelfNewUserView.getHelper(parent.view).reportTask("editUserInfo");
            ShelfNewUserView.openUrl(parent.view, parent.task.url);
        } else {
            ShelfNewUserView.login(parent.view);
        }
        parent.view.onTaskFinished(parent.task);
    }
}
