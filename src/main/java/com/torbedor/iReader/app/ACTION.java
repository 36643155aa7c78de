package com.torbedor.iReader.app;

import android.content.IntentFilter;

/** Builds the intent filters with which the screens listen for the app's broadcasts. */
public class ACTION {

    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        return filter;
    }
}
