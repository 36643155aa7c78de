package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.TtsNew.TtsHelper;

/**
 * What the listening screens keep about the last listening: the last audio book played, whether
 * playing was on before an ad paused it, and whether the "get more listening time" tip may show.
 */
public class AudioRecoverUtils {
    /** Kept by VoiceMediaManager when it starts a book. */
    static final String KEY_LAST_BOOK_ID = "voice_last_ting_book_id";
    static final String KEY_CAN_SHOW_DURATION_TIP = "can_show_remind_get_tts_duration_tip";

    private static boolean sBeforePauseState;

    /** The id of the audio book played last, or -1 when none was. */
    public static int getLastTingBookId() {
        return SPHelperTemp.getInstance().getInt(KEY_LAST_BOOK_ID, -1);
    }

    /** "tts" while a book is read aloud, else "audio" (an audio book), for the event reports. */
    public static String getCurSoundTypeStr() {
        return TtsHelper.isRunning() ? "tts" : "audio";
    }

    /** playing: listening was on when something (an ad) paused it, so it resumes afterwards. */
    public static void setBeforePauseState(boolean playing) {
        sBeforePauseState = playing;
    }

    /**
     * Shows the reward video that unlocks listening time (at position, with the tactic of
     * tacticPosition; unlockMinutes is what it earns): its replies go to callback, and while it
     * plays the app knows a reward video is on.
     */
    public static void showUnlockTimeTacVideo(String position, String tacticPosition, int unit, int unlockMinutes, com.torbedor.iReader.module.idriver.Callback callback) {
        com.torbedor.iReader.plugin.MineRely.setPlayRewardVideo(true);
        com.torbedor.iReader.ad.video.VideoAdConfig.showRewardVideo(position, tacticPosition, "VIDEOTTSPLAYPAGE", unit, callback);
    }

    public static void setCanShowRemindGetTTSDurationTip(boolean canShow) {
        SPHelperTemp.getInstance().setBoolean(KEY_CAN_SHOW_DURATION_TIP, canShow);
    }
}
