/*
 * Shows a persistent "continue reading" notification as a foreground service, with a title, a
 * message, a cover image and a hide button. The static showNotification and hideNotification start
 * the service with ACTION_SHOW or ACTION_HIDE. onStartCommand sends those to showFromIntentExtras,
 * which tears down any earlier notification and then builds and posts a new one, or to
 * teardown(true), which cancels it and stops the service. The fields notification, remoteViews and
 * hideReceiver hold the current notification's state, and a late cover-image callback only applies
 * if its views are still the current ones.
 */
package com.torbedor.iReader.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.jjBjNjNBj.ExposeClickEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.activity.EventActivity;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class NotificationForegroundService extends Service {

    /**
     * These actions serve as service start actions and as broadcast actions: ACTION_SHOW is
     * broadcast on first show through ActionManager, and ACTION_HIDE is sent by the notification's
     * hide button.
     */
    public static final String ACTION_SHOW = "com.dj.book.notification.show";
    public static final String ACTION_HIDE = "com.dj.book.notification.hide";
    public static final String ACTION_CONTENT_CLICK = "com.dj.book.notification.content.click";

    /**
     * Holds one of the STATE_ values. It is written by the static helpers on the caller's thread
     * and by onDestroy, hence volatile.
     */
    public static volatile int serviceState = -1;

    /**
     * One id shared by startForeground and cancel, so posting, refreshing and cancelling all
     * target the same notification.
     */
    public static final int NOTIFICATION_ID = 7001003;
    public static final String EXTRA_ACTIVITY_CLASS = "activity_class";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COVER = "cover";

    public static final int STATE_STOPPED = -1;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SHOWING = 5;

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every show reuses the same broadcast
     * PendingIntent rather than piling up new ones.
     */
    private PendingIntent createHidePendingIntent(Context context) {
        Intent intent = new Intent(ACTION_HIDE);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * getActivities launches both intents as one stack. The caller's activity, started as a
     * launcher entry, sits underneath, and EventActivity, carrying ACTION_CONTENT_CLICK, is on
     * top, so closing EventActivity returns to the reading activity.
     */
    private PendingIntent createContentPendingIntent(Context context, String activityClassName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setClassName(context, activityClassName);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent transitIntent = new Intent();
        transitIntent.setClass(context, EventActivity.class);
        transitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        transitIntent.setAction(ACTION_CONTENT_CLICK);
        Intent[] intentArray = {mainIntent, transitIntent};
        return PendingIntent.getActivities(context, 0, intentArray, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A fresh RemoteViews per show, so nothing set on an earlier notification's views carries
     * over.
     */
    private RemoteViews createNotificationViews() {
        return new RemoteViews(getPackageName(),
                R.layout.layout_notification_background_2);
    }

    /**
     * 隐藏通知
     */
    public static void hideNotification(Context context) {
        // Only sends the hide request when the service is already running, so hiding never starts
        // a stopped service; start failures go to CrashHandler with a label.
        if (APP.isServiceRunning(context, NotificationForegroundService.class)) {
            Intent hideIntent = new Intent(context, NotificationForegroundService.class);
            hideIntent.setAction(ACTION_HIDE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(hideIntent);
                } else {
                    context.startService(hideIntent);
                }
            } catch (Exception ignore) {
                CrashHandler.throwCustomCrash("start BackgroundService exception", ignore);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        // Marks the service as stopped so the static serviceState reflects destruction, whichever
        // path stopped it.
        super.onDestroy();
        LOG.I("NotificationForegroundService", "NotificationForegroundService#onDestroy   服务销毁");
        serviceState = STATE_STOPPED;
    }

    private Notification buildNotification(RemoteViews remoteViews, PendingIntent pendingIntent) {
        // Ongoing keeps the user from swiping it away; the same custom views serve as the
        // collapsed content and, below, as the heads-up view.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(Util.getNotificationIconId())
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomHeadsUpContentView(remoteViews);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel; this one comes from
            // NotificationChannels.getChannelId(5).
            builder.setChannelId(NotificationChannels.getChannelId(5));
        }

        return builder.build();
    }

    /**
     * Non-null only between buildAndPostNotification and teardown; the delayed cover callback
     * compares its views to remoteViews to tell whether its notification is still current.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    private HideReceiver hideReceiver;

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerHideReceiver() {
        // Keeps a single registration; unregisterHideReceiver resets the field to null, so the
        // next show registers again.
        if (hideReceiver != null) {
            return;
        }
        hideReceiver = new HideReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HIDE);
        // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hideReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hideReceiver, intentFilter);
        }
    }

    public static void showNotification(Activity activity, int bookType, int bookId,
                                        String title, String message, String coverUrl) {
        Intent intent = new Intent(activity, NotificationForegroundService.class);
        intent.setAction(ACTION_SHOW);
        // The launching activity's class name becomes the target of the content-click stack built
        // in createContentPendingIntent.
        intent.putExtra(EXTRA_ACTIVITY_CLASS, activity.getClass().getName());
        intent.putExtra(EXTRA_TYPE, bookType);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_COVER, coverUrl);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            // Set as soon as the start request is accepted, before the service has built anything;
            // a failed start sets STATE_STOPPED instead.
            serviceState = STATE_SHOWING;
        } catch (Exception ignore) {
            CrashHandler.throwCustomCrash("DJ_CRASH_show BackgroundService exception", ignore);
            serviceState = STATE_STOPPED;
        }
    }

    /**
     * Cancels by NOTIFICATION_ID; any failure is only logged, so teardown continues.
     */
    private void cancelNotification() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE
            );
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * A show without extras is ignored. Otherwise teardown(false) cancels the old notification and
     * receiver but keeps the service alive for the replacement; build errors are swallowed.
     */
    private void showFromIntentExtras(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        teardown(false);
        try {
            buildAndPostNotification(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * startForeground with the same id updates a notification already posted. isFirstShow keeps
     * the ACTION_SHOW broadcast to the initial post, so cover refreshes do not repeat it.
     */
    private void startForegroundNotification(Notification notification, boolean isFirstShow) {
        try {
            this.startForeground(NOTIFICATION_ID, notification);
            if (isFirstShow) {
                ActionManager.sendBroadcast(new Intent(ACTION_SHOW));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void unregisterHideReceiver() {
        if (hideReceiver == null) {
            return;
        }
        this.unregisterReceiver(this.hideReceiver);
        hideReceiver = null;
    }

    /**
     * Clearing remoteViews here makes any pending cover callback see a mismatch and skip. Only the
     * hide path passes true to also stop the service.
     */
    private void teardown(boolean stopService) {
        if (notification != null) {
            cancelNotification();
            remoteViews = null;
            notification = null;
        }
        unregisterHideReceiver();
        if (stopService) {
            this.stopSelf();
        }
    }

    private void buildAndPostNotification(Bundle bundle) {
        RemoteViews views = createNotificationViews();
        views.setTextViewText(R.id.id_title, bundle.getString(EXTRA_TITLE));
        views.setTextViewText(R.id.id_msg, bundle.getString(EXTRA_MESSAGE));
        views.setOnClickPendingIntent(R.id.id_hide, createHidePendingIntent(this));
        views.setViewVisibility(R.id.id_read, View.VISIBLE);
        views.setTextViewText(R.id.id_read, "继续阅读");
        // The default shelf cover shows until, and unless, the remote cover loads.
        views.setImageViewResource(R.id.id_cover, R.drawable.cover_default_shelf);

        String coverUrl = bundle.getString(EXTRA_COVER);
        // An empty or null URL skips loading. The cover is requested at 33 by 44 dp converted to
        // pixels, in ARGB_8888.
        if (!TextUtils.isEmpty(coverUrl)) {
            final int width = Util.dipToPixel2(this, 33);
            final int height = Util.dipToPixel2(this, 44);
            PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isCache) {
                    // The update runs 400 ms later on the application handler, by which time the
                    // fields below have been assigned.
                    IreaderApplication.getInstance().getHandler()
                            .postDelayed(() -> {
                                // Compares the field with its own views, so it only touches a
                                // notification that is still current. A teardown within the 400 ms
                                // delay makes this a no-op.
                                if (!BitmapUtil.isInvalidBitmap(response) && remoteViews == views) {
                                    // Rounds the corners with a 3 dp radius, then re-posts the
                                    // stored notification, built from these views, with
                                    // isFirstShow false so no second show broadcast goes out.
                                    remoteViews.setImageViewBitmap(R.id.id_cover,
                                            BitmapUtil.toRoundCornerBitmap(response, Util.dipToPixel2(NotificationForegroundService.this, 3)));
                                    if (notification != null) {
                                        startForegroundNotification(notification, false);
                                    }
                                }
                            }, 400);
                }

                // On failure the default cover set above stays.
                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {
                }
            }, width, height, Bitmap.Config.ARGB_8888);
        }

        // The content click opens the activity class that showNotification recorded.
        final Notification notification = buildNotification(views,
                createContentPendingIntent(this, bundle.getString(EXTRA_ACTIVITY_CLASS))
        );
        // The notification is posted first and only then recorded in the fields that teardown and
        // the cover callback read.
        startForegroundNotification(notification, true);
        this.notification = notification;
        remoteViews = views;

        // Reports a "show" exposure event for this notification.
        new ExposeClickEvent("notification_fs", "show", "", "", 0, 0)
                .report(false);

        // The hide receiver is registered last, once a notification is up.
        registerHideReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing or unknown action does nothing beyond the default return.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // 显示通知
                    case ACTION_SHOW:
                        showFromIntentExtras(intent.getExtras());
                        break;
                    // 隐藏通知
                    case ACTION_HIDE:
                        teardown(true);
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles ACTION_HIDE broadcasts from the hide button. It asks for a hide through
     * hideNotification, which only acts if the service runs, cancels the notification directly,
     * stops the service, and rebroadcasts the intent through ActionManager for other listeners.
     */
    private class HideReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_HIDE.equals(intent.getAction())) {
                hideNotification(context);
                cancelNotification();
                stopSelf();
                ActionManager.sendBroadcast(intent);
            }
        }
    }
}
