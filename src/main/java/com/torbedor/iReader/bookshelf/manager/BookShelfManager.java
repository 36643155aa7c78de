/*
 * Shows the ask at most once per type, recording that flag in SPHelperTemp before the dialog is
 * built. Confirming hands off to NotificationPermissionHelper.requestPermission, whose callback
 * reports the permission state as it stands afterwards, and cancelling reports false.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.app.AlertDialog;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NotificationPermissionHelper;
import com.vellelor.cata.zyts.R;

/**
 * The main screen's asks about the shelf's reminders: once per place (type), while the app may
 * not post notifications, it asks the user to turn them on and says whether they are on after the
 * request.
 */
public class BookShelfManager {
    public static final BookShelfManager INSTANCE = new BookShelfManager();

    /**
     * The type is appended to this prefix, so type 2 reads and writes
     * "notification_apply_dialog_shown_2" and each place keeps its own flag.
     */
    private static final String KEY_NOTIFICATION_APPLY_SHOWN = "notification_apply_dialog_shown_";

    public void showNotificationApplyDialog(int type, final Activity activity,
                                            final PluginRely.IPluginOnNotificationApplyDialogListener listener) {
        if (activity == null || activity.isFinishing()
                || NotificationPermissionHelper.isNotificationEnabled(activity)
                || SPHelperTemp.getInstance().getBoolean(KEY_NOTIFICATION_APPLY_SHOWN + type, false)) {
            return;
        }
        // The flag is stored before the dialog appears, so a dialog closed with neither button
        // (back, or touching outside) still counts as shown for this type.
        SPHelperTemp.getInstance().setBoolean(KEY_NOTIFICATION_APPLY_SHOWN + type, true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notification_apply_title)
                .setMessage(R.string.notification_apply_message)
                .setPositiveButton(R.string.notification_apply_confirm, (dialog, which) ->
                        NotificationPermissionHelper.requestPermission(activity, () -> {
                            if (listener != null) {
                                // The permission is checked again once the request returns, so the
                                // listener hears the real state rather than assuming the user
                                // granted it.
                                listener.onConfirmResult(NotificationPermissionHelper.isNotificationEnabled(activity));
                            }
                        }))
                .setNegativeButton(R.string.notification_apply_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirmResult(false);
                    }
                })
                .show();
    }
}
