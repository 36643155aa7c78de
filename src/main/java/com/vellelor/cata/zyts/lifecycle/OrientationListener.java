/*
 * Tracks the screen orientation from configuration changes and forwards only real changes to one
 * callback. The constructor seeds the last known value; register attaches the object to the
 * application context and stores the listener, and unregister reverses both.
 */
package com.vellelor.cata.zyts.lifecycle;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

final class OrientationListener implements ComponentCallbacks {

    interface OrientationChangeCallback {
        void onOrientationChanged(int newOrientation);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Configuration changes that leave orientation untouched, such as a locale switch, also
        // arrive here and are dropped.
        if (orientation == configuration.orientation) {
            return;
        }
        // Stored even when no listener is set, so the next comparison uses the latest value.
        orientation = configuration.orientation;
        if (listener == null) {
            return;
        }
        listener.onOrientationChanged(orientation);
    }

    @Override
    public void onLowMemory() {

    }

    private OrientationChangeCallback listener;
    private int orientation;

    public OrientationListener(Configuration configuration) {
        orientation = configuration.orientation;
    }

    /*
    Registers component callbacks on the application context to be notified when the screen
    orientation changes.
     */
    void register(Context context, OrientationChangeCallback listener) {
        context.getApplicationContext().registerComponentCallbacks(this);
        this.listener = listener;
    }

    /*
    Unregisters the component callbacks and drops the listener.
     */
    void unregister(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(this);
        listener = null;
    }

}
