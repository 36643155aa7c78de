/*
 * Callback contract for monitor events, implemented by MonitorHub, which relays both methods.
 */
package com.vellelor.cata.zyts.monitor;

public interface MonitorListener {
    void onEvent(String key, String event, String result);

    void onEventWithExtra(String logger, String key, String event, String jsonObject, String jsonArray);
}
