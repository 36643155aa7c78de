package com.vellelor.cata.zyts.tts;

/**
 * Receives playback callbacks: one finish signal and progress values given as a long.
 */
public interface PlaybackListener {
    void onProgress(long remainingMillis);

    void onFinish();
}
