// Stand-in for the Honor push SDK's message service base class (a Service; nothing delivers tokens or messages to it here).
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String pushToken) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
