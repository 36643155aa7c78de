package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

/**
 * In-app broadcasts: receivers registered here get the intents sent here, through the
 * application's LocalBroadcastManager.
 */
public class ActionManager {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(APP.getAppContext());
    }

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) {
            return;
        }
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        if (receiver == null) {
            return;
        }
        manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }

    /**
     * Delivers intent to the receivers at once, one after another, before returning.
     */
    public static void sendOrderedBroadcast(Intent intent) {
        manager().sendBroadcastSync(intent);
    }
}
