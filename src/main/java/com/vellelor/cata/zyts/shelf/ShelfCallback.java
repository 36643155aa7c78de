package com.vellelor.cata.zyts.shelf;

/**
 * Told when a shelf mode change or its animation has finished (onDone) or was called off
 * (onCancel).
 */
public interface ShelfCallback {
    void onDone();

    void onCancel();
}
