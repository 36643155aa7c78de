package com.vellelor.cata.zyts.callbacks;

/**
 * Told each time a shelf cell has drawn itself (state 1).
 */
public interface DrawCallback {
    void onStateChanged(int state);
}
