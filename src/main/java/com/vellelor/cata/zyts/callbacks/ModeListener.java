/*
 * Listener receiving an int mode action, with two predefined constants.
 */
package com.vellelor.cata.zyts.callbacks;

public interface ModeListener {
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    void onMode(int action);
}
