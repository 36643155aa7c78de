// Stand-in for the Umeng push SDK's message service (a Service; nothing delivers messages to it here).
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UmengIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
