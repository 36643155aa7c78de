package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;

/**
 * The listening ball shown over the reading screens, that leads back to the book being read aloud.
 */
public class ContinueReadFloatingView extends VoiceFloatingView {

    public ContinueReadFloatingView(Context context) {
        super(context);
    }

    /** Puts the ball back in its place, at the nearest edge. */
    public void onReset() {
        snapToEdge();
    }
}
