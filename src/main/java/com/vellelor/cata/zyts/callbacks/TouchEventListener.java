/*
 * Listener receiving an int action code and its MotionEvent; two constants are declared.
 */
package com.vellelor.cata.zyts.callbacks;

import android.view.MotionEvent;

public interface TouchEventListener {
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    void onTouchEvent(int action, MotionEvent event);
}
