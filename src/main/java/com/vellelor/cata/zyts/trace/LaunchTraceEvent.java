package com.vellelor.cata.zyts.trace;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

/**
 * A step of the launch: which launch flow (key), what happened (action), details, the time since
 * the app started (ms) and two counters.
 */
public final class LaunchTraceEvent extends TraceEvent {

    @SerializedName("key")
    private final String key;
    @SerializedName("action")
    private final String action;
    @SerializedName("detail")
    private final String detail;
    @SerializedName("cost")
    private final String cost;
    @SerializedName("value1")
    private final int value1;
    @SerializedName("value2")
    private final int value2;

    public LaunchTraceEvent(String key, String action, String detail, String cost, int value1, int value2) {
        super("launch_trace");
        this.key = key;
        this.action = action;
        this.detail = detail;
        this.cost = cost;
        this.value1 = value1;
        this.value2 = value2;
    }
}
