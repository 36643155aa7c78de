/*
 * Static hooks between a LifecycleView host and a view: two pairs attach and detach the callback
 * and the view, and a fifth passes a new integer state.
 */
package com.vellelor.cata.zyts.lifecycle;

public final class ViewLifecycleHelper {
    public static void attachCallback(LifecycleView.LifecycleViewHost viewHost, LifecycleView view) {
    }

    public static void detachCallback(LifecycleView.LifecycleViewHost viewHost, LifecycleView view) {
    }

    public static void attachView(LifecycleView.LifecycleViewHost viewHost, LifecycleView view) {
    }

    public static void detachView(LifecycleView.LifecycleViewHost viewHost, LifecycleView view) {
    }

    public static void setViewState(LifecycleView.LifecycleViewHost viewHost, LifecycleView view, int newState) {
    }
}
