package com.vellelor.cata.zyts.callbacks;

/**
 * Told when a shelf cell's move or fold animation starts (1) and ends (2).
 */
public interface MoveStateListener {
    void onStateChanged(int state);
}
