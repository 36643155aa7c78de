/*
 * Turns the notices queued in NoticeManager into system notifications. Call setNotificationManager
 * before init and startNotify; without a manager, both return at once. init registers the channel
 * on Android O and later. startNotify posts each queued notice with its kind as the id, then
 * removes it from the queue.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

/**
 * Shows the notices that NoticeManager holds in the system notification bar, one notification
 * per notice kind (the kind is the notification id). Tapping one opens the app.
 */
public class NoticeHelper {
    /**
     * The builder also uses this id on O and later; on those versions a notification sent to a
     * channel that was never created is not shown.
     */
    static final String CHANNEL_ID = "notice";
    private final Context context;
    private NotificationManager notificationManager;

    public NoticeHelper(Context context) {
        this.context = context;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /** Creates the notification channel that the notices go to. */
    public void init() {
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app's label names the channel in the system settings.
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /** Posts every notice that is waiting, then lets NoticeManager forget them. */
    public void startNotify() {
        if (notificationManager == null) {
            return;
        }
        // This is a copy, so removing each notice inside the loop does not disturb the iteration.
        Map<Integer, NotificationItem> notices = NoticeManager.getInstance().getNotices();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (Map.Entry<Integer, NotificationItem> entry : notices.entrySet()) {
            NotificationItem item = entry.getValue();
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(item.mTitle)
                    .setContentText(item.mContent)
                    .setAutoCancel(true);
            if (launch != null) {
                // The kind doubles as the request code, so each kind keeps its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE is required
                // when targeting Android 12.
                builder.setContentIntent(PendingIntent.getActivity(context, entry.getKey(), launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Reusing the kind as the id replaces any earlier notification of the same kind still
            // in the bar.
            notificationManager.notify(entry.getKey(), builder.build());
            NoticeManager.getInstance().removeNotice(entry.getKey());
        }
    }
}
