/*
 * Text-to-speech callback contract that supplies voice names and codes and receives init, index,
 * error and status events. It also accepts pitch, speed and voice settings, and release.
 */
package com.vellelor.cata.zyts.tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface ResultCallback {
    String[] getVoiceCodes();

    String[] getVoiceNames();

    void onError(int currentIndex);

    void onIndexChanged(int currentIndex);

    void onInit();

    void onStatusChanged(TTSStatus ttsStatus);

    void release();

    void setPitch(int pitch);

    void setSpeed(int readerSpeed);

    void setVoice(String voiceName);

    void setVoiceNames(String[] voiceNames, String[] voiceCodes);
}
