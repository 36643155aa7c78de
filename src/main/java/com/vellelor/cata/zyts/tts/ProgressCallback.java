/*
 * Receives a float progress with two ints and a flag, plus state changes.
 */
package com.vellelor.cata.zyts.tts;

public interface ProgressCallback {
    void onProgressChanged(float progress, int i, int i2, boolean z);

    void onStateChanged(int state);
}
