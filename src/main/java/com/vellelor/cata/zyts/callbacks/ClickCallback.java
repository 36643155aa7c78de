/*
 * Click callback that receives the clicked View. It also declares twenty-four int action codes,
 * one for each value from 1 to 24, listed out of numeric order; each constant's name matches its
 * value.
 */
package com.vellelor.cata.zyts.callbacks;

import android.view.View;

public interface ClickCallback {

    int ACTION_1 = 1;
    int ACTION_2 = 2;
    int ACTION_7 = 7;
    int ACTION_9 = 9;
    int ACTION_10 = 10;
    int ACTION_11 = 11;
    int ACTION_8 = 8;
    int ACTION_13 = 13;
    int ACTION_14 = 14;
    int ACTION_12 = 12;
    int ACTION_6 = 6;
    int ACTION_4 = 4;
    int ACTION_3 = 3;
    int ACTION_16 = 16;
    int ACTION_23 = 23;
    int ACTION_24 = 24;
    int ACTION_21 = 21;
    int ACTION_17 = 17;
    int ACTION_19 = 19;
    int ACTION_20 = 20;
    int ACTION_22 = 22;
    int ACTION_18 = 18;
    int ACTION_5 = 5;
    int ACTION_15 = 15;

    void onClick(View v);
}
