// Stand-in for a class of the Tanx exposure-tracking module (com.tanx.exposer), under the name the code uses; no tracking SDK here, so reports go nowhere.
package com.tanx.exposer;

import java.util.Map;

public class jBjjNjNjNN45$jBjjNjB45 {
    public static void jBjjNjNjjNN45(String event, Map<String, Object> params) {
    }
}
