package com.vellelor.cata.zyts.callbacks;

/**
 * Told when a shelf cell's fade animation starts (1) and ends (2).
 */
public interface AnimationStateListener {
    void onStateChanged(int state);
}
