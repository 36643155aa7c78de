// Stand-in for ByteDance APM's activity trace hook (no APM here; traces go nowhere).
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {
    public static void onTrace(String activityName, String methodName, boolean isStart) {
    }
}
