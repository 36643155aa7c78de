/*
 * Runs a foreground service that shows an ongoing reading notification built from a custom
 * RemoteViews layout, and removes it on request. onStartCommand dispatches on the intent action.
 * The show action reads the title, book id, message, cover path and cover URL extras and calls
 * showNotification; the clear action stops the foreground state and the service. showNotification
 * builds the views, click intents and Notification, then asks the image loader for the cover;
 * startForeground is reached only through updateNotification from that cover callback. The showing
 * flag and the remoteViews identity check keep a late cover response from reviving or editing a
 * notification that was cleared or replaced.
 */
package com.torbedor.iReader.read.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import channel.NotificationChannelHelper;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.EventActivity;

import bitmap.BitmapUtils;
import v4.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ReadService extends Service {
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.iReader.read.notify.shownotification";
    public static final String EXTRA_CLICK = "com.torbedor.iReader.read.notify.click";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.iReader.read.notify.clearnotification";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COVER_PATH = "coverpath";
    public static final String EXTRA_COVER_URL = "coverurl";
    public static final String EXTRA_STATUS = "status";
    /**
     * Id passed to startForeground; the same value is used on every post, so a new show replaces
     * the previous notification.
     */
    public static final int NOTIFICATION_ID = 7001002;

    public NotificationManager notificationManager;
    public String title;
    public String bookId;
    /**
     * Built once per show and reposted by updateNotification after its views are changed.
     */
    public Notification notification;
    /**
     * Set true on show and false after a clear; updateNotification checks it under the service
     * lock, so a cover arriving after a clear does not call startForeground again.
     */
    public boolean showing = true;
    public PendingIntent contentIntent;
    /**
     * Views of the current notification, replaced on every show; the cover callback compares
     * against this field to drop responses from an earlier show.
     */
    public RemoteViews remoteViews;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * Builds a two-intent back stack, with the reader activity as the task root and EventActivity
     * on top, so a tap lands in EventActivity first and the reader shows once it finishes. The
     * result is also stored in contentIntent, which showNotification and updateNotification depend
     * on.
     */
    private PendingIntent createContentIntent() {
        List<Intent> list = new ArrayList<Intent>();
        Intent topIntent = new Intent(Intent.ACTION_MAIN);
        topIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        topIntent.setClass(this, Activity_BookBrowser_TXT.class);
        topIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        list.add(topIntent);

        Intent hideIntent = new Intent();
        hideIntent.setClass(ReadService.this, EventActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        list.add(hideIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent across
        // shows rather than creating another.
        contentIntent = PendingIntent.getActivities(this, 0, list.toArray(new Intent[0]), PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Routes the exit button back to this service with the clear action; the click extra marks it
     * as a user tap, so onStartCommand records the close event.
     */
    private PendingIntent createExitIntent() {
        Intent intent = new Intent(this, ReadService.class);
        intent.setAction(ReadService.ACTION_CLEAR_NOTIFICATION);
        intent.putExtra(ReadService.EXTRA_CLICK, "click");
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(String message, String title, String cp, String url, int status) {
        int layoutId = getResId("read_notification_bar", "layout", R.layout.read_notification_bar);

        remoteViews = new RemoteViews(getPackageName(), layoutId);
        int exitId = getResId("btn_notification_exit", "id", R.id.btn_notification_exit);
        remoteViews.setOnClickPendingIntent(exitId, createExitIntent());

        int readId = getResId("btn_notification_read", "id", R.id.btn_notification_read);

        // Must run before the builder below, which reads the contentIntent field that
        // createContentIntent assigns.
        remoteViews.setOnClickPendingIntent(readId, createContentIntent());
        int smallIcon = Util.getNotificationIconId();
        Notification.Builder bui = new Notification.Builder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel; NotificationChannelHelper supplies the id.
            bui.setChannelId(NotificationChannelHelper.getChannelId(4));
        }

        notification = bui.setSmallIcon(smallIcon).setContentTitle(title)
                .setContentText(message).setContent(remoteViews)
                .setOngoing(true).setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setDefaults(8)
                .build();
        // Replaces every flag the builder set with just the ongoing flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        AudioNotificationServiceBase.adjustRemoteViews(remoteViews);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final RemoteViews views = remoteViews;
        // Requests the cover using url and cp; the error callback is empty, so after a failed load
        // nothing further happens.
        VolleyLoader.getInstance().get(url, cp, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Accepts the bitmap only if it is valid and the service still holds the exact
                // views captured in views; a response that belongs to an earlier show fails the
                // identity check and is dropped.
                if (!BitmapUtils.isInvalid(response.mBitmap) && getRemoteViews(ReadService.this) != null
                        && getRemoteViews(ReadService.this) == views) {
                    getRemoteViews(ReadService.this)
                            .setImageViewBitmap(getResId("img_notification_cover", "id", R.id.img_notification_cover),
                                    response.mBitmap);
                    updateNotification(message, title, status);
                }
            }
        }, 0, 0);
    }

    public static RemoteViews getRemoteViews(ReadService readService) {
        return readService.remoteViews;
    }

    /**
     * Removes the notification along with the foreground state, ignoring any exception from
     * stopForeground, then stops the service.
     */
    public void stopNotification() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
        stopSelf();
    }

    /**
     * Looks the resource up by name and type in the running package. When the result equals the
     * compiled id, that id is returned; otherwise the looked-up value is returned, which is 0 when
     * the name is not found.
     */
    public int getResId(String name, String conn, int id) {
        int resId = getResources().getIdentifier(name, conn, getPackageName());
        return resId == id ? id : resId;
    }

    /**
     * Fills in the title and message text and reposts the notification through startForeground. It
     * returns early until showNotification has set notificationManager and contentIntent.
     */
    public void updateNotification(String message, String title, int status) {
        if (this.notificationManager == null || contentIntent == null) {
            return;
        }
        remoteViews.setTextViewText(getResId("tex_notification_titile", "id", R.id.tex_notification_titile), title);
        remoteViews.setTextViewText(getResId("tex_notification_msg", "id", R.id.tex_notification_msg), message);

        // On Android Q and later the exit button gets a different drawable.
        if (Util.isAboveAndroidQ()) {
            int emuiId = getResId("img_tts_notification_exit_emui", "drawable", R.drawable.img_tts_notification_exit_emui);
            int iconId = getResId("btn_notification_exit", "id", R.id.btn_notification_exit);
            remoteViews.setImageViewResource(iconId, emuiId);
        }

        EventTracker.trackEvent("get_push", null);

        // The showing check and the post run under the service lock; an exception from
        // startForeground is logged, not thrown.
        synchronized (this) {
            try {
                if (!showing) {
                    return;
                }
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the notification down when the service is destroyed.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SHOW_NOTIFICATION.equals(action)) {
                showing = true;
                // title and bookId are kept in fields, while the other extras go straight to
                // showNotification.
                title = intent.getStringExtra(EXTRA_TITLE);
                bookId = intent.getStringExtra(EXTRA_ID);
                String message = intent.getStringExtra(ReadService.EXTRA_MESSAGE);
                String cp = intent.getStringExtra(EXTRA_COVER_PATH);
                String url = intent.getStringExtra(ReadService.EXTRA_COVER_URL);
                // Read with a literal key that matches EXTRA_STATUS; the value is 0 when the extra
                // is absent.
                int status = intent.getIntExtra("status", 0);
                showNotification(message, title, cp, url, status);
            } else if (ACTION_CLEAR_NOTIFICATION.equals(action)) {
                String clickType = intent.getStringExtra(EXTRA_CLICK);
                // Only the exit button's intent carries the click extra, so only a user tap is
                // tracked as a close.
                if (!TextUtils.isEmpty(clickType)) {
                    EventTracker.trackEvent("click_push", "close");
                }
                stopNotification();
                // Set after stopping, so any later cover callback stops at the showing check.
                showing = false;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
