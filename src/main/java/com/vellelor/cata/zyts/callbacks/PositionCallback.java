/*
 * Callback reporting a changed int position, with two predefined constants.
 */
package com.vellelor.cata.zyts.callbacks;

public interface PositionCallback {
    int VALUE_1 = 1;
    int VALUE_2 = 2;

    void onPositionChanged(int position);
}
