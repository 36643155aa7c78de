// Stand-in for the Tanx exposure-tracking module's monitor log (com.tanx.exposer), under the name the code uses; no monitor SDK here, so events go nowhere.
package com.tanx.exposer.jBjjNjNjNN45;

public class jBjjNjB45 {
    public static void jBjjNjNjNN45(String logger, String key, String event, String result) {
    }

    public static void jBjjNjNjNN45(String logger, String key, String event, String jsonObject, String jsonArray) {
    }
}
