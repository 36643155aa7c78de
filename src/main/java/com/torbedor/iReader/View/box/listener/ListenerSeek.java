package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Listener of the reader's step seek bars (Line_SeekBar2, Line_SeekBar_Tts).
 */
public interface ListenerSeek {
    /** The user let go of the bar at progress, of total. */
    void onSeek(View v, int progress, int total);

    /** The bar moved to current while dragging; total is its maximum. */
    void adjust(View v, int current, int total);
}
