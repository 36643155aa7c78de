package com.torbedor.iReader.Plug.Tts;

/**
 * State of the speech engine as the TTS callbacks report it (ResultCallback, TtsControl).
 */
public enum TTSStatus {
    Uninit,
    Ready,
    Play,
    Pause,
    Stop
}
