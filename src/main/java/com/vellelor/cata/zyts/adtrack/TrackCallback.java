/*
 * Callback contract for tracking events: an event name, an integer code, three untyped payloads
 * and a map.
 */
package com.vellelor.cata.zyts.adtrack;

import java.util.Map;

public interface TrackCallback {
    void onTrackEvent(String event, int code, Object obj, Object obj2, Object obj3, Map<String, Object> map);
}
