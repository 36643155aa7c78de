package com.torbedor.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Host service of the ad module. No ad SDK is here, so it loads nothing, says so and stops.
 */
public class AdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AdService", "no ad module here, nothing loaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
