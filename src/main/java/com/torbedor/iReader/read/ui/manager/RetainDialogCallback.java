/*
 * Handles the outcome of the retain report that RetainUserManager.showRetainDialog sends. On
 * success it hides the progress dialog and posts a ShowDialogTask to the application handler so
 * the prepared dialog is shown there. On failure it hides the progress dialog, records the exit
 * popup as shown for today, and passes a failed reply on to the original caller.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.ui.RetainUserDialog;

// 上报结果回调：成功则展示弹窗，失败则通知调用方
class RetainDialogCallback implements Callback {

    final Activity activity;
    final RetainUserDialog dialog;
    final int scene;
    final Callback callback;
    final RetainUserManager manager;

    RetainDialogCallback(RetainUserManager manager, Activity activity, RetainUserDialog dialog,
            int scene, Callback callback) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
        this.scene = scene;
        this.callback = callback;
    }

    @Override
    public void onReply(Bundle bundle, Object... obj) {
        if (bundle == null)
            return;
        int status = bundle.getInt(RetainUserManager.ACTION_KEY);
        Bundle reply;
        switch (status) {
        case RetainUserManager.ACTION_SUCCESS:
            APP.hideProgressDialog();
            IreaderApplication.getInstance().getHandler().post(new ShowDialogTask(this));
            break;
        case RetainUserManager.ACTION_FAILED:
            APP.hideProgressDialog();
            // Recording the time on failure too makes shouldShowExitDialog answer false for the
            // rest of today, so a failed report is not retried on the next exit.
            manager.markExitShown(scene);
            reply = new Bundle();
            reply.putInt(RetainUserManager.ACTION_KEY, RetainUserManager.ACTION_FAILED);
            callback.onReply(reply);
            break;
        }
    }
}
