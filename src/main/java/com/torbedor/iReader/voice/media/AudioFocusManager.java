/*
 * Ties a player to the system's audio focus. requestFocus registers this object as the listener
 * for the music stream, and onAudioFocusChange then drives the player: a lasting loss releases the
 * focus and stops it, a short loss pauses it, and a regained focus resumes it only if that pause
 * happened here.
 */
package com.torbedor.iReader.voice.media;

import android.content.Context;
import android.media.AudioManager;

import com.torbedor.iReader.app.APP;

/**
 * Holds the audio focus for a player: a short loss pauses it and resumes it when the focus comes
 * back, a lasting loss stops it.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private final IFocusPlayer player;
    /**
     * Set only when a short loss paused a playing player, so a regained focus never starts a
     * player the user had paused.
     */
    private boolean pausedByFocusLoss;

    public AudioFocusManager(IFocusPlayer player) {
        this.player = player;
    }

    /** Asks for the music stream's focus; true when it was granted. */
    public boolean requestFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return false;
        }
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // Cleared so that a later gain does not restart the stopped player.
                pausedByFocusLoss = false;
                if (getAudioManager() != null) {
                    getAudioManager().abandonAudioFocus(this);
                }
                player.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A loss that allows ducking is handled like a short loss, so the player pauses
            // instead of playing more quietly.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player.isPlaying()) {
                    pausedByFocusLoss = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    player.start();
                }
                break;
            default:
                break;
        }
    }

    private AudioManager getAudioManager() {
        Context context = APP.getAppContext();
        // Null while the app has no context; requestFocus then reports false, and a lasting loss
        // skips releasing the focus.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
