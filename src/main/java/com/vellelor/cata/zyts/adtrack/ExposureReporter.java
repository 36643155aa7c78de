package com.vellelor.cata.zyts.adtrack;

import com.tanx.exposer.jBjjNjNjNN45$jBjjNjB45;

import java.util.Map;

public class ExposureReporter {
    /**
     * The first call runs on every report. The tracker call is also skipped when no tracker is
     * returned.
     */
    public static void report(String event, Map<String, Object> map, boolean checkBeforeReport) {
        jBjjNjNjNN45$jBjjNjB45.jBjjNjNjjNN45(event, map);
        com.tanx.exposer.jBjjNjB45 tracker = com.tanx.exposer.jBjjNjNjjNN45.jBjjNjNjjNN45().jBjjNjNB();
        // Skips the tracker when a check is requested and the tracker's flag is set.
        if (tracker != null && (!checkBeforeReport || !tracker.jBjjNjB45())) {
            tracker.jBjjNjNB().jBjjNjB45(event, map);
        }
    }
}
