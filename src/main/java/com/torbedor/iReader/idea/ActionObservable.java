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

        /**
         * Keeps an ordered broadcast from the receivers after this one; a broadcast that is not
         * ordered (as ActionManager's are) has nothing to stop.
         */
        public void abortBroadcastImp() {
            if (getPendingResult() != null && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
