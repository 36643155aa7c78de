// Stand-in for the Tanx exposure-tracking module's holder (com.tanx.exposer), under the name the code uses; no tracker exists here.
package com.tanx.exposer;

public class jBjjNjNjjNN45 {
    private static final jBjjNjNjjNN45 INSTANCE = new jBjjNjNjjNN45();

    public static jBjjNjNjjNN45 jBjjNjNjjNN45() {
        return INSTANCE;
    }

    /**
     * Returns the tracker; the tracking SDK is not in this build, so there is none (null).
     */
    public jBjjNjB45 jBjjNjNB() {
        return null;
    }
}
