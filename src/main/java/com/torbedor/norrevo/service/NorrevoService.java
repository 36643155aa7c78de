package com.torbedor.norrevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Host service of the norrevo push connection. NorrevoPushAgent starts it with a "do_command"
 * extra; the push server it would connect to is an outside service that is not here, so the
 * service says so and stops.
 */
public class NorrevoService extends Service {

    private static final String TAG = "NorrevoService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? 0 : intent.getIntExtra("do_command", 0);
        Log.i(TAG, "do_command " + command + ": no push server here, nothing connected");
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
