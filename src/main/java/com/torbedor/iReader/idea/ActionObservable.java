package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;

/**
 * Holds the receiver type that ActionManager registers for in-app broadcasts.
 */
public class ActionObservable {

    /**
     * A receiver of broadcasts sent through ActionManager.
     */
    public static abstract class ActionReceiver extends BroadcastReceiver {
    }
}
