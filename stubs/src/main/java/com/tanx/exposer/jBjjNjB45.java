// Stand-in for the Tanx exposure-tracking module's tracker (com.tanx.exposer), under the name the code uses.
package com.tanx.exposer;

import java.util.Map;

public abstract class jBjjNjB45 {
    /** The flag the caller checks before reporting. */
    public abstract boolean jBjjNjB45();

    /** The reporter the caller hands the event to. */
    public abstract jBjjNjB45 jBjjNjNB();

    public abstract void jBjjNjB45(String event, Map<String, Object> params);
}
