/*
 * Answers network questions from ConnectivityManager's active network, looked up anew on each call
 * through NorrevoEnv's context. Once register() has run, each connectivity broadcast is forwarded
 * to SocketThreadManager with the availability read at that moment.
 */
package norrevo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network as the socket push sees it. Once registered, each connectivity change is passed to
 * SocketThreadManager.onConnChanged.
 */
public class NetworkState {

    private static final NetworkState INSTANCE = new NetworkState();

    private BroadcastReceiver receiver;

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) NorrevoEnv.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, every query reads as no network: false, or "" for
        // getApn.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The kind of the active network ("WIFI", "MOBILE" …), "" without one. */
    public String getApn() {
        NetworkInfo info = activeNetwork();
        return info == null ? "" : info.getTypeName();
    }

    public synchronized void register() {
        // The stored receiver makes register idempotent. Since the method is synchronized, a
        // second call, even from another thread, adds no second receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's own extras are ignored. Availability is read again, so the
                // manager gets true only when the active network is connected right now.
                SocketThreadManager.getInstance().onConnChanged(isNetworkAvailable());
            }
        };
        // The receiver is registered on NorrevoEnv's context for CONNECTIVITY_ACTION broadcasts.
        NorrevoEnv.getInstance().getContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
