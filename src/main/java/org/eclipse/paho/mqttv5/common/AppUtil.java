package org.eclipse.paho.mqttv5.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's own helper beside Paho's common classes (not part of Paho): remembers whether the app
 * is a debuggable build.
 */
public class AppUtil {
    private static boolean debug;

    /** Reads the debuggable flag of the app's ApplicationInfo. */
    public static void initDebug(Context context) {
        debug = context != null
            && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
