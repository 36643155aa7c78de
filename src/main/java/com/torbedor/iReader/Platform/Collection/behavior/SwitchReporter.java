package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that the app's feature switch changed, with its new state.
 */
public class SwitchReporter {

    public static final String EVENT_SWITCH = "feature_switch_change";

    public static void reportSwitch(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("state", on ? "1" : "0");
        BEvent.event(EVENT_SWITCH, map);
    }
}
