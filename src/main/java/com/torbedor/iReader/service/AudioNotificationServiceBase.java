/*
 * Keeps a playback service in the foreground with a media-control notification, for subclasses
 * that supply a play type, intent action names and broadcast suffixes. onStartCommand dispatches
 * on the intent action: the start action builds the notification in showNotification, and
 * updatePlayState then posts it through startForeground; the status action redraws the play button
 * and the prev/next icons; the stop and pause actions drop the foreground notification and release
 * the wake and Wi-Fi locks. A server-provided action button is fetched once and applied to both
 * layouts by setupActionButton. The static fields currentType, currentSourceKey and foregroundId
 * are shared by every subclass, so only the most recently started play type keeps posting the
 * notification.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.config.ConfigSwitch;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.ui.activity.EventActivity;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for one player's notification service; each concrete subclass differs only through
 * the abstract getters declared near the end.
 */
@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Intent extra keys read by onStartCommand: the start action reads all of them, while the
     * status action reads only status, hasPre and hasNext; missing flags default to true and a
     * missing status defaults to 0, which is not playing.
     */
    public static final String KEY_HAS_NEXT = "hasNext";
    public static final String KEY_HAS_PRE = "hasPre";
    public static final String KEY_TITLE = "title";
    public static final String KEY_COVER_PATH = "coverpath";
    public static final String KEY_COVER_URL = "coverurl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";

    /**
     * Marks a status or play type that has not been set yet.
     */
    private static final int UNSET_VALUE = -1;
    /**
     * Every startForeground call here passes this id, so each post replaces the earlier
     * notification instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 7001001;

    private NotificationManager notificationManager;

    /**
     * Built by showNotification and null until the first start action; updatePlayState returns
     * early while it is null.
     */
    private Notification notification;
    private RemoteViews smallRemoteViews;
    private RemoteViews bigRemoteViews;
    /**
     * Play state last drawn, so a status intent that does not change it causes no redraw.
     */
    private boolean isPlaying;
    /**
     * Static text colors, set to white by the view helpers on the one device model that the model
     * check matches.
     */
    private static int titleColor;
    private static int msgColor;

    /**
     * Cleared by the stop and pause actions; while false, updatePlayState and setupActionButton
     * change nothing, and the next start action re-arms the item report.
     */
    private boolean isServiceActive = true;
    /**
     * Status from the last start or status intent, replayed after the cover loads and after a
     * configuration change.
     */
    private int lastStatus = UNSET_VALUE;
    private AlarmManager alarmManager;
    /**
     * True until the first config request is sent; the request listener sets it back to true on
     * event type 0, so the next showNotification requests again.
     */
    private boolean needsConfigFetch = true;
    /**
     * Last body passed to setupActionButton, reapplied by later showNotification calls that do not
     * fetch.
     */
    private JSONObject extraConfig;
    /**
     * Allows one get_Item event per activation of the service.
     */
    private boolean shouldReportItem = true;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    /**
     * Icon alphas for the prev/next buttons: 255 draws them fully opaque, and 60 dims them when
     * there is no previous or next item.
     */
    private int disabledAlpha = 60;
    private int enabledAlpha = 255;
    private boolean hasPrevious = true;
    private boolean hasNextItem = true;
    /**
     * Opens the subclass's activity; updatePlayState does nothing while this is null.
     */
    private PendingIntent contentIntent;

    /**
     * Returns true, so showNotification builds the custom RemoteViews layout and updatePlayState
     * takes its first branch.
     */
    public static boolean isSupported()
    {
        return true;
    }

    /**
     * Created lazily by their getters, and only on API 24 or later; on older versions they stay
     * null.
     */
    private Notification.Action pauseAction;
    private Notification.Action playAction;
    private Notification.Action closeAction;

    /**
     * Filled on the first call to getAlphaBitmap or getDrawableBitmap, then kept for the life of
     * the process.
     */
    private static ColorStateList tintColorList;

    /**
     * Set by each of the three static view helpers from the device-model check.
     */
    private static boolean isOppoDevice;


    /**
     * Returns white on the matched device model; otherwise it returns the info-style text color on
     * API 19 and below and the title-style text color above.
     */
    private static ColorStateList getTintColorList()
    {
        if (isOppoDevice) {
            return ColorStateList.valueOf(Color.WHITE);
        }
        return android.os.Build.VERSION.SDK_INT <= 19 ? getTextColor(false) : getTextColor(true);
    }

    /**
     * Play type of the service that last called startForeground, or -1 when none; a stopping
     * service resets it only when the value matches its own type.
     */
    public static int foregroundId = -1;
    /**
     * Type and stop action of the most recently started player, shared by all subclasses and used
     * to hand off when a different type starts.
     */
    private static int currentType = UNSET_VALUE;
    private static String currentSourceKey;


    /**
     * The order matters: it builds the content intent and the notification, then updatePlayState
     * posts it, then it either fetches the button config or reapplies the cached one, and finally
     * it reports the item once per activation.
     */
    private void showNotification(String message, String title, String path, String url, int status, Bundle bundle, boolean hasPre, boolean hasNext)
    {
        // The cover is requested at 48dp by 48dp.
        int iconSize = Util.dipToPixel2(AudioNotificationServiceBase.this, 48);
        int width = Util.dipToPixel2(AudioNotificationServiceBase.this, 48);
        Intent intent = new Intent();
        // For play type 3 the activity intent is tagged with a source extra; a Bundle is created
        // only here when the extras are null.
        if (getPlayType() == 3) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("notification_source", "notification_source");
        }
        intent.setClass(AudioNotificationServiceBase.this, getActivityClass());
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means each start action replaces the extras of
        // the same pending intent, so the latest bundle wins.
        contentIntent = PendingIntent.getActivity(AudioNotificationServiceBase.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This branch runs only when isSupported is false on API 24 or later; the compact view
        // shows action 0 (pause) and action 1 (close).
        if (!isSupported() && android.os.Build.VERSION.SDK_INT >= 24) {
            Notification.Builder mediaBuilder = new Notification.Builder(AudioNotificationServiceBase.this).setVisibility(Notification.VISIBILITY_PUBLIC).setSmallIcon(Util.getNotificationIconId()).setContentTitle(title).setContentText(message).setAutoCancel(false).setOngoing(true).setActions(getPauseAction(), getCloseAction()).setContentIntent(contentIntent).setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1)).setColor(Color.parseColor("#FFFFFF"));
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                mediaBuilder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = mediaBuilder.build();
        } else {
            // The big layout carries the prev, play and next buttons, while the small layout has
            // only the play button.
            bigRemoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
            smallRemoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar_small);
            // Each button sends a broadcast whose action is the package name plus the subclass
            // suffix; the actions differ, so the shared request code 0 still yields separate
            // pending intents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getPlayActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_notification_play, pendingIntent);

            PendingIntent prePendingIntent = PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getPreActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_pre_play, prePendingIntent);

            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getNextActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            bigRemoteViews.setOnClickPendingIntent(R.id.btn_next_play, nextPendingIntent);

            bigRemoteViews.setTextViewText(R.id.tex_notification_titile, title);
            bigRemoteViews.setTextViewText(R.id.tex_notification_msg, message);

            PendingIntent smallPendingIntent = PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getPlayActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            smallRemoteViews.setOnClickPendingIntent(R.id.btn_notification_play, smallPendingIntent);
            smallRemoteViews.setTextViewText(R.id.tex_notification_titile, title);
            smallRemoteViews.setTextViewText(R.id.tex_notification_msg, message);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(AudioNotificationServiceBase.this);
            builder.setSmallIcon(Util.getNotificationIconId()).setContentTitle(title).setContentText(message);
            // On API 24 or later the small view is the content view; the big view becomes the
            // expanded view when the config switch is on, and otherwise it replaces the collapsed
            // view. Older versions show only the small view.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                builder.setContent(smallRemoteViews);
                if (ConfigSwitch.isBigContentViewEnabled()) {
                    builder.setCustomBigContentView(bigRemoteViews);
                } else {
                    builder.setCustomContentView(bigRemoteViews);
                }
            } else {
                builder.setContent(smallRemoteViews);
            }
            // The compat builder sets channel 2 whatever the API level.
            builder.setOngoing(true).setPriority(Notification.PRIORITY_MAX).setVisibility(Notification.VISIBILITY_PUBLIC).setAutoCancel(false).setContentIntent(contentIntent).setChannelId(NotificationChannels.getChannelId(2));
            notification = builder.build();

            // These calls change the view objects after build; the notification keeps references
            // to them, so the images appear on the next startForeground.
            applyButtonImages(bigRemoteViews);
            setupPausedViews(smallRemoteViews);

            // The cover loads asynchronously from the url and path; load errors are ignored and
            // the notification simply has no cover.
            VolleyLoader.getInstance().get(url, path, new ImageListener()
            {

                @Override
                public void onErrorResponse(ErrorVolley error)
                {

                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate)
                {

                    // An invalid bitmap is skipped, which leaves the cover image unchanged.
                    if (BitmapUtil.isBitmapInvalid(response.mBitmap)) {
                        return;
                    }
                    // Both covers get 3dp rounded corners, then the notification is forcibly
                    // re-posted with the last status and the stored prev/next flags.
                    if (bigRemoteViews != null || smallRemoteViews != null) {
                        if (bigRemoteViews != null) {
                            bigRemoteViews.setImageViewBitmap(R.id.img_notification_cover, TtsUtils.toRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                        }
                        if (smallRemoteViews != null) {
                            smallRemoteViews.setImageViewBitmap(R.id.img_notification_cover, TtsUtils.toRoundedBitmap(response.mBitmap, Util.dipToPixel2(3)));
                        }
                        updatePlayState(lastStatus, true, hasPrevious, hasNextItem);

                    }
                }

            }, iconSize, width);
        }
        // Assigned only here, so updatePlayState does nothing before the first showNotification.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // forceUpdate is true, so the notification is posted even when isPlaying already matches
        // the status.
        updatePlayState(status, true, hasPre, hasNext);
        // Only the first call fetches; later calls reuse extraConfig, and setupActionButton posts
        // the notification again.
        if (needsConfigFetch) {
            fetchNotificationConfig();
            needsConfigFetch = false;
        } else {
            if (extraConfig != null) {
                setupActionButton(extraConfig, smallRemoteViews);
                setupActionButton(extraConfig, bigRemoteViews);
            }
        }

        // A JSONException is swallowed and the event is still sent with whatever fields were
        // already added.
        if (shouldReportItem) {
            JSONObject json = new JSONObject();
            try {
                json.put("item_type", "book");
                putItemInfo(getPlayType(), json);
            } catch (JSONException e) {
            }
            MineRely.sensorsTrack("get_Item", json);
            shouldReportItem = false;

        }
    }

    /**
     * Reads android:textColor from the NotificationTitle or the NotificationInfo style through the
     * app theme, and recycles the TypedArray before returning.
     */
    private static ColorStateList getTextColor(boolean isTitle)
    {
        int[] attrs = new int[] { android.R.attr.textColor };
        int attr = isTitle ? R.style.NotificationTitle : R.style.NotificationInfo;
        TypedArray typedArray = APP.getAppContext().getTheme().obtainStyledAttributes(attr, attrs);
        ColorStateList colorList = typedArray.getColorStateList(0);
        typedArray.recycle();
        return colorList;
    }


    /**
     * A null view does nothing; otherwise the play button always gets the pause image, and on the
     * matched device model both texts turn white.
     */
    public static void setupPausedViews(RemoteViews rvs)
    {
        isOppoDevice = isOppoA33Device();
        if (rvs != null) {
            if (isOppoDevice) {
                titleColor = Color.WHITE;
                msgColor = Color.WHITE;
                rvs.setTextColor(R.id.tex_notification_titile, titleColor);
                rvs.setTextColor(R.id.tex_notification_msg, msgColor);
            }
            rvs.setImageViewBitmap(R.id.btn_notification_play, getDrawableBitmap(R.drawable.img_tts_notification_pause));
        }
    }

    /**
     * Fits another notification layout (one with the same title and message views) to the device:
     * on the OPPO A33 its title and message are white, as in these players' layouts.
     */
    public static void adjustRemoteViews(RemoteViews rvs)
    {
        isOppoDevice = isOppoA33Device();
        if (rvs != null && isOppoDevice) {
            titleColor = Color.WHITE;
            msgColor = Color.WHITE;
            rvs.setTextColor(R.id.tex_notification_titile, titleColor);
            rvs.setTextColor(R.id.tex_notification_msg, msgColor);
        }
    }

    /**
     * Sets the prev, next and play button images, the last one to the pause image;
     * showNotification uses it for the big layout.
     */
    public static void applyButtonImages(RemoteViews rvs)
    {
        isOppoDevice = isOppoA33Device();
        if (rvs != null) {
            if (isOppoDevice) {
                titleColor = Color.WHITE;
                msgColor = Color.WHITE;
                rvs.setTextColor(R.id.tex_notification_titile, titleColor);
                rvs.setTextColor(R.id.tex_notification_msg, msgColor);
            }
            rvs.setImageViewBitmap(R.id.btn_pre_play, getDrawableBitmap(R.drawable.img_tts_notification_pre));
            rvs.setImageViewBitmap(R.id.btn_next_play, getDrawableBitmap(R.drawable.img_tts_notification_next));
            rvs.setImageViewBitmap(R.id.btn_notification_play, getDrawableBitmap(R.drawable.img_tts_notification_pause));
        }
    }

    /**
     * It always acquires the locks first, but posts the notification only if this service's type
     * is still currentType and a notification exists; any exception is swallowed.
     */
    private void startForegroundIfNeeded()
    {
        try {
            acquireLocks(APP.getAppContext());
            if (getPlayType() == currentType) {
                if (notification != null) {
                    startForeground(NOTIFICATION_ID, notification);
                    foregroundId = getPlayType();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * It needs the manager, the content intent and the notification to be set and the service to
     * be active, and it redraws only when the play state changes or forceUpdate is set. For
     * example, status 3 while isPlaying is false shows the pause icon, and a later status 2 shows
     * the play icon.
     */
    private void updatePlayState(int status, boolean forceUpdate, boolean hasPre, boolean hasNext)
    {
        if (notificationManager == null || contentIntent == null) {
            return;
        }
        if (notification == null || !isServiceActive) {
            return;
        }
        // status 3 means playing
        boolean isPlaying = status == 3;
        if (this.isPlaying != isPlaying || forceUpdate) {
            this.isPlaying = isPlaying;
            hasPrevious = hasPre;
            hasNextItem = hasNext;
            // The condition reduces to isSupported() or API level below 24.
            if (isSupported() || !isSupported() && android.os.Build.VERSION.SDK_INT < 24) {
                if (isPlaying) {
                    bigRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                } else {
                    bigRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                    smallRemoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                }
                Bitmap preIcon = getAlphaBitmap(R.drawable.img_tts_notification_pre, hasPrevious ? enabledAlpha : disabledAlpha);
                bigRemoteViews.setImageViewBitmap(R.id.btn_pre_play, preIcon);
                Bitmap nextIcon = getAlphaBitmap(R.drawable.img_tts_notification_next, hasNextItem ? enabledAlpha : disabledAlpha);
                bigRemoteViews.setImageViewBitmap(R.id.btn_next_play, nextIcon);

            } else if (android.os.Build.VERSION.SDK_INT >= 24) {
                // In the media-style branch, slot 0 switches between the pause and play actions.
                if (notification.actions != null) {
                    notification.actions[0] = status == 3 ? getPauseAction() : getPlayAction();
                }
            }

            // This shares the instance monitor with acquireLocks and releaseLocks, and it posts
            // only while this service's type is still currentType, so a superseded player stops
            // refreshing the foreground notification.
            synchronized (this) {
                try {
                    if (getPlayType() == currentType) {
                        startForeground(NOTIFICATION_ID, notification);
                        foregroundId = getPlayType();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The config is cached before the guard checks, so it is stored even when the service is
     * inactive or the view is null. It reads buttonConf's content, url and jumpType (default 0):
     * empty content hides the button, and an empty url removes its click action.
     */
    private void setupActionButton(JSONObject jsonObj, RemoteViews remoteViews)
    {
        extraConfig = jsonObj;
        if (!isServiceActive) {
            return;
        }
        if (remoteViews == null) {
            return;
        }
        JSONObject tObj = null;
        if (jsonObj != null) {
            tObj = jsonObj.optJSONObject("buttonConf");

        }
        if (tObj == null) {
            return;
        }
        String content = tObj.optString("content");
        String url = tObj.optString("url");
        int jumpType = tObj.optInt("jumpType");
        remoteViews.setViewVisibility(R.id.id_action, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        remoteViews.setTextViewText(R.id.id_action, content);
        if (!TextUtils.isEmpty(url)) {
            JSONObject object = new JSONObject();
            try {
                object.put("button", content);
                object.put("item_type", "button");
                putItemInfo(getPlayType(), object);
            } catch (JSONException e) {
            }
            // jumpType is the request code, so buttons with different jump types get separate
            // pending intents.
            PendingIntent contentIntent = buildJumpIntent(AudioNotificationServiceBase.this, jumpType, url, object);
            remoteViews.setOnClickPendingIntent(R.id.id_action, contentIntent);
        } else {
            remoteViews.setOnClickPendingIntent(R.id.id_action, null);
        }
        // It posts the updated notification and then calls startForegroundIfNeeded, which acquires
        // the locks and posts once more.
        if (getPlayType() == currentType) {
            startForeground(NOTIFICATION_ID, notification);
            foregroundId = getPlayType();
            startForegroundIfNeeded();
        }
    }

    /**
     * Clears foregroundId only if it belongs to this play type, releases the locks, then removes
     * the notification with stopForeground(true), swallowing any exception.
     */
    private void stopForegroundNotification()
    {
        if (foregroundId == getPlayType()) {
            foregroundId = -1;
        }
        releaseLocks();
        try {
            super.stopForeground(true);
        } catch (Exception e) {
        }
    }

    /**
     * Matches the upper-cased model number exactly against the list; an empty model number gives
     * false.
     */
    private static final boolean isOppoA33Device()
    {
        final String models[] = { "OPPO A33" };
        boolean ret = false;
        String mModelNumber = DeviceInfor.mModelNumber;
        if (!TextUtils.isEmpty(mModelNumber)) {
            String upperModel = mModelNumber.toUpperCase();
            for (int i = 0; i < models.length; i++) {
                if (TextUtils.equals(upperModel, models[i])) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The foreground notification and the locks are dropped before stopSelf ends the service.
     */
    private void stopPlayback()
    {
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * Opens EventActivity in a new task, carrying the click_Item event id, the event JSON, and the
     * jump type and url.
     */
    private PendingIntent buildJumpIntent(Context context, int jumpType, String url, JSONObject object)
    {
        Intent intent = new Intent();
        intent.setClass(context, EventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventData", object.toString());
        intent.putExtra("eventId", "click_Item");
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("jumpUrl", url);
        return PendingIntent.getActivity(context, jumpType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // pageType 2: audiobook player, 3: TTS player
    private static void putItemInfo(int pageType, JSONObject json) throws JSONException
    {
        // The block and position fields are always written; only types 2 and 3 add a content label
        // and the book and chapter ids, and the ids are skipped when no current chapter or bean
        // exists.
        json.put("block", "item");
        json.put("position", "系统通知栏");
        switch (pageType) {
            case 2:
                json.put("content", "听书播放器");
                ChapterBean voiceChapter = VoiceMediaManager.getInstance().getCurrentChapter();
                if (voiceChapter != null) {
                    json.put("item_id", voiceChapter.getBookId());
                    json.put("chapters_id", voiceChapter.getChapterId());
                }
                break;
            case 3:
                json.put("content", "TTS播放器");
                // If there is no current TTS bean, it falls back to the one from
                // TtsUtils.getValidTtsBean.
                TTSSaveBean ttsBean = TtsHelper.getCurrentSaveBean();
                if (ttsBean == null) {
                    ttsBean = TtsUtils.getValidTtsBean();
                }
                if (ttsBean != null) {
                    json.put("item_id", ttsBean.getBookID());
                    json.put("chapters_id", ttsBean.getCurChapterIndex());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends a click_Item event built the same way as the action button's payload; a JSONException
     * leaves the payload partial but still sends it.
     */
    public static void reportButtonClick(int pageType, String string)
    {
        JSONObject object = new JSONObject();
        try {
            object.put("button", string);
            object.put("item_type", "button");
            putItemInfo(pageType, object);
        } catch (JSONException e) {
        }
        MineRely.sensorsTrack("click_Item", object);
    }


    /**
     * Cached after the first call and null below API 24; pause and play both fire the play-suffix
     * broadcast, so one receiver handles the toggle.
     */
    private Notification.Action getPauseAction()
    {
        if (pauseAction == null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                pauseAction = new Notification.Action(R.drawable.pause, "Pause", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getPlayActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return pauseAction;
    }

    private Notification.Action getPlayAction()
    {
        if (playAction == null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                playAction = new Notification.Action(R.drawable.play, "Play", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getPlayActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return playAction;
    }

    private Notification.Action getCloseAction()
    {
        if (closeAction == null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                closeAction = new Notification.Action(R.drawable.notification_close, "Close", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getCloseActionSuffix()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return closeAction;
    }


    /**
     * Applies the alpha to the drawable before converting it, so dimmed prev/next icons are baked
     * into the bitmap.
     */
    public static Bitmap getAlphaBitmap(int resId, int alpha)
    {
        if (tintColorList == null) {
            tintColorList = getTintColorList();
        }
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), resId);
        drawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(drawable);
    }


    /**
     * Converts the drawable to a bitmap for RemoteViews, which here receive bitmaps instead of
     * resource ids.
     */
    public static Bitmap getDrawableBitmap(int resId)
    {

        if (tintColorList == null) {
            tintColorList = getTintColorList();
        }
        return BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(APP.getAppContext(), resId));
    }

    /**
     * Releases only locks that are held, and nulls a field only after releasing it.
     */
    public synchronized void releaseLocks()
    {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Each lock is created once and acquired only if not already held; the wake lock has no
     * timeout, so it stays held until releaseLocks runs.
     */
    public synchronized void acquireLocks(Context context)
    {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }
        if (wifiLock != null) {
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
    }

    /**
     * The request sends usr, the sign parameters and type 2. Event type 0 sets needsConfigFetch so
     * the next showNotification retries; event 5 parses the reply, and code 0 applies the body to
     * both layouts on the UI thread. Other codes throw and are caught, so the button is left
     * unchanged.
     */
    public void fetchNotificationConfig()
    {
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpTaskListener()
        {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data)
            {
                switch (eventType) {
                    case 0:
                        needsConfigFetch = true;
                        break;
                    case 5:
                        try {
                            JSONObject object = new JSONObject(String.valueOf(data));
                            int status = object.optInt("code", -1);
                            if (status == 0) {
                                JSONObject body = object.optJSONObject("body");
                                PluginRely.runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        setupActionButton(body, bigRemoteViews);
                                        setupActionButton(body, smallRemoteViews);
                                    }
                                });
                            } else {
                                throw new JSONCodeException(status, object.optString("msg"));
                            }

                            break;
                        } catch (Exception e) {
                        }
                    default:
                        break;
                }
            }
        });
        Map<String, String> param = new HashMap<String, String>();
        param.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(param);
        param.put("type", "2");
        String url = URL.URL_BROWSER_NOTICE_BAR + UrlParamUtil.buildParamString(param, "usr");
        url = PluginRely.appendURLParam(url);
        channel.loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forces a redraw with the stored status and flags after the configuration changes.
        updatePlayState(lastStatus, true, hasPrevious, hasNextItem);
    }

    /**
     * Intent action names that onStartCommand compares with, supplied by the subclass.
     */
    public abstract String getStartAction();

    public abstract String getStopAction();

    public abstract String getPauseActionName();

    public abstract String getStatusAction();

    /**
     * Player type, 2 or 3 per the comment on putItemInfo, compared with the static currentType.
     */
    public abstract int getPlayType();

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent is passed straight to super.
        if (intent != null) {
            String action = intent.getAction();
            // If another play type was current, this posts PluginRely.startService with that type
            // and its stop action before taking over. For example, with type 3 current and a type
            // 2 start, it posts startService(3, null, null, type 3's stop action), then sets
            // currentType to 2.
            if (getStartAction().equals(action)) {
                if (!isServiceActive) {
                    shouldReportItem = true;
                }
                isServiceActive = true;

                // Reset so the forced update in showNotification redraws from a known state.
                isPlaying = false;
                if (currentType != UNSET_VALUE && StringUtil.isNotEmpty(currentSourceKey)) {
                    if (currentType != getPlayType()) {
                        if (APP.getCurrHandler() != null) {
                            final int t = currentType;
                            final String act = currentSourceKey;
                            APP.getCurrHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PluginRely.startService(t, null, null, act);
                                }
                            });
                        }
                    }
                }
                currentType = getPlayType();
                currentSourceKey = getStopAction();
                String title = intent.getStringExtra(KEY_TITLE);
                String msg = intent.getStringExtra(KEY_MESSAGE);
                String coverPath = intent.getStringExtra(KEY_COVER_PATH);
                String coverUrl = intent.getStringExtra(KEY_COVER_URL);
                boolean hasPre = intent.getBooleanExtra(KEY_HAS_PRE, true);
                boolean hasNext = intent.getBooleanExtra(KEY_HAS_NEXT, true);
                int status = intent.getIntExtra(KEY_STATUS, 0);
                lastStatus = status;
                showNotification(msg, title, coverPath, coverUrl, status, intent.getExtras(), hasPre, hasNext);

            } else if (getStatusAction().equals(action)) {
                // Not forced, so a status that leaves isPlaying unchanged also leaves the stored
                // prev/next flags and icons as they were.
                int status = intent.getIntExtra(KEY_STATUS, 0);
                lastStatus = status;
                updatePlayState(status, false, intent.getBooleanExtra(KEY_HAS_PRE, true), intent.getBooleanExtra(KEY_HAS_NEXT, true));

            } else if (getStopAction().equals(action)) {
                // The foreground is removed and the service stops, and only then is it marked
                // inactive.
                stopPlayback();
                isServiceActive = false;

            } else if (getPauseActionName().equals(action)) {
                // The service is marked inactive and leaves the foreground, but keeps running
                // until a later start or stop action.
                isServiceActive = false;
                stopForegroundNotification();

            } else if (getForegroundAction().equals(action)) {
                // Re-posts the notification if this type is still current, acquiring the locks
                // again.
                startForegroundIfNeeded();
            }
        }
        // Returns super's restart mode for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Further subclass hooks: the foreground action name, the activity opened from the
     * notification, and the broadcast action suffixes.
     */
    public abstract String getForegroundAction();

    public abstract Class getActivityClass();

    public abstract String getPlayActionSuffix();

    public abstract String getPreActionSuffix();

    public abstract String getNextActionSuffix();

    public abstract String getCloseActionSuffix();

    /**
     * Binding is not supported, so this returns null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
