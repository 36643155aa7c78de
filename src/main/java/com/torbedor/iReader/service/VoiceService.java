/*
 * Handles voice playback commands sent as service intents and gives the audio notification base
 * class this player's settings. onStartCommand first maps the intent action to a local command
 * number, then dispatches on that number to a handler. The handler reads the intent extras and
 * forwards them to the shared VoiceMediaManager instance. Every call then goes on to the base
 * class's onStartCommand, including null intents and unknown actions. The overridden getters give
 * the base class its action names and suffixes, the player activity to open, and play type 2.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import java.io.Serializable;
import java.util.ArrayList;

@VersionCode(750)
public class VoiceService extends AudioNotificationServiceBase {

    public static final int NOTIFICATION_ID3 = 2;
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.voice.shownotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.voice.clearnotification";
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.voice.stopforground";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.voice.updatenotification";
    public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
    public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";
    public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";
    public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
    public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
    public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.voice.startforground";

    public VoiceService() {
    }

    private void handlePause(Intent intent) {
        VoiceMediaManager.getInstance().pause();
    }

    private void handleSeek(Intent intent) {
        // The "task" extra must be a ChapterBean or the cast throws ClassCastException; an absent
        // extra passes null on to seekBy.
        Serializable bean = intent.getSerializableExtra("task");
        ChapterBean chapterBean = (ChapterBean) bean;
        VoiceMediaManager.getInstance().seekBy(chapterBean);
    }

    private void handleSetPlaylist(Intent intent) {
        Serializable bean = intent.getSerializableExtra("list");
        // Unchecked cast: only the list type is checked at runtime, not its elements.
        ArrayList<ChapterBean> chapterBeans = (ArrayList<ChapterBean>) bean;
        String bookName = intent.getStringExtra("name");
        VoiceMediaManager.getInstance().setPlayList(chapterBeans, bookName);
    }

    private void handlePlay(Intent intent) {
        Serializable bean = intent.getSerializableExtra("task");
        ChapterBean chapterBean = (ChapterBean) bean;
        // showDialog defaults to true when the extra is absent, and it is set on the manager
        // before play, so play sees the new value.
        boolean showDialog = intent.getBooleanExtra("showDialog", true);
        VoiceMediaManager.getInstance().showDialog = showDialog;
        VoiceMediaManager.getInstance().play(chapterBean);
    }

    private void handleStop(Intent intent) {
        VoiceMediaManager.getInstance().stop();
    }

    private void handleSpeed(Intent intent) {
        // A missing speed extra falls back to 1.
        float speed = intent.getFloatExtra("speed", 1);
        VoiceMediaManager.getInstance().setSpeed(speed);
    }

    @Override
    public Class getActivityClass() {
        return ClubPlayerActivity.class;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            // -1 stays for unlisted actions and matches no case below, so only the base class acts
            // on them.
            int cmd = -1;
            String action = intent.getAction();
            // A switch on a null String throws NullPointerException, so a missing action is turned
            // into "", which takes the default branch.
            switch (action == null ? "" : action) {
                case ACTION_PAUSE:
                    cmd = 1;
                    break;
                case ACTION_SEEK_BY:
                    cmd = 5;
                    break;
                case ACTION_SET_PLAYLIST:
                    cmd = 3;
                    break;
                case ACTION_PLAY:
                    cmd = 0;
                    break;
                case ACTION_STOP:
                    cmd = 2;
                    break;
                case ACTION_SPEED:
                    cmd = 4;
                    break;
                default:
                    break;
            }
            // E.g. ACTION_SPEED maps to 4 above, which runs handleSpeed here.
            switch (cmd) {
                case 0:
                    // 播放
                    handlePlay(intent);
                    break;
                case 1:
                    // 暂停
                    handlePause(intent);
                    break;
                case 5:
                    // seek to
                    handleSeek(intent);
                    break;
                case 3:
                    handleSetPlaylist(intent);
                    break;
                case 2:
                    // 停止
                    handleStop(intent);
                    break;
                case 4:
                    // 设置播放速度
                    handleSpeed(intent);
                    break;
                default:
                    break;
            }
        }
        // The base class sees every intent, including the notification actions it gets from the
        // getters below, which have no case above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Suffix strings are returned as they are for the base class; the play, pre, next and close
     * ones share one prefix.
     */
    @Override
    public String getPlayActionSuffix() {
        return "com.torbedor.iReader.voice.media.play";
    }

    @Override
    public int getPlayType() {
        return 2;
    }

    @Override
    public String getPreActionSuffix() {
        return "com.torbedor.iReader.voice.media.pre";
    }

    @Override
    public String getForegroundAction() {
        return ACTION_START_FOREGROUND;
    }

    /**
     * The pause action name is the stop-foreground action, and the stop action below is the
     * clear-notification action.
     */
    @Override
    public String getPauseActionName() {
        return VoiceService.ACTION_STOP_FOREGROUND;
    }

    @Override
    public String getStopAction() {
        return VoiceService.ACTION_CLEAR_NOTIFICATION;
    }

    @Override
    public String getCloseActionSuffix() {
        return "com.torbedor.iReader.voice.media.exit";
    }

    @Override
    public String getStatusAction() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    @Override
    public String getStartAction() {
        return ACTION_SHOW_NOTIFICATION;
    }

    @Override
    public String getNextActionSuffix() {
        return "com.torbedor.iReader.voice.media.next";
    }

}
