package norrevo.reconnect;

import android.os.Handler;
import android.os.Looper;

import norrevo.client.NetworkState;
import norrevo.client.NorrevoClient;
import norrevo.client.SocketThreadManager;
import norrevo.client.WriteThread;
import norrevo.util.Logger;

/**
 * Watches the socket push once it runs: every {@link #CHECK_INTERVAL_MS} it checks that the client
 * is connected, and when it is not while the network is there, has the connection thread connect
 * again at once.
 */
public class ReconnectManager {

    public static final long CHECK_INTERVAL_MS = 60 * 1000;

    private static final ReconnectManager INSTANCE = new ReconnectManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            NorrevoClient client = NorrevoClient.getInstance();
            WriteThread writeThread = SocketThreadManager.getInstance().getWriteThread();
            if (!client.isStarted() && writeThread != null && writeThread.isAlive()
                    && NetworkState.getInstance().isNetworkAvailable()) {
                Logger.info("ReconnectManager: not connected, connect again");
                writeThread.pause(0);
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static ReconnectManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startReconnect() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(check, CHECK_INTERVAL_MS);
    }
}
