package com.vellelor.cata.zyts.adtrack;

/**
 * The code that the ad tracking's trace events carry. Exposure reports are the only traces the
 * app sends through {@link TrackDispatcher}, so the current code is the exposure code.
 */
public final class TrackCode {
    public static final int EXPOSURE = 1;

    private TrackCode() {
    }

    public static int current() {
        return EXPOSURE;
    }
}
