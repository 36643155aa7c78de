/*
 * Callback that hands a single View to the implementer through onView.
 */
package com.vellelor.cata.zyts.callbacks;

import android.view.View;

public interface ViewCallback {
    void onView(View v);
}
