/*
 * Text-to-speech control that declares four voice state codes, an int-returning voice check, voice
 * download, play, pause and status updates.
 */
package com.vellelor.cata.zyts.tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsControl {
    int VOICE_NOT_READY = 0;
    int VOICE_READY = 1;
    int VOICE_FAILED = 3;
    int VOICE_DOWNLOADING = 2;

    int checkVoice(String str, String str2, String str3);

    void downloadVoice(String str, String str2, boolean z);

    void pause();

    void play();

    void updateStatus(TTSStatus status);
}
