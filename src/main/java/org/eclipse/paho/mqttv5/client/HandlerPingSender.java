package org.eclipse.paho.mqttv5.client;

import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.mqttv5.client.internal.ClientComms;

/**
 * The app's own MqttPingSender (not part of Paho): keep-alive pings timed by a main-thread
 * Handler. start() plans the first check one keep-alive interval ahead; each check asks the client
 * to ping if the line was idle, and the client plans the next one through schedule().
 */
public class HandlerPingSender implements MqttPingSender {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClientComms comms;
    private volatile boolean scheduled;

    private final Runnable pingCheck = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            ClientComms c = comms;
            if (c != null) {
                c.checkForActivity();
            }
        }
    };

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        handler.removeCallbacks(pingCheck);
        scheduled = false;
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        handler.removeCallbacks(pingCheck);
        scheduled = true;
        handler.postDelayed(pingCheck, delayInMilliseconds);
    }

    /** Whether a ping check is planned (started and not stopped). */
    public boolean hasScheduled() {
        return scheduled;
    }
}
