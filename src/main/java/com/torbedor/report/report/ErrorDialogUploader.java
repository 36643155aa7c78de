/*
 * Handles warning-level reports by asking the user whether to upload. onReport posts a dialog to
 * the app handler, then blocks on lock until the dialog's listener records the choice and
 * notifies. On confirmation it shows an indeterminate progress notification and runs the inherited
 * upload. It registers itself as the callback, so either outcome cancels that notification.
 */
package com.torbedor.report.report;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.report2.ReportPackager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class ErrorDialogUploader extends ReportUploader implements ReportUploader.UploadCallback {

    private static final String DEFAULT_TIP = APP.getString(R.string.report_error_default_tip);

    /**
     * Set only when the user confirms while a network is available; the callbacks skip cancelling
     * while it is null.
     */
    private NotificationManager notificationManager;
    /**
     * Written on the dialog's thread and read by the waiting thread after wait returns. It starts
     * false, so cancelling or having no network leads to no upload.
     */
    private boolean uploadConfirmed;

    private Object lock = new Object();

    /**
     * Fixed id used both to post the progress notification and to cancel it in the callbacks.
     */
    public static final int NOTIFICATION_ID = 777;

    public ErrorDialogUploader() {
        super();
    }

    @Override
    public void onUploadSuccess() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onUploadFailure() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onReport(final ReportPackager packager) {
        // Registered before the upload so the outcome of doUpload reaches the cancel handlers
        // above.
        super.setCallback(this);
        // The dialog appears 1000 ms later on the handler's thread. This method must not run on
        // that thread, since the wait below would then keep the dialog from ever showing.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APP.showDialog(APP.getString(R.string.upload_file), packager.getArchivePath() + DEFAULT_TIP, R.array.upload_error_btn, new IDefaultFooterListener() {
                    @SuppressLint("InlinedApi")
                    @Override
                    public void onEvent(int code, Object obj) {
                        // Code 11 is taken as the upload choice; any other code counts as cancel.
                        boolean isOk = (code == 11);
                        if (isOk) {//上传
                            if (Device.getNetworkType() != DeviceInfor.NET_TYPE_NONE) {
                                // Set before the notification is built, so a failure to post it
                                // does not stop the upload.
                                uploadConfirmed = true;
                                try {
                                    notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(APP.getAppContext());
                                    builder.setContentTitle(APP.getString(R.string.report_error_upload_tip))
                                            .setSmallIcon(R.drawable.upload_to_cloud)
                                            .setPriority(NotificationCompat.PRIORITY_MIN)
                                            .setProgress(0, 0, true)
                                            .setAutoCancel(true)
                                            .setTicker(APP.getString(R.string.report_error_upload_tick))
                                            .setChannelId(NotificationChannels.getChannelId(3));
                                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                APP.showToast(APP.getString(R.string.report_upload_no_net));
                            }
                        } else {//取消
                            uploadConfirmed = false;
                        }

                        // Every branch reaches this notify, so the waiting thread is released
                        // whatever the user picks.
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }, false);
            }
        }, 1000);

        // Block until the user answers the dialog
        synchronized (lock) {
            try {
                // An interrupt ends the wait early, and the method then acts on whatever
                // uploadConfirmed holds at that moment.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (uploadConfirmed) {
            super.doUpload(packager);
        }
    }

}
