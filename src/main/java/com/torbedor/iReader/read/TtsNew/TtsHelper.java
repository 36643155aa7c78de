package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigRead;
import com.torbedor.iReader.read.TtsNew.bean.TTSVoice;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

/**
 * The listening (text-to-speech) session: which book is being read aloud, from where, whether it
 * is speaking or paused, and the sleep timer's state. There is an instance only while a session
 * runs; the static calls answer for it.
 */
public class TtsHelper {
    /** The key under which the last session's TTSSaveBean is kept as JSON (as TtsUtils reads it). */
    static final String KEY_SAVED_BEAN = "sp_tts_all";
    /** The listening player page (TTSPlayerFragment), by address; extras are its arguments. */
    static final String PLAYER_PAGE = "page://main/TTSPlayerFragment";

    /** Stop when the current chapter ends instead of going on. */
    public static boolean stopAtChapterEnd;

    private static volatile TtsHelper sInstance;
    private static boolean sShowFloatWindow = true;

    /** The session being read aloud; null once it has stopped. */
    public TTSSaveBean player;
    /** Name of the book being read aloud (its chapter name when the book has none). */
    public String bookInfo;
    /** The voice reading this session aloud: the one chosen in the reading settings when it began. */
    public TTSVoice voice;
    private boolean speaking;

    private TtsHelper(TTSSaveBean bean) {
        player = bean;
        bookInfo = bean.getCurChapterName();
        ConfigRead config = ConfigMgr.getInstance().getReadConfig();
        voice = config.mTTSMode == 0
                ? new TTSVoice(config.mTTSVoiceL, config.mTTSVoiceNameL, true)
                : new TTSVoice(config.mTTSVoiceO, config.mTTSVoiceNameO, false);
    }

    public static TtsHelper getInstance() {
        return sInstance;
    }

    /**
     * Starts reading bean's book aloud from its position, replacing any session, keeps bean so
     * that listening can resume there, and opens the player page over the current screen (with
     * extras as its arguments). autoPlay false starts the session paused.
     */
    public static void startTts(TTSSaveBean bean, boolean showFloat, boolean autoPlay, Bundle extras) {
        if (bean == null) {
            return;
        }
        begin(bean, showFloat, autoPlay);
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            PluginRely.startActivityOrFragment(activity, PLAYER_PAGE, extras);
        }
    }

    private static synchronized void begin(TTSSaveBean bean, boolean showFloat, boolean autoPlay) {
        TtsHelper helper = new TtsHelper(bean);
        helper.speaking = autoPlay;
        sShowFloatWindow = showFloat;
        sInstance = helper;
        SPHelperTemp.getInstance().setString(KEY_SAVED_BEAN, JSON.toJSONString(bean));
    }

    /** Same as startTts. */
    public static void startPlay(TTSSaveBean bean, boolean showFloat, boolean autoPlay, Bundle extras) {
        startTts(bean, showFloat, autoPlay, extras);
    }

    /** Ends the session. */
    public static synchronized void stop() {
        sInstance = null;
        stopAtChapterEnd = false;
    }

    /** Ends the session; stopBy says what stopped it (menu, fee, ...). */
    public static void stop(Object stopBy) {
        stop();
    }

    public static void stopTts(Object stopBy) {
        stop();
    }

    public static void stopPlayback() {
        stop();
    }

    /** Speaks again from where the session stood, after a stop. */
    public static synchronized void restart() {
        if (sInstance == null) {
            TTSSaveBean bean = getSavedBean();
            if (bean != null) {
                begin(bean, sShowFloatWindow, true);
            }
        } else {
            sInstance.speaking = true;
        }
    }

    /** Pauses the session: it keeps its place, and restart speaks on from there. */
    public static synchronized void pause() {
        if (sInstance != null) {
            sInstance.speaking = false;
        }
    }

    /** A session exists, speaking or paused. */
    public static boolean isRunning() {
        return sInstance != null;
    }

    /** A session is speaking now. */
    public static boolean isSpeaking() {
        TtsHelper helper = sInstance;
        return helper != null && helper.speaking;
    }

    public static boolean isPlaying() {
        return isSpeaking();
    }

    public static boolean isTtsPlaying() {
        return isSpeaking();
    }

    /** Speaking now, and the book is the one at bookPath or with bookId. */
    public static boolean isTtsPlaying(String bookPath, int bookId) {
        return isSpeaking() && isTtsBook(bookPath, bookId);
    }

    /** The session's book is the one at bookPath, or the one with store id bookId (above 0). */
    public static boolean isTtsBook(String bookPath, int bookId) {
        TtsHelper helper = sInstance;
        if (helper == null || helper.player == null) {
            return false;
        }
        if (bookId > 0 && helper.player.getBookID() == bookId) {
            return true;
        }
        return !TextUtils.isEmpty(bookPath) && bookPath.equals(helper.player.getFilePath());
    }

    public static boolean isReadingBook(String bookPath, int bookId) {
        return isTtsBook(bookPath, bookId);
    }

    /** Whether the book can be read aloud on the device; every local book file can. */
    public static boolean hasLocalTts(String bookPath, int bookId) {
        return !TextUtils.isEmpty(bookPath) || bookId > 0;
    }

    public static boolean isTtsEnabled() {
        return true;
    }

    /** The running session, null when none runs. */
    public static TtsHelper getCurrentBean() {
        return sInstance;
    }

    public static TTSSaveBean getCurrentSaveBean() {
        TtsHelper helper = sInstance;
        return helper == null ? null : helper.player;
    }

    /** The session's book id, or -1 with no session. */
    public static int getCurrentBookId() {
        TTSSaveBean bean = getCurrentSaveBean();
        return bean == null ? -1 : bean.getBookID();
    }

    /** The chapter being read (its index), or -1 with no session. */
    public static int getCurrentChapterId() {
        TTSSaveBean bean = getCurrentSaveBean();
        return bean == null ? -1 : bean.getCurChapterIndex();
    }

    /** The listening float is on screen: a session runs that was started with its float. */
    public static boolean isShowFloatWindow() {
        return sShowFloatWindow && isRunning();
    }

    /** The listening-time count runs for a session... */
    public static boolean isTimerEnabled() {
        return isRunning();
    }

    /** ...and stands still while the session is paused. */
    public static boolean isTimerPaused() {
        return isRunning() && !isSpeaking();
    }

    /** The session kept from the last listening, or null. */
    static TTSSaveBean getSavedBean() {
        String json = SPHelperTemp.getInstance().getString(KEY_SAVED_BEAN, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, TTSSaveBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
