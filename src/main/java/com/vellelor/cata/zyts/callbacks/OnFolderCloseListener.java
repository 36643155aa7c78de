package com.vellelor.cata.zyts.callbacks;

import android.view.View;

/**
 * Told which folder view asked to be closed.
 */
public interface OnFolderCloseListener {
    void onClose(View view);
}
