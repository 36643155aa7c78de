/*
 * Single shared MonitorListener that hands every event to jBjjNjB45.jBjjNjNjNN45 and then forwards
 * it to the one optional listener set through setListener.
 */
package com.vellelor.cata.zyts.monitor;

import com.tanx.exposer.jBjjNjNjNN45.jBjjNjB45;

public class MonitorHub implements MonitorListener{
    /**
     * Holder idiom: the instance is created on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    static class InstanceHolder {
        public static MonitorHub instance = new MonitorHub();
    }

    public static MonitorHub getInstance() {
        return InstanceHolder.instance;
    }

    private MonitorListener listener;

    @Override
    public void onEvent(String key, String event, String result) {
            // The logger name is fixed to "KeyMonitor" here, while onEventWithExtra takes it from
            // the caller.
            jBjjNjB45.jBjjNjNjNN45("KeyMonitor", key, event, result);
            if (null != listener){
                listener.onEvent(key, event, result);
            }
    }

    @Override
    public void onEventWithExtra(String logger, String key, String event,String jsonObject, String jsonArray) {
        jBjjNjB45.jBjjNjNjNN45(logger, key, event, jsonObject, jsonArray);
        if (null != listener){
            listener.onEventWithExtra(logger, key, event, jsonObject, jsonArray);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(MonitorListener listener) {
        this.listener = listener;
    }
}
