package com.torbedor.iReader.voice.media;

/**
 * A player that AudioFocusManager can pause, resume and stop as other apps take and give back the
 * audio focus.
 */
public interface IFocusPlayer {

    boolean isPlaying();

    void start();

    void pause();

    void stop();
}
