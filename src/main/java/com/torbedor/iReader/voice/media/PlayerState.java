package com.torbedor.iReader.voice.media;

/**
 * The states a chapter player reports (ChapterMediaPlayer.updateState, VoiceMediaManager).
 */
public class PlayerState {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
}
