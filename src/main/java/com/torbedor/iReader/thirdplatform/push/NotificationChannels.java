/*
 * Maps a notification type to an Android notification channel id and makes sure that channel
 * exists before the id is used. getChannelId picks the id and calls the matching create method. On
 * Android O and above, that method builds the channel once, caches it in a static field and
 * registers it with the system NotificationManager. Below O the create methods return at once and
 * only the id is used. Each channel has a fixed id, display name and importance.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

public class NotificationChannels {
    /**
     * Channel ids are strings while the TYPE_ constants are ints; the string ids are what the
     * system uses to identify each channel.
     */
    private static final String CHANNEL_ID_AUDIO = "2";
    private static final String CHANNEL_NAME_AUDIO = "音频通知";
    public static final int TYPE_AUDIO = 2;

    private static final String CHANNEL_ID_READ_TIP = "4";
    private static final String CHANNEL_NAME_READ_TIP = "阅读提示";
    /**
     * TYPE_ACTIVITY has no case of its own in getChannelId and reaches the activity channel
     * through the default branch.
     */
    public static final int TYPE_ACTIVITY = 1;
    private static final String CHANNEL_ID_ACTIVITY = "1";
    private static final String CHANNEL_NAME_ACTIVITY = "活动通知";
    public static final int TYPE_PROGRESS = 3;
    private static final String CHANNEL_ID_PROGRESS = "3";
    private static final String CHANNEL_NAME_PROGRESS = "进度通知";

    public static final int TYPE_CONTINUE_READ = 5;
    private static final String CHANNEL_ID_CONTINUE_READ = "5";
    private static final String CHANNEL_NAME_CONTINUE_READ = "继续阅读提示";


    /**
     * Each field caches its channel once created, so later create calls skip building and
     * registering it; volatile makes a written channel visible to other threads.
     */
    private static volatile NotificationChannel activityChannel;
    private static volatile NotificationChannel audioChannel;
    private static volatile NotificationChannel readTipChannel;
    private static volatile NotificationChannel continueReadChannel;
    /**
     * Type 4 selects the read-tip channel with id 4, not the continue-read channel, which is type
     * 5.
     */
    public static final int ACTIVITY_TYPE_CONTINUE = 4;
    private static volatile NotificationChannel progressChannel;

    public static String getChannelId(int type) {
        // The activity id is the starting value, so any type without a case, such as TYPE_ACTIVITY
        // or an unknown value like 0 or 99, gets channel 1.
        String id = CHANNEL_ID_ACTIVITY;
        switch (type) {
            case TYPE_AUDIO:
                id = CHANNEL_ID_AUDIO;
                // The id is returned even when the create call does nothing, so callers get the
                // same id on every API level.
                createAudioChannel();
                break;
            case ACTIVITY_TYPE_CONTINUE:
                id = CHANNEL_ID_READ_TIP;
                createReadTipChannel();
                break;
            case TYPE_PROGRESS:
                id = CHANNEL_ID_PROGRESS;
                createProgressChannel();
                break;
            case TYPE_CONTINUE_READ:
                id = CHANNEL_ID_CONTINUE_READ;
                createContinueReadChannel();
                break;
            default:
                createActivityChannel();
                break;
        }
        return id;
    }

    private static void createContinueReadChannel() {
        // NotificationChannel exists only from API 26 (O). Earlier versions have no channels, so
        // there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (continueReadChannel == null) {
            // Built at low importance and then raised to high inside the try block; if
            // setImportance throws, the channel is still registered at low importance.
            continueReadChannel = new NotificationChannel(CHANNEL_ID_CONTINUE_READ,
                    CHANNEL_NAME_CONTINUE_READ,
                    NotificationManager.IMPORTANCE_LOW);
            try {
                continueReadChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            } catch (Exception e) {
            }
            // The app-wide context is used because these static methods receive none. If the
            // manager is null the channel is not registered, but the field is already set, so
            // later calls will not try again.
            NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(continueReadChannel);
            }
        }

    }

    private static void createActivityChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (activityChannel == null) {
            // SuppressLint silences lint's WrongConstant check on this constructor call.
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_ACTIVITY,
                    CHANNEL_NAME_ACTIVITY, NotificationManager.IMPORTANCE_DEFAULT);
            activityChannel = mChannel;
            NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

    }

    private static void createReadTipChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (readTipChannel == null) {
            // Read-tip notifications use low importance and keep it; unlike the audio and
            // continue-read channels, nothing raises it.
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_READ_TIP,
                    CHANNEL_NAME_READ_TIP, NotificationManager.IMPORTANCE_LOW);
            readTipChannel = mChannel;
            NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

    }


    private static void createAudioChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (audioChannel == null) {
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_AUDIO,
                    CHANNEL_NAME_AUDIO, NotificationManager.IMPORTANCE_LOW);
            audioChannel = mChannel;
            try {
                // Public lockscreen visibility lets the notification show on the lock screen, and
                // importance is raised from low to high. If either call throws, the rest of the
                // block is skipped but the channel is still registered.
                audioChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                audioChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            } catch (Exception e) {
            }
            NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

    }

    private static void createProgressChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (progressChannel == null) {
            // Progress notifications also stay at low importance.
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_PROGRESS,
                    CHANNEL_NAME_PROGRESS, NotificationManager.IMPORTANCE_LOW);
            progressChannel = mChannel;
            NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

    }
}
