package com.torbedor.app.tech.trace.api;

/**
 * A tech-trace event that the app's own trace classes (data classes of their fields) extend.
 */
public abstract class BaseTrace extends TraceEvent {

    protected BaseTrace(String eid) {
        super(eid);
    }
}
