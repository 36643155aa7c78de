package com.torbedor.iReader.read.ui.manager;

/**
 * Listening time granted for a while (the temporary TTS gift): how many seconds were granted and
 * whether the grant is switched on.
 */
public class TtsGiftState {
    private int seconds;
    private boolean enabled;

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Switched on, whatever time is left. */
    public boolean isActive() {
        return enabled;
    }

    /** Switched on with time left to use. */
    public boolean isAvailable() {
        return enabled && seconds > 0;
    }
}
