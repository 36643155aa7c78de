/*
 * Abstract playback listener: subclasses must handle events and arrays of content positions, while
 * progress and start notifications are optional no-op overrides.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

public abstract class TtsCallback {
    public static int defaultRate = 1;
    public static int playIndex = 0;

    public abstract void onEvent(int what, String code, Object msg);

    public abstract void onContentPositions(JNIPositionContent[] positions);

    public void onProgress(int what, int code) {

    }

    public void onStart() {
    }
}
