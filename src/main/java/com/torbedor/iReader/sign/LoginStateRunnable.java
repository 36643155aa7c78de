/*
 * Follow-up of the login task: reports the login task in both branches and also starts login when
 * PluginRely says login has not succeeded. It then tells the view the task finished.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.plugin.PluginRely;

public class LoginStateRunnable implements Runnable {
    public final LoginTaskRunnable parent;

    public LoginStateRunnable(LoginTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (PluginRely.isLoginSuccess()) {
            ShelfNewUserView.getHelper(parent.view).reportTask("login");
        } else {
            ShelfNewUserView.getHelper(parent.view).reportTask("login");
            ShelfNewUserView.login(parent.view);
        }
        parent.view.onTaskFinished(parent.task);
    }
}
