package com.vellelor.cata.zyts.lifecycle;

/**
 * A view that follows the lifecycle of the host it is shown in (ViewLifecycleHelper attaches it to
 * its host and hands it the host's state).
 */
public interface LifecycleView {

    /** The host (a page or window) whose lifecycle the views follow. */
    interface LifecycleViewHost {
    }
}
