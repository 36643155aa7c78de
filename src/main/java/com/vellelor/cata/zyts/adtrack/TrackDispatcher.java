/*
 * Relays tracking events to one listener held in a static field. `reportExposure` is a fixed-name
 * shortcut into `onTrackEvent`, which forwards to that listener and only logs any exception it
 * throws.
 */
package com.vellelor.cata.zyts.adtrack;

import java.util.Map;

public class TrackDispatcher implements TrackCallback {
    /**
     * Static, so every instance shares it and the most recent constructor call replaces the
     * listener for all of them.
     */
    private static TrackCallback listener;

    public TrackDispatcher(TrackCallback trackCallback) {
        listener = trackCallback;
    }

    @Override
    public void onTrackEvent(String event, int code, Object obj, Object obj2, Object obj3, Map<String, Object> map) {
        // Listener exceptions are printed and swallowed, so a failing listener never propagates
        // into the caller.
        try {
            if (listener != null) {
                listener.onTrackEvent(event, code, obj, obj2, obj3, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportExposure(String str, Map<String, Object> map) {
        // `str` goes in the first payload slot and the other two are null.
        onTrackEvent("tanx_exposer_sdk_trace", TrackCode.current(), str, null, null, map);
    }
}
