/*
 * One-method callback, onStop, taking no arguments and returning nothing.
 */
package com.vellelor.cata.zyts.tts;

public interface StopListener {
    void onStop();
}
