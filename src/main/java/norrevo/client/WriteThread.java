package norrevo.client;

import android.os.Handler;
import android.os.HandlerThread;

import app.push.MessageCallback;
import norrevo.packet.PacketFactory;
import norrevo.util.Logger;

/**
 * The socket push's connection thread: it connects (device id, route, meta, auth, offline
 * messages), starts the reading thread, then sends a heart beat every period the server asked for.
 * NorrevoClient sends its frames on this thread. {@link #pause(long)} drops what is scheduled and
 * connects again after the delay; a failed connect tries again after {@link #RETRY_DELAY_MS}.
 */
public class WriteThread extends HandlerThread {

    public static final long RETRY_DELAY_MS = 30 * 1000;

    public NorrevoEnv env;
    public volatile Handler handler;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            NorrevoClient client = NorrevoClient.getInstance();
            if (client.isStarted()) {
                client.send(new PacketFactory.PingPacket());
                handler.postDelayed(this, heartBeatMillis());
            }
        }
    };

    public WriteThread(String name) {
        super(name);
    }

    public void init(NorrevoEnv env) {
        this.env = env;
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
        handler.post(connectTask);
    }

    private long heartBeatMillis() {
        return AppPreferences.getInstance().getLong("key_norrevo_heart_beat_period", 180) * 1000;
    }

    private void connect() {
        NorrevoClient client = NorrevoClient.getInstance();
        if (client.isStarted()) {
            return;
        }
        try {
            client.connect(handler);
            SocketThreadManager.getInstance().start();
            for (MessageCallback listener : client.pushListeners) {
                listener.onConnect();
            }
            handler.postDelayed(pingTask, heartBeatMillis());
        } catch (Throwable t) {
            Logger.error(NorrevoClient.TAG, t);
            client.close();
            for (MessageCallback listener : client.pushListeners) {
                listener.onError();
            }
            handler.postDelayed(connectTask, RETRY_DELAY_MS);
        }
    }

    /** Drops the scheduled heart beats and retries, and connects again after delayMillis. */
    public void pause(long delayMillis) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.removeCallbacks(pingTask);
        h.removeCallbacks(connectTask);
        h.postDelayed(connectTask, delayMillis);
    }
}
