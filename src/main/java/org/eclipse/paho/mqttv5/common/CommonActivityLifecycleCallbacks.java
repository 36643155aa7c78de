package org.eclipse.paho.mqttv5.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's own activity lifecycle callbacks (not part of Paho) that tell when the app as a whole
 * comes to the foreground (its first started activity) and goes to the background (its last
 * stopped one). The page callbacks do nothing by default.
 */
public class CommonActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static int startedCount;

    /** Whether an activity of the app is started now. */
    public static boolean isAppForeground() {
        return startedCount > 0;
    }

    public void onAppForeground() {
    }

    public void onAppBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            onAppForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
