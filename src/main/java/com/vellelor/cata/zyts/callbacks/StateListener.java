/*
 * Listener receiving a state code plus from and to positions. It declares two value constants and
 * eleven state codes ranging from 10 to 32.
 */
package com.vellelor.cata.zyts.callbacks;

public interface StateListener {
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    int STATE_14 = 14;
    int STATE_21 = 21;
    int STATE_22 = 22;
    int STATE_23 = 23;
    int STATE_15 = 15;
    int STATE_32 = 32;
    int STATE_31 = 31;
    int STATE_13 = 13;
    int STATE_11 = 11;
    int STATE_10 = 10;
    int STATE_12 = 12;
    void onState(int state, int fromPosition, int toPosition);
}
