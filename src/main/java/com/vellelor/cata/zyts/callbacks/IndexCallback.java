/*
 * Callback reporting a changed int index, with two predefined constants.
 */
package com.vellelor.cata.zyts.callbacks;

public interface IndexCallback {
    int VALUE_1 = 1;
    int VALUE_2 = 2;

    void onIndexChanged(int index);
}
