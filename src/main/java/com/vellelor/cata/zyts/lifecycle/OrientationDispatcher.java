/*
 * Static hook that takes an orientation callback and a new orientation value.
 */
package com.vellelor.cata.zyts.lifecycle;

public final class OrientationDispatcher {
    public static void dispatchOrientation(OrientationListener.OrientationChangeCallback orientationCallback, int newOrientation) {
    }
}
