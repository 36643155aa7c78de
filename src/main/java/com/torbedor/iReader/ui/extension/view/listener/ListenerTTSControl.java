package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Told of the choices made in the listening window: a voice or a sound quality (group 0 voices,
 * 1 qualities; canChangeVoice may refuse it), the speed, the timer, the related book, and exit.
 */
public interface ListenerTTSControl {

    boolean canChangeVoice(int group, String voiceId);

    void onChangeVoice(int group, String voiceId, String voiceName);

    void onChangeSpeed(int speed);

    void onShowTimeout();

    void onRelationTingClick();

    void onExit();
}
